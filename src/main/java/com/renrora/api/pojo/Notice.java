/*
 * Holds one notice about an activity: its id, the acting user ids and logins, the recipient's id
 * and login, the related item id, an action string and a body, with the creation time in the
 * inherited field. Every string starts empty, so getters return "" rather than null until a setter
 * runs.
 */
package com.renrora.api.pojo;

public class Notice extends Resource
{
	protected String  strId          = "";
	/**
	 * Read and written through getUserId() and setUserId(); the stored text is returned as given,
	 * without splitting.
	 */
	protected String  strUsersIds    = "";
	protected String  strUsersLogins = "";
	protected String  strToUserId    = "";
	protected String  strToUserLogin = "";
	protected String  strItemId      = "";
	protected String  strAction      = "";
	protected String  strBody        = "";

	/**
	 * Lists every field except the item id, one per line, with created_at last.
	 */
	@Override
	public String toString()
	{
		String res = "";

		res += "\nid="            + strId          + "\n"
				+  "user_id="                       + strUsersIds    + "\n"
				+  "user_login="                    + strUsersLogins + "\n"
				+  "to_user_id="                    + strToUserId    + "\n"
				+  "to_user_login="                 + strToUserLogin + "\n"
				+  "action="                        + strAction      + "\n"
				+  "body="                          + strBody        + "\n"
				+  "created_at="                    + strCreatedAt ;

		return res;
	}

	public String getId          () { return strId;          }
	public String getUserId      () { return strUsersIds;    }
	public String getUserLogin   () { return strUsersLogins; }
	public String getToUserId    () { return strToUserId;    }
	public String getToUserLogin () { return strToUserLogin; }
	public String getBody        () { return strBody;        }
	public String getAction      () { return strAction;      }
	public String getItemId      () { return strItemId;      }
	public String getCreatedAt   () { return strCreatedAt;   }

	//---------------------------------------//
	// les set

	public void setId        (String id)         { strId = id;               }
	public void setUserId    (String userId)     { strUsersIds = userId;       }
	public void setUserLogin (String userLogin)  { strUsersLogins = userLogin; }
	public void setToUserId  (String toUserId)   { strToUserId = toUserId;   }
	public void setToUserLogin(String toUserLogin) { strToUserLogin = toUserLogin; }
	public void setCreatedAt (String createdAt)  { strCreatedAt = createdAt; }
	public void setBody      (String body)       { strBody = body;           }
	public void setAction    (String action)     { strAction = action;       }
	public void setItemId    (String item_id)    { strItemId = item_id;      }
}
