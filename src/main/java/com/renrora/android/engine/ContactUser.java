/*
 * Represents a contact to invite or follow, built from an address-book entry, a Facebook id or a
 * list of email addresses, and ordered by display name.
 */
package com.renrora.android.engine;

import java.util.ArrayList;

class ContactUser implements Comparable<ContactUser>{
	public String displayName;
	public String id;

	public int position = 0;

	public String facebookId;
	public String renroraEmail;
	public String renroraLogin;

	public boolean toInvite =false;
	public boolean toFollow =false;

	public ArrayList<String> emails = new ArrayList<String>(); // all emails


	public ContactUser(String id, String displayName, int position){
		this.id = id;
		this.displayName = displayName;
		this.position = position;
	}
	
	public ContactUser(String displayName, String facebookId){
		this.displayName = displayName;
		this.facebookId = facebookId;
	}
	public ContactUser(String displayName, ArrayList<String> emails) {
		this.displayName = displayName;
		this.emails = emails;
	}
	/**
	 * String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because uppercase letters
	 * come first.
	 */
	public int compareTo(ContactUser c) {
		return (this.displayName.compareTo(c.displayName));

	}

	public String getEmailsString(){
		String emailsStr = "";
		if (emails != null){
			for(int i = 0 ; i < emails.size();i++){
				// indexOf returns a value's first position, so only first occurrences are added:
				// ["a","b","a"] gives "a,b,". Each address ends with a comma, including the last.
				if (emails.indexOf(emails.get(i)) == i){
					emailsStr += emails.get(i)+",";
				}
			}
		}
		return emailsStr;
	}
	public String toString() {
		String emailsStr = "";
		if (emails != null){
			for(int i = 0 ; i < emails.size();i++){
				emailsStr += emails.get(i)+",";
			}
		}

		return displayName + " - "+emailsStr;
	}

}
