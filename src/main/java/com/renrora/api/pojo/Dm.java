/*
 * Holds one direct message between two users: ids, logins and small and medium avatar URLs for
 * both sender and recipient, the body, an optional User object and the creation time from the
 * inherited field. All strings start empty, and getOtherUserId() compares the two ids to find the
 * other side of a conversation.
 */
package com.renrora.api.pojo;

public class Dm extends Resource
{
	/**
	 * Every string starts empty, so the equals() calls in getOtherUserId() and all getters see
	 * non-null values unless a setter stores null.
	 */
	protected String strId                    = "";
	protected String strUserId                = "";
	protected String strToUserId              = "";
	protected String strUserLogin             = "";
	protected String strToUserLogin           = "";
	protected String strBody                  = "";
	protected String strUserAvatarSmallUrl    = "";
	protected String strUserAvatarMediumUrl   = "";
	protected String strToUserAvatarSmallUrl  = "";
	protected String strToUserAvatarMediumUrl = "";
	protected User   user;

	/**
	 * Dumps every string field one per line, ending with created_at; the attached User is not
	 * included.
	 */
	@Override
	public String toString()
	{
		String res = "";

		res += "\nid=" + strId                    + "\n"
				+  "user_id="                      + strUserId  + "\n"
				+  "user_login="                   + strUserLogin  + "\n"
				+  "to_user_id="                   + strToUserId  + "\n"
				+  "to_user_login="                + strToUserLogin  + "\n"
				+  "body="                         + strBody  + "\n"
				+  "user_avatar_medium="           + strUserAvatarMediumUrl + "\n"
				+  "user_avatar_small="            + strUserAvatarSmallUrl + "\n"
				+  "to_user_avatar_medium="        + strToUserAvatarMediumUrl + "\n"
				+  "to_user_avatar_small="         + strToUserAvatarSmallUrl + "\n"
				+  "created_at="                   + strCreatedAt ;

		return res;
	}

	public String getId              () { return strId;                    }
	public String getUserId          () { return strUserId;                }
	public String getUserLogin       () { return strUserLogin;             }
	public String getToUserId        () { return strToUserId;              }
	public String getToUserLogin     () { return strToUserLogin;           }
	public String getBody            () { return strBody;                  }
	public String getUserAvatarMediumUrl() { return strUserAvatarMediumUrl;}
	public String getUserAvatarSmallUrl () { return strUserAvatarSmallUrl; }
	public String getToUserAvatarMediumUrl() { return strToUserAvatarMediumUrl;}
	public String getToUserAvatarSmallUrl () { return strToUserAvatarSmallUrl; }
	public User   getUser () { return user; }
	public String getCreatedAt       () { return strCreatedAt;             }

	/**
	 * Given one side of the conversation, returns the other side's id. With user "5" writing to
	 * user "9", passing "9" returns "5" and passing "5" returns "9"; an id matching neither,
	 * including null, returns null. If both ids are equal the recipient id is returned, since the
	 * sender test runs first.
	 */
	public String getOtherUserId(String f_strUserId)
	{
		if (strUserId.equals(f_strUserId))
			return strToUserId;
		else
		if (strToUserId.equals(f_strUserId))
			return strUserId;
		else
			return null;
	}

	//---------------------------------------//
	// les set

	public void setId       (String id)         { strId = id;               }
	public void setUserId   (String userId)     { strUserId = userId;       }
	public void setUserLogin(String userLogin)  { strUserLogin = userLogin; }
	public void setToUserId (String toUserId)   { strToUserId = toUserId;   }
	public void setToUserLogin(String toUserLogin) { strToUserLogin = toUserLogin; }
	public void setCreatedAt(String createdAt)  { strCreatedAt = createdAt; }
	public void setBody     (String body)       { strBody = body;           }
	public void setUserAvatarMediumUrl(String url) { strUserAvatarMediumUrl = url;}
	public void setUserAvatarSmallUrl (String url) { strUserAvatarSmallUrl = url; }
	public void setToUserAvatarMediumUrl(String url) { strToUserAvatarMediumUrl = url;}
	public void setToUserAvatarSmallUrl (String url) { strToUserAvatarSmallUrl = url; }
	/**
	 * The User is stored alongside the flat sender fields; nothing here keeps the two in step.
	 */
	public void setUser (User user){this.user = user;}

}
