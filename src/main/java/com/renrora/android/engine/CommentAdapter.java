/*
 * Fills a list with comment rows and opens a user list screen when a row is tapped. getView reuses
 * rows through a CommentViewHolder kept in the view tag, then sets the body, age, login, avatar,
 * badges, delete button and row background from the comment's user. Each visual property is set in
 * both branches because a reused row still carries the previous comment's state. setInflater must
 * be called before the first getView, since rows are inflated with the stored inflater.
 */
package com.renrora.android.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrora.api.Renrora;
import com.renrora.api.pojo.Comment;
import com.renrora.api.pojo.User;

import java.util.ArrayList;

class CommentAdapter extends ArrayAdapter<Comment> 
implements View.OnClickListener{

	private ArrayList<Comment> comments;
	private LayoutInflater mInflater;
	private boolean isItemOwner = false;
	private Renrora mRenrora;
	
	public CommentAdapter(Context context, int textViewResourceId,
		ArrayList<Comment> comments)  {
		super(context, textViewResourceId, comments);
		this.comments = comments;
	}
	
	public CommentAdapter(Context context, int textViewResourceId,
			ArrayList<Comment> comments,
			ImageLoader imageLoader, Renrora renrora, boolean isItemOwner) {
		super(context, textViewResourceId, comments);
		this.comments = comments;
		this.mRenrora = renrora;
		this.isItemOwner = isItemOwner;
	}
	public void setIsItemOwner(boolean bool){
		this.isItemOwner = bool;
	}
	public void setInflater(LayoutInflater _inflater) {
		this.mInflater = _inflater;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)  {
		CommentViewHolder holder;
		View view = convertView;
		// Fetched on every call; it is the placeholder for new rows and for users with an empty
		// avatar URL.
		Drawable iconUser = getContext().getResources().getDrawable(R.drawable.default_avatar_64);

		Comment comment = comments.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.comment_row, null);
			view.setClickable(true);
			// The adapter itself handles row taps and reads the holder back from the view tag.
			view.setOnClickListener(this);
			
			holder = new CommentViewHolder();
			holder.body = (TextView) view.findViewById(R.id.commentBody);
			holder.userLogin = (TextView) view.findViewById(R.id.commentUserLogin);
			holder.createdSince = (TextView) view.findViewById(R.id.commentCreatedSince);
			holder.userAvatar = (ImageView) view.findViewById(R.id.commentUserAvatar);
			holder.userConnected = (ImageView) view.findViewById(R.id.ivCommentRowUserConnected);
			holder.userPremium = (ImageView) view.findViewById(R.id.ivCommentRowUserPremium);
			holder.btnCommentsDestroy = (Button) view.findViewById(R.id.btnCommentsDestroy);
			holder.rlCommentRow = (RelativeLayout) view.findViewById(R.id.rlCommentRow);
			holder.user = new User();

			// show the default avatar until a user is set
			holder.userAvatar.setImageDrawable(iconUser);
			view.setTag(holder);
		} else {
			holder = (CommentViewHolder)view.getTag();
		}
		if (comment != null) { // use the comment data set in the holder

			// Ties the delete button to this row's comment.
			holder.btnCommentsDestroy.setTag(comment);
			// Reset before any image load so a reused row does not keep the previous user's
			// avatar.
			holder.userAvatar.setImageDrawable(iconUser);
			holder.body.setText(comment.getBody());
			holder.createdSince.setText(comment.getCreatedSince());
			
			User user = comment.getUser();
			if ( user != null ) {
				// Stored so that onClick opens the user shown in this row.
				holder.user = user;
				holder.userLogin.setText(user.getLogin());
				
				String userAvatarUrl = user.getAvatarSmallUrl();
				if (!userAvatarUrl.equals("")) { 
					holder.userAvatar.setTag(userAvatarUrl);
					RenroraTabActivity.getImageLoader(getContext()).DisplayImage(userAvatarUrl, holder.userAvatar);
				} else {
					// reset to the default avatar ( eg. reloaded view )
					holder.userAvatar.setImageDrawable(iconUser);
				}

				// show or hide connected icon
				if (user.isConnected2RenroraAPI()) {
					holder.userConnected.setVisibility(View.VISIBLE);
				}
				else{
					holder.userConnected.setVisibility(View.GONE);
				}
				
				if (user.isPremium()) {
					holder.userPremium.setVisibility(View.VISIBLE);
					holder.userAvatar.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cadre_yellow_38));
				}else{
					holder.userPremium.setVisibility(View.INVISIBLE);
					holder.userAvatar.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cadre_38));
				}
				// Setting a background drawable can replace the view's padding with the drawable's
				// own, so 9 dp, converted to pixels for the screen density, is applied again after
				// each background change.
				int padding = ActivityHelper.getDp2Pixels(this.getContext(), 9);
				holder.userAvatar.setPadding(padding, padding, padding, padding);
				if (mRenrora.isOwner(user) || isItemOwner) {
					holder.btnCommentsDestroy.setVisibility(View.VISIBLE);
				} else {
					holder.btnCommentsDestroy.setVisibility(View.GONE);
				}
				// if @user is an admin, change background
				if (user.isAdmin()) {
					Log.d("CommentAdapter", "is @Admin");
					holder.rlCommentRow.setBackgroundColor(getContext().getResources().getColor(R.color.admin_color));	
				} else {
					holder.rlCommentRow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_row_small));
				}
			}
		}				
		
		return view;
	}

	
	
	@Override
	public void onClick(View v) {
		// The clicked view is a row inflated in getView, so its tag is the CommentViewHolder.
		CommentViewHolder holder = (CommentViewHolder) v.getTag();

		Intent intent = new Intent(v.getContext(), UsersShowListActivity.class);
		// CLEAR_TOP finishes any activities above an existing UsersShowListActivity in the task
		// instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();

		
		// The user travels as a Parcelable extra, so this cast requires User to implement
		// Parcelable.
		intent.putExtra("user", (Parcelable) holder.user);
		intent.putExtras(bundle);
		
		v.getContext().startActivity(intent);		
	
	}
}
