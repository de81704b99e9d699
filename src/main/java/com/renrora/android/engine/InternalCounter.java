/*
 * Process-wide table of named integer counters, reached through getInstance. Missing keys count as
 * 0, so inc and dec work on any key without setup. build attaches an activity and returns the same
 * instance for chaining.
 */
package com.renrora.android.engine;

import android.app.Activity;

import java.util.Hashtable;

public class InternalCounter {

	private static InternalCounter singleton;
	public Hashtable <String, Integer> mCounters;
	public Activity mActivity;
	
	
	private InternalCounter() {
		// The constructor also sets singleton itself. getInstance is its only caller.
		singleton = this;
		mCounters = new Hashtable <String, Integer>();
	}
	
	public static InternalCounter getInstance(){
		// The instance is created on first use, and the null check is not synchronized.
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
		// A key never seen reads as 0, so inc stores 1 and dec on a new key stores -1.
		Integer stored = mCounters.get(key);
		int count = (stored != null ? stored : 0);
		count ++;
		mCounters.put(key, count);
	}
	
	public void dec(String key){
		Integer stored = mCounters.get(key);
		int count = (stored != null ? stored : 0);
		count--;
		mCounters.put(key, count);
	}
	
	public int get(String key){
		Integer stored = mCounters.get(key);
		return (stored != null ? stored : 0);
	}
	
	public void put(String key, int value){
		mCounters.put(key, value);
	}
}
