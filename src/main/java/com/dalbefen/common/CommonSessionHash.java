/*
 * Keeps one shared string-to-string map and copies it to and from a SharedPreferences file named
 * by NAMESPACE. init must run before getInstance returns anything but null, and later init calls
 * keep the first Context. Callers edit mParams directly; store writes each entry, load merges
 * saved entries back in, and remove empties both.
 */
package com.dalbefen.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class CommonSessionHash {
	
	private static String TAG = "CommonSession";
	private static String NAMESPACE = "CommonSession";
	private static CommonSessionHash sInstance = null;
	private static Context mContext;
	public Hashtable<String,String> mParams;
	
	private CommonSessionHash(Context pContext) {
		mContext = pContext;
		mParams = new Hashtable<String,String>();
	}
	
	public static void init(Context pContext) {
		if (sInstance == null) {
			sInstance = new CommonSessionHash(pContext);
		}
	}
	
	public static CommonSessionHash getInstance() {
		return sInstance;
	}
	
	/**
	 * Store parameters in storage
	 */
	public void store() {
		storeInSharedPreferences();
	}
	
	public void storeInSharedPreferences() {
		// Mode 0 opens the preferences file as private to the app.
		SharedPreferences prefs = mContext.getSharedPreferences(NAMESPACE,0);
		SharedPreferences.Editor editor = prefs.edit();
		
		// store all params
		Enumeration<String> enumKey = mParams.keys();
	    while (enumKey.hasMoreElements()) {
	    	String key = enumKey.nextElement();
	    	String value = mParams.get(key);
	    	editor.putString(key, value);
	    	
	    	Log.d(TAG, "preference added : " + NAMESPACE + "." + key + "=" + value);
	    }
	    // commit writes synchronously. Saved keys that are no longer in mParams stay in the file,
	    // because nothing clears them first.
	    editor.commit();
	}
	
	/**
	 * Load parameters from storage
	 */
	public void load() {
		loadFromSharedPreferences();
	}
	
	public void loadFromSharedPreferences() {
		SharedPreferences prefs = mContext.getSharedPreferences(NAMESPACE,0);
		Map<String,?> map = prefs.getAll();
		
	    for (Map.Entry<String,?> entry : map.entrySet()) {
	    	String key = entry.getKey();
		    // The cast assumes every saved value is a String, which holds for values written by
		    // store.
		    String value = (String) entry.getValue();
		    
		    Log.d(TAG, "Key = " + key);
		    Log.d(TAG, "Value = " + value);
		    
		    // A loaded value replaces any in-memory value with the same key; keys that exist only
		    // in memory are kept.
		    mParams.put(key, value);
	    }
	}
	
	/**
	 * Remove all parameters from storage
	 */
	public void remove() {
		removeFromSharedPreferences();
		
		mParams.clear();
	}
	
	public void removeFromSharedPreferences() {
		SharedPreferences prefs = mContext.getSharedPreferences(NAMESPACE,0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Enumeration<String> enumKey = mParams.keys();
	    while (enumKey.hasMoreElements()) {
	    	String key = enumKey.nextElement();
	    	String value = mParams.get(key);
	    	// Hashtable enumeration order is unspecified, so line order may vary between calls.
	    	sb.append(key+"="+value+"\n");
	    }
		return sb.toString();
	}
	
	

}
