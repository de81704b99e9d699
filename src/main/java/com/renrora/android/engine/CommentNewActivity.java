/*
 * Screen that only shows the comment_new layout and has no behaviour of its own.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.os.Bundle;

public class CommentNewActivity extends Activity  {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.comment_new);
	}

}
