/*
 * Holds one comment attached to an item: its id, the id of that item, update time, body text and
 * author User, with the creation time kept in the inherited field. String fields start empty, so
 * getters return "" rather than null until set.
 */
package com.renrora.api.pojo;

public class Comment extends Resource
{
	protected User   user;

	protected String strId        = "";
	protected String strItemId    = "";

	protected String strUpdatedAt = "";
	protected String strBody      = "";


	//---------------------------------------//
	// Le get

	@Override
	public String toString()
	{
		// Lists only the id and the item id, leaving out body, dates and author.
		String res = "";

		res += "\nid=" + strId + "\n"
				 + "item_id=" + strItemId;

		return res;
	}

	public String getId()        { return strId;        }
	public String getItemId()    { return strItemId;    }
	public String getCreatedAt() { return strCreatedAt; }
	public String getUpdatedAt() { return strUpdatedAt; }
	public String getBody()      { return strBody;      }
	public User   getUser()      { return user;         }

	//---------------------------------------//
	// Le set
	public void   setId       (String id)        { strId = id;               }
	public void   setItemId   (String itemId)    { strItemId = itemId;       }
	public void   setCreatedAt(String createdAt) { strCreatedAt = createdAt; }
	public void   setUpdatedAt(String updatedAt) { strUpdatedAt = updatedAt; }
	public void   setBody     (String body)      { strBody = body;           }

	public void   setUser     (User user){this.user = user;}

}
