/*
 * Binds and fills the header bar that shows a user's profile inside a RenroraActivity. The
 * constructor looks up every view through the activity, so that activity's layout must already be
 * set; the user comes from the constructor or setUser and must be set before display(). display()
 * sets the gender icon, premium frame, online badge, avatar, name, age and location line, bio,
 * counts and follow-button state. The follow callbacks switch the button between its followed and
 * not-followed styles once a request succeeds.
 */
package com.renrora.android.engine;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrora.api.ApiHelpers;
import com.renrora.api.pojo.User;

public class UserbarPartial {
	public RenroraActivity activity;
	public User user;

	public LinearLayout llUserbarLayout;
	public ImageView ivGenderOS, ivConnected, ivPremium;
	public TextView tvName;
	public TextView tvDetails, tvName2, tvItemsValue, tvFollowersValue, tvScoreValue;
	public Button btnUserFollow;
	public Button btnUserDmsNew;
	public Button btnUserOptions;
	public ImageView ivAvatar;

	public UserbarPartial(RenroraActivity activity) {
		this.activity = activity;
		// Runs at construction, so views missing from the activity's layout stay null; display
		// only checks btnUserFollow for null.
		uiMapping();
	}

	public UserbarPartial(RenroraActivity activity, User user) {
		this(activity);
		this.user = user;
	}

	public void uiMapping() {
		llUserbarLayout = (LinearLayout) activity
				.findViewById(R.id.llUserbarLayout);
		ivGenderOS = (ImageView) activity.findViewById(R.id.ivGenderOS);
		ivConnected = (ImageView) activity.findViewById(R.id.ivConnected);
		ivPremium = (ImageView) activity.findViewById(R.id.ivPremium);

		ivAvatar = (ImageView) activity.findViewById(R.id.userbarImage);
		tvName = (TextView) activity.findViewById(R.id.userbarName);
		tvName2 = (TextView) activity.findViewById(R.id.userbarName2);
		tvDetails = (TextView) activity.findViewById(R.id.userbarDetails);
		tvItemsValue = (TextView) activity.findViewById(R.id.tvItemsValue);
		tvFollowersValue = (TextView) activity.findViewById(R.id.tvFollowersValue);
		tvScoreValue = (TextView) activity.findViewById(R.id.tvScoreValue);
		btnUserFollow = (Button) activity.findViewById(R.id.btnUserFollow);
		btnUserDmsNew = (Button) activity.findViewById(R.id.btnUserDmsNew);
		btnUserOptions = (Button) activity.findViewById(R.id.btnUserOptions);
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Needs a non-null user, and every getter result is used without a null check.
	 */
	public void display() {
		ivGenderOS.setImageResource(ActivityHelper.getGenderResource(user));

		Log.d("","user.getConnectedAt() "+user.getConnectedAt());
		Log.d("","user.getMinutesSince() "+ApiHelpers.getMinutesSince(user.getConnectedAt()));

		// Premium users get the yellow frame and badge, others the plain frame with the badge kept
		// in the layout as INVISIBLE.
		if (user.isPremium()) {
			ivPremium.setVisibility(View.VISIBLE);
			ivAvatar.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.cadre_yellow_38));
		} else {
			ivPremium.setVisibility(View.INVISIBLE);
			ivAvatar.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.cadre_38));
		}
		// 9 dp is converted to pixels so the inset inside the frame scales with screen density.
		int dp = ActivityHelper.getDp2Pixels(activity, 9);
		ivAvatar.setPadding(dp, dp, dp, dp);

		if(user.isConnected2RenroraAPI()) {
			Log.d("","user connected ! ");
			ivConnected.setVisibility(View.VISIBLE);
		} else {
			Log.d("","user NOT connected :(  ");
			ivConnected.setVisibility(View.GONE);
		}

		String url = user.getAvatarMediumUrl();
		// The tag records the URL the view should show; an empty URL skips loading and keeps the
		// view's previous image.
		ivAvatar.setTag(url);
		if (!url.equals(""))
			this.activity.getImageLoader().DisplayImage(url, ivAvatar);

		String userName = "@" + user.getLogin();
		tvName.setText(userName);

		userName = "";
		// Age is shown only from 13 up, and from 18 up when the current service id is 52; a user
		// aged 15 gets "15 ans" except under that service.
		if (user.getAge() >= 13
				&& (this.activity.renrora.getCurrentService().getId() != 52 || user
						.getAge() >= 18)) {
			userName += String.valueOf(user.getAge()) + " ans";
		}
		if (!user.getLocation().equals("")) {
			// The " - " separator is added only when age text came first, giving "20 ans -
			// <location>", or the location alone.
			userName += (userName.length() > 0) ? " - " : "";
			userName += user.getLocation();
		}
		tvName2.setText(userName);
		tvDetails.setText(user.getBio());
		
		tvItemsValue.setText(user.getJadores());
		tvFollowersValue.setText(user.getFollowersCount());
		tvScoreValue.setText(user.getScore());

		// Only the followed style is applied here; otherwise the button keeps the style it already
		// has.
		if (this.activity.renrora.isSessionValid()) {
			if (btnUserFollow != null) {
				if (this.activity.renrora.getCurrentUser().isFollowing(
						user.getId())) {
					btnUserFollow.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.btn_green_44));
					btnUserFollow.setTextColor(activity.getResources()
							.getColor(R.color.white));
					btnUserFollow.setShadowLayer(1f, 0f, 1f,
							activity.getResources().getColor(R.color.black));
					btnUserFollow.setText("Abonné");
				}
			}
		}

	}

	/**
	 * Uses the same followed style that display applies.
	 */
	public void postExecuteFollowsCreate(boolean success) {
		if (success) {
			btnUserFollow.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btn_green_44));
			btnUserFollow.setTextColor(activity.getResources().getColor(
					R.color.white));
			btnUserFollow.setShadowLayer(1f, 0f, 1f,
					activity.getResources().getColor(R.color.black));
			btnUserFollow.setText("Abonné");
		}
	}
	/**
	 * Resets the button to the not-followed style, removing the shadow.
	 */
	public void postExecuteFollowsDestroy(boolean success) {
		if (success) {
			btnUserFollow.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btn_titlebar_submenu));
			btnUserFollow.setTextColor(activity.getResources().getColor(
					R.color.black));
			btnUserFollow.setShadowLayer(0f, 0f, 0f, activity.getResources().getColor(R.color.white));
			btnUserFollow.setText("S'abonner");
		}
	}
	public void postExecuteUsersBlockDestroy(boolean b) {
	}
	public void postExecuteUsersBlockCreate(boolean b) {
	}

	public void setBackground(Drawable d) {
		llUserbarLayout.setBackgroundDrawable(d);
	}
}
