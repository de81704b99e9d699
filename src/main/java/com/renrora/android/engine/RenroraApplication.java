/*
 * Keeps process-wide state for the app. It holds a static reference to the running Application,
 * which onCreate sets and getInstance returns, plus lists of direct-message and notice IDs already
 * shown and a shared interstitial ad slot. Callers record an ID with the add methods and later
 * query the is...Displayed methods, which scan the list with equals; duplicates are simply stored
 * again.
 */
package com.renrora.android.engine;

import android.app.Application;
import android.util.Log;

import com.google.ads.InterstitialAd;

import java.util.ArrayList;

public class RenroraApplication extends Application {
	
	
	public ArrayList<String> dmsDisplayed;
	public ArrayList<String> noticesDisplayed;
	protected InterstitialAd admobInterstitial = null;

	public String nidFromApp;
	public int dmsCount = 0;
	public int noticesCount = 0;
	
	/**
	 * Stays null until onCreate runs, so getInstance returns null if called before the Application
	 * is created.
	 */
	private static RenroraApplication singleton;
	public static RenroraApplication getInstance(){
		return singleton;
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
		singleton = this;
		// The lists are created here rather than at declaration, so the add and is...Displayed
		// methods depend on onCreate having already run.
		dmsDisplayed = new ArrayList<String>();
		noticesDisplayed = new ArrayList<String>();
	}
	
	public void addDmDisplayed(String id){
		Log.d("RenroraApplication", "addDmDisplayed  "+id);
		this.dmsDisplayed.add(id);
	}
	public void addNoticeDisplayed(String id){
		Log.d("RenroraApplication", "addNoticeDisplayed  "+id);
		this.noticesDisplayed.add(id);
	}

	/**
	 * @return the admobInterstitial
	 */
	public InterstitialAd getAdmobInterstitial() {
		return admobInterstitial;
	}

	/**
	 * @param admobInterstitial the admobInterstitial to set
	 */
	public void setAdmobInterstitial(InterstitialAd admobInterstitial) {
		this.admobInterstitial = admobInterstitial;
	}


	/**
	 * Returns true at the first stored ID equal to dmId and false on an empty list; because the
	 * comparison is s.equals(dmId), a null dmId never matches.
	 */
	public boolean isDmDisplayed(String dmId){
		Log.d("RenroraApplication", "dmId = "+dmId);
		for(String s : dmsDisplayed){
			Log.d("RenroraApplication", "s = "+s);
			if(s.equals(dmId)){
				Log.d("RenroraApplication", "isDmDisplayed TRUE");
				return true;
			}
		}
		return false;
	}
	
	public boolean isNoticeDisplayed(String noticeId){
		Log.d("RenroraApplication", "noticeId = "+noticeId);
		for(String s : noticesDisplayed){
			Log.d("RenroraApplication", "s = "+s);
			if(s.equals(noticeId)){
				Log.d("RenroraApplication", "isNoticeDisplayed TRUE");
				return true;
			}
		}
		return false;
	}

	public String getApplicationName(){
		return getResources().getString(R.string.app_name);
	}
	
}
