/*
 * Builds the list rows for users: avatar, "@login", an age and location line, bio, premium and
 * online markers, and either a follow toggle or a "connected since" text. Rows are reused through
 * a view holder kept in each row's tag. Each bind stores the shown User in the holder, so a row
 * tap reads whichever user the row is showing now and opens UsersShowListActivity with it. getView
 * needs mInflater from setInflater. It also reads renrora, which only the five-argument
 * constructor sets.
 */
package com.renrora.android.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrora.api.Renrora;
import com.renrora.api.pojo.User;

import java.util.ArrayList;

public class UserAdapter extends ArrayAdapter<User> implements View.OnClickListener {
	
	public static String TAG = "UserAdapter";
	/**
	 * Supplied through setInflater, and needed before the first new row is inflated.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * When true, a follow toggle is shown (with a valid session). When false, the "connected
	 * since" text is shown instead.
	 */
	private boolean displayBtnFollow;
	private Renrora renrora;
	
	public UserAdapter(Context context, int textViewResourceId, ArrayList<User> ary){
		super(context, textViewResourceId, ary);
	}
	
	public UserAdapter(Context context, int textViewResourceId, ArrayList<User> ary, Renrora renrora, boolean displayBtnFollow){
		this(context, textViewResourceId, ary);
		this.displayBtnFollow = displayBtnFollow;
		this.renrora = renrora;
	}
	
	public void setInflater(LayoutInflater inflater){
		mInflater = inflater;
	}
	
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
    	// Loaded on every call, but used only when the user has no avatar URL.
    	Drawable drawableUserDefault = getContext().getResources().getDrawable(R.drawable.default_avatar_64);
    	
    	UserViewHolder userRow;

