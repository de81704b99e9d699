// Stand-in for the Facebook SDK sample's com.facebook.android.LoginButton: a plain Button.
package com.facebook.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
