/*
 * Holds a row's views and an id, so they need not be looked up again.
 */
package com.renrora.android.engine;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FieldViewHolder {

	TextView tvLabel;
	TextView tvLabel2;
	TextView tvSubLabel;
	ImageView ivIcon;
	LinearLayout llBorder;
	int id;
}
