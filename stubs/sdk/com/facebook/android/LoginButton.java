// Stand-in for the Facebook SDK sample's com.facebook.android.LoginButton: a plain View.
package com.facebook.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoginButton extends View {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
