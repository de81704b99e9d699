/*
 * A plain data holder for a star entry. Fields are filled through setters. Only the login, avatar
 * URL and the linked User can be read back, and the User stays null until setUser is called.
 */
package com.renrora.api.pojo;

public class Star
{
	protected String strId        = "";
	protected String strUserId    = "";
	protected String strLogin     = "";
	protected String strAvatarUrl = "";
	protected String strCreatedAt = "";
	/**
	 * Unlike the String fields, this has no default and stays null until set.
	 */
	protected User   user;

	public String getLogin()     { return strLogin;     }
	public String getAvatarUrl() { return strAvatarUrl; }
	public User   getUser()      { return user;         }

	public void   setId       (String id)        { strId = id;               }
	public void   setUserId   (String userId)    { strUserId = userId;       }
	public void   setLogin    (String login)     { strLogin = login;         }
	public void   setAvatarUrl(String avatarUrl) { strAvatarUrl = avatarUrl; }
	public void   setCreatedAt(String createdAt) { strCreatedAt = createdAt; }
	public void   setUser     (User user)        { this.user = user;         }
}
