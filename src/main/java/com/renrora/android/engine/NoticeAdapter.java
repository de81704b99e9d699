package com.renrora.android.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrora.api.Renrora;
import com.renrora.api.pojo.Notice;

import java.util.ArrayList;

/**
 * Custom ListView adapter class
 * 
 */
public class NoticeAdapter extends ArrayAdapter<Notice> implements View.OnClickListener {

	private LayoutInflater mInflater; // Inflater used to create each row

	public ImageLoader imageLoader;
	
	private boolean blChatMode = false;
	private Renrora renrora;
	private RenroraActivity renroraActivity;
	
	/**
	 * Holds information about a row to avoid having to do findViewById's (which
	 * are expensive)
	 */
	class NoticeViewHolder {
		String itemId;
		TextView tvCreatedAt;
		TextView tvBody;
		ImageView ivIcone;
	}

	/**
	 * This constructor leaves renrora and renroraActivity null. getView reads renrora for every
	 * non-null notice, so rows can only be bound with the five-argument constructor.
	 */
	public NoticeAdapter(Context context, int textViewResourceId, ArrayList<Notice> items) {
		super(context, textViewResourceId, items);
	}

	public NoticeAdapter(Context context, int textViewResourceId, ArrayList<Notice> items, Renrora renrora, RenroraActivity renroraActivity) {
		this(context, textViewResourceId, items);
		
		this.renrora = renrora;
		this.renroraActivity = renroraActivity;
	}
	
	/**
	 * mInflater is only set here, and getView inflates new rows with it, so this must be called
	 * before the list first asks for a view.
	 */
	public void setInflater(LayoutInflater inflater) {
		mInflater = inflater;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to views to avoid unneccessary
		// findViewById() calls
		NoticeViewHolder holder;

		if (convertView == null) {
			// The convertView is null, so it's not recycled. Must get the whole
			// row thing
			convertView = mInflater.inflate(R.layout.notice_row, null);
			convertView.setClickable(true);
			// Clicks are handled on the whole row, not on a child view. onClick therefore receives
			// the row and reads the holder from its tag.
			convertView.setOnClickListener(this);

			// Generate ViewHolder and store it with the row
			holder = new NoticeViewHolder();
			holder.tvCreatedAt = (TextView) convertView.findViewById(R.id.tvNoticeCreatedAt);
			holder.tvBody = (TextView) convertView.findViewById(R.id.tvNoticeBody);
			holder.ivIcone = (ImageView) convertView.findViewById(R.id.ivNoticeRowIcone);
			
			// Recycled rows and onClick both get the holder back from this tag, so it must be set
			// before the row is returned.
			convertView.setTag(holder);
		} else {
			// Row is recycled (and must not be null) so get a reference to the
			// ViewHolder instead of going through findViewById() again
			holder = (NoticeViewHolder) convertView.getTag();
		}

		// The notice object corresponding to the desired row
		Notice notice = getItem(position);

		if (notice != null) {
			renrora.getCurrentUser().getId();
			renrora.getCurrentUser().getLogin();
			
			String body = notice.getBody();

			// The item id is kept on the holder because a recycled row shows a different notice
			// after each bind. A null notice leaves the previous row's id and texts in place.
			holder.itemId = notice.getItemId();
			
			holder.tvCreatedAt.setText(notice.getCreatedSince());
			holder.tvBody.setText(body);
			

			// Exact action names are tested first, then any action starting with "votes_create".
			// Every other action gets the generic item icon. getAction() must not be null here.
			if (notice.getAction().equals("comments_create")) {
				holder.ivIcone.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notice_comment_128));
			} else if (notice.getAction().equals("jadores_create")) {
				holder.ivIcone.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notice_jadore_128));
			} else if (notice.getAction().equals("comments_create_on_thread")) {
				holder.ivIcone.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notice_comment_thread_128));				
			} else if (notice.getAction().equals("follows_create")) {
				holder.ivIcone.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notice_follower_128));				
			} else if (notice.getAction().equals("pings_create")) {
				holder.ivIcone.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notice_ping_128));				
			} else if (notice.getAction().startsWith("votes_create")) {
				holder.ivIcone.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notice_vote_128));				
			} else {
				holder.ivIcone.setImageDrawable(getContext().getResources().getDrawable(R.drawable.notice_item_128));
			}
		}

		return convertView;
	}

	@Override
	/**
	 * 
	 * Capture the click
	 * 
	 */
	public void onClick(View view) {
		System.out.println("ONCLIK !!!");

		NoticeViewHolder holder = (NoticeViewHolder) view.getTag();

		String itemId = holder.itemId;

		// A null or empty item id makes the click do nothing.
		if (itemId != null && itemId.length() > 0) {
			Intent intent = new Intent(view.getContext(), ItemsShowActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("item_id", holder.itemId);
	        intent.putExtras(bundle);
	        
			// We must know this view is associated with an activity (ie.NoticeIndexListActivty)
            Activity oAct = (Activity) getContext();
            // NEW_TASK allows starting from a context that is not an Activity. CLEAR_TOP closes
            // activities above an existing ItemsShowActivity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(intent);	
	          
			// The notices dialog is closed only when the adapter was built with an activity and
			// that activity has a dialog open.
			if(renroraActivity != null && renroraActivity.dialogNotices != null )
				renroraActivity.dialogNotices.cancel();
		}
	}
}
