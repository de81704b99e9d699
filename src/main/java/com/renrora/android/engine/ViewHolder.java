package com.renrora.android.engine;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Cache refs to views of the row layout to improve performance. */
class ViewHolder {

	/**
	 * Plain field holder with no logic. Every reference starts null and position starts at 0.
	 */
	int position;
	LinearLayout llItemRow;
    ImageView image;
    ImageView imageMedium;
    TextView title;
    TextView teaser;
    TextView login;
    ImageView siteIcon;
    LinearLayout llBannerAd;
    Button btnVotesCreate;
    TextView createdSince;
    TextView commentsCount;
    ImageView userPremium;
    ImageView userConnected;
	 
}
