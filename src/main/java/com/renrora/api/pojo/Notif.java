/*
 * Holds one notification: id, message, title, body, URI, creation time and an optional User.
 * getId() turns the stored id text into an int, and getCreatedAtCollapsed() squeezes the timestamp
 * into a compact string.
 */
package com.renrora.api.pojo;

public class Notif extends Resource
{
	protected String strId        = "";
	protected String strMessage   = "";
	protected String strTitle     = "";
	protected String strBody      = "";
	protected String strUri       = "";
	/**
	 * Declared in this class, so its getters and setters use this field and not the one the other
	 * resources inherit.
	 */
	protected String strCreatedAt = "";
	protected User   user;

	//--------------------------------------//
	// get

	public String toString()
	{
		String s  = "id="         + getId()        + "\n";
		String s2 = "message="    + getMessage()   + "\n";
		String s3 = "title="      + getTitle()     + "\n";
		String s4 = "body="       + getBody()      + "\n";
		String s5 = "uri="        + getUri()       + "\n";
		String s6 = "created_at=" + getCreatedAt() + "\n";

		return s + s2 + s3 + s4 + s5 + s6;
	}

	/**
	 * Parses the stored id; null, empty or non-numeric text gives 0, the last after printing the
	 * stack trace.
	 */
	public int    getId       () { 
	  int id = 0;
	  if (strId != null && strId.length() > 0)
	  {
  	  try { id = Integer.parseInt(strId); }
  	  catch(Exception e) { e.printStackTrace(); }
	  }
	  return id;
	  
	  }
	public String getMessage  () { return strMessage;   }
	public String getTitle    () { return strTitle;     }
	public String getBody     () { return strBody;      }
	public String getUri      () { return strUri;       }
	public String getCreatedAt() { return strCreatedAt; }
	/**
	 * Copies fixed character positions, so "AAAA-BB-CCTDD:EE:FF" becomes "AAAABBCCDDEEFF". A part
	 * is added only when the string is long enough to hold it: a 10-character value gives
	 * "AAAABBCC", and null gives "". The separator characters are never checked.
	 */
	public String getCreatedAtCollapsed() {  
	  // input like yyyy-MM-ddTHH:mm:ss..., output yyyyMMddHHmmss
	  StringBuilder sb = new StringBuilder();
	  
	  if (strCreatedAt != null)
	  {
	    if (strCreatedAt.length() >= 4 ) sb.append(strCreatedAt.substring(0,4));
	    if (strCreatedAt.length() >= 7 ) sb.append(strCreatedAt.substring(5,7));
	    if (strCreatedAt.length() >= 10) sb.append(strCreatedAt.substring(8,10));
	    if (strCreatedAt.length() >= 13) sb.append(strCreatedAt.substring(11,13));
	    if (strCreatedAt.length() >= 16) sb.append(strCreatedAt.substring(14,16));
	    if (strCreatedAt.length() >= 19) sb.append(strCreatedAt.substring(17,19));
	  }
	  return sb.toString(); 
	  }

	//----------------------------------------------//
	// Les set

	public void setId       (String id)        { strId = id;               }
	public void setMessage  (String message)   { strMessage = message;     }
	public void setTitle    (String title)     { strTitle = title;         } 
	public void setBody     (String body)      { strBody = body;           } 
	public void setUri      (String uri)       { strUri = uri;             }
	public void setCreatedAt(String createdAt) { strCreatedAt = createdAt; }
}
