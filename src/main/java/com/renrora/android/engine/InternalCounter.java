package com.renrora.android.engine;

import android.app.Activity;

import java.util.Hashtable;

public class InternalCounter {

	private static InternalCounter singleton;
	public Hashtable <String, Integer> mCounters;
	public Activity mActivity;
	
	
	private InternalCounter() {
		singleton = this;
		mCounters = new Hashtable <String, Integer>();
	}
	
	public static InternalCounter getInstance(){
		if(singleton ==null){
			singleton = new InternalCounter();   
		}
		return singleton;
	}
	
	public InternalCounter build(Activity a){
		mActivity = a;
		return this;
	}
	
	public void inc(String key){
		Integer i = mCounters.get(key);
		int ii = (i != null ? i : 0);
		ii ++;
		mCounters.put(key, ii);
	}
	
	public void dec(String key){
		Integer i = mCounters.get(key);
		int ii = (i != null ? i : 0);
		ii--;
		mCounters.put(key, ii);
	}
	
	public int get(String key){
		Integer i = mCounters.get(key);
		int ii = (i != null ? i : 0);
		return ii;
	}
	
	public void put(String key, int value){
		mCounters.put(key, value);
	}
}
