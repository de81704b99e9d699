/*
 * Caches one comment row's subviews and the user it shows, so reused rows skip view lookups and
 * taps can find that user.
 */
package com.renrora.android.engine;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrora.api.pojo.User;

class CommentViewHolder {
	TextView body;
	TextView userLogin;
	TextView createdSince;
	ImageView userAvatar;
	ImageView userConnected;
	ImageView userPremium;
	Button btnCommentsDestroy;
	RelativeLayout rlCommentRow;
	User user;
}