        // A new row is inflated, gets this adapter as its click listener, and caches its child
        // views in a holder stored as its tag. A recycled row just takes the holder back from its
        // tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.user_row, null);
            rowView.setClickable(true);
            rowView.setOnClickListener(this);
            userRow = new UserViewHolder();
    		userRow.ivAvatar = (ImageView)rowView.findViewById(R.id.ivUserRowAvatar);
    		userRow.ivConnected = (ImageView)rowView.findViewById(R.id.ivUserRowConnected);
    		userRow.ivPremium = (ImageView)rowView.findViewById(R.id.ivUserRowPremium);
    		userRow.tvLogin = (TextView)rowView.findViewById(R.id.tvUserRowLogin);
    		userRow.tvDetails = (TextView)rowView.findViewById(R.id.tvUserRowDetails);
    		userRow.tvInfos = (TextView)rowView.findViewById(R.id.tvUserRowInfos);
    		userRow.tvConnectedSince = (TextView)rowView.findViewById(R.id.tvUserRowConnectedSince);
    		userRow.tbtn = (android.widget.ToggleButton)rowView.findViewById(R.id.tbtnUserRow);
    		userRow.user = new User();
            rowView.setTag(userRow);
        } else {
        	userRow = (UserViewHolder) rowView.getTag();
        }

        
        String strLogin, strDetails, strInfos;
        String strUrlImage;
        
        User user = getItem(position);

        if (user != null) {
        	// The toggle is tagged with the row position.
        	userRow.tbtn.setTag(new Integer(position));
        	
        	strLogin = "@" + user.getLogin();
        	userRow.tvLogin.setText(strLogin);
            strDetails = "";
            // Age is shown only from 13 up. For example, age 25 and location "Paris" give "25 ans
            // - Paris", while age 10 gives just "Paris".
            if (user.getAge() >= 13) {
            	strDetails += user.getAge() + " ans";
            }
            if (!user.getLocation().equals("")) {
            	// strDetails is either empty or at least "13 ans" here, so the " - " separator is
            	// added only when an age comes before the location.
            	if (strDetails.length() > 1){
            		strDetails += " - ";
            	}
            	strDetails += user.getLocation();
            }
            userRow.tvDetails.setText(strDetails);
            strInfos = user.getBio();
            userRow.tvInfos.setText(strInfos);
            strUrlImage = user.getAvatarMediumUrl();
            
            userRow.user = user;
            userRow.userId = user.getId();
            
    		// The toggle is reset on every bind so a recycled row does not keep the previous
    		// user's state.
    		userRow.tbtn.setChecked(false);
    		userRow.tbtn.setVisibility(View.GONE);
    		
            if (!displayBtnFollow){
            	userRow.tvConnectedSince.setVisibility(View.VISIBLE);
            	userRow.tvConnectedSince.setText(user.getSince(user.getConnectedAt()));
            }
    		
    		// The toggle is first styled as "not following", then switched to the green style when
    		// the current user follows this user.
    		if (renrora.isSessionValid() && displayBtnFollow){

    			userRow.tbtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_titlebar_submenu));
    			userRow.tbtn.setTextColor(getContext().getResources().getColor(R.color.black));
    			userRow.tbtn.setShadowLayer(0f, 0f, 0f, getContext().getResources().getColor(R.color.white));
    			userRow.tbtn.setVisibility(View.VISIBLE);
    			
        		if (renrora.isSessionValid()){
    				User userCurrent = renrora.getCurrentUser();        			
        			boolean following = userCurrent.isFollowing(user.getId());
        			userRow.tbtn.setChecked(following);
        			if (following){
    	                userRow.tbtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_green_44));
    	                userRow.tbtn.setTextColor(getContext().getResources().getColor(R.color.white));
    	                userRow.tbtn.setShadowLayer(1f, 0f, 1f, getContext().getResources().getColor(R.color.black));
        			}
        		}  
    		}
    		
            if (!strUrlImage.equals("")){          	         
                // tag the view with the url of the last image requested for it
                userRow.ivAvatar.setTag(strUrlImage);
                RenroraTabActivity.getImageLoader(getContext()).DisplayImage(strUrlImage, userRow.ivAvatar);
            } else {
                // default avatar
                userRow.ivAvatar.setImageDrawable(drawableUserDefault);
            }
            
            // Premium users get the star icon and a yellow frame. INVISIBLE keeps the icon's space
            // so the layout stays aligned.
            if (user.isPremium()){
            	userRow.ivPremium.setVisibility(View.VISIBLE);
            	userRow.ivAvatar.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cadre_yellow_38));
            } else {
            	userRow.ivPremium.setVisibility(View.INVISIBLE);
            	userRow.ivAvatar.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cadre_38));
            }
            // Padding is set again after the frame background changes, so the avatar sits inside
            // the frame.
            int padding_9 = ActivityHelper.getDp2Pixels(getContext(), 9);
            userRow.ivAvatar.setPadding(padding_9, padding_9, padding_9, padding_9);
            
            if (user.isConnected2RenroraAPI()) {
            	userRow.ivConnected.setVisibility(View.VISIBLE);
            } else {
            	userRow.ivConnected.setVisibility(View.GONE);
            }
        }
        
        return rowView;
    }

	@Override
	public void onClick(View v) {
		System.out.println("ONCLIK !!!");
		// The holder in the tapped row's tag holds the user bound to that row most recently.
		UserViewHolder ur = (UserViewHolder) v.getTag();
		User user = ur.user;
		// A user without an id does not open the detail screen.
		if (user != null && user.getId() != null){			
			Intent iShowUsers = new Intent(v.getContext(), UsersShowListActivity.class);
			Bundle params = new Bundle();
			iShowUsers.putExtra("user", (Parcelable) ur.user);
			iShowUsers.putExtras(params);
			v.getContext().startActivity(iShowUsers);
        }
	}
	
	/**
	 * Holds the row's child views and its currently bound user, so views are found once per row
	 * instead of on every bind.
	 */
	class UserViewHolder {
		ImageView ivAvatar;
		ImageView ivConnected;
		ImageView ivPremium;
		TextView tvLogin;
		TextView tvDetails;
		TextView tvInfos;
		TextView tvConnectedSince;
		ToggleButton tbtn;
		User user;
		String userId;
	}
    
}
