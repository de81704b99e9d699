/*
 * Holds seven lists of Item, each created empty so a new Data never has a null list; the fields
 * are public and mutable, so any code holding the instance can fill or replace them.
 */
package com.renrora.api;

import com.renrora.api.pojo.Item;

import java.util.ArrayList;

public class Data {
	public ArrayList<Item> itemsRealtime 	= new ArrayList<Item>();
	public ArrayList<Item> itemsTop24h 		= new ArrayList<Item>();
	public ArrayList<Item> itemsTop7d 		= new ArrayList<Item>();
	public ArrayList<Item> itemsTop30d 		= new ArrayList<Item>();
	public ArrayList<Item> itemsForever 	= new ArrayList<Item>();
	public ArrayList<Item> itemsFriends 	= new ArrayList<Item>();
	public ArrayList<Item> itemsSearch 	    = new ArrayList<Item>();
}
