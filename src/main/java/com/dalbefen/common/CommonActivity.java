package com.dalbefen.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class CommonActivity extends Activity {

	protected String TAG = CommonActivity.class.getSimpleName();
	protected int mContentView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must set mContentView before calling super.onCreate, because the layout is
        // inflated here.
        setContentView(mContentView);
        // Runs after the layout is set, so overrides can look up views.
        uiMapping();
    }

	/**
     * Map attributes with components in XML
     */
    protected void uiMapping() {
    }

    /**
     * Helper to log
     * @param str Message to write to log descriptor
     */
    public void debug(String str){
    	Log.d(TAG, str);
    }

    /**
     * Helper to log
     * @param tag Tag to use for the log entry
     * @param str Message to write to log descriptor
     */
    public void debug(String tag, String str){
    	Log.d(tag, str);
    }



}
