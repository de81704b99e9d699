/*
 * Holds one element of an item: a name, type, slot, position, text value, link URL and four image
 * URLs of different sizes. Item reads these by name and type: elements named title or body supply
 * its title and teaser text, the first named link supplies its URL, and those typed image supply
 * its image URLs. All fields start as empty strings, so those name and type comparisons never meet
 * null unless a setter stores one.
 */
package com.renrora.api.pojo;

public class Element extends Resource
{
	protected String strId               = "";
	/**
	 * Compared with "title", "body" and "link" by Item's lazy getters.
	 */
	protected String strName             = "";
	/**
	 * Compared with "image" by Item.getImageUrl(); any other value makes the element count as
	 * non-image.
	 */
	protected String strType             = "";
	protected String strSlot             = "";
	protected String strPos              = "";
	protected String strValue            = "";
	protected String strUrl              = "";
	/**
	 * Item.getImageUrl() copies this from the last image element into the item.
	 */
	protected String strImageUrlOriginal = "";
	protected String strImageUrlBig      = "";
	protected String strImageUrlMedium   = "";
	protected String strImageUrlSmall    = "";

	/**
	 * Shows name, type, slot, value, position and the original image URL; id, link URL and the
	 * other image sizes are left out.
	 */
	@Override
	public String toString()
	{
		String res = "";

		res += "\nname="   + strName                  + "\n"
				+  "type="                            + strType + "\n"
				+  "slot="                            + strSlot + "\n"
				+  "value="                           + strValue + "\n"
				+  "pos="                             + strPos + "\n"
				+  "imageUrlOrignal="                 + strImageUrlOriginal;

		return res;
	}

	//--------------------------------//
	// les sets
	public void     setValue(String value)                   { strValue = value;                      }
	public void     setType(String strType)                  { this.strType = strType;                }
	public void     setSlot(String strSlot)                  { this.strSlot = strSlot;                }
	public void     setPos(String strPos)                    { this.strPos = strPos;                  }
	public void     setUrl(String url)                       { strUrl = url;                          }
	public void     setImageUrlOriginal(String strImageUrlOriginal){this.strImageUrlOriginal = strImageUrlOriginal;      }
	public void     setImageUrlBig(String strImageUrlBig)    {this.strImageUrlBig = strImageUrlBig;}
	public void     setImageUrlMedium(String strImageUrlMedium){this.strImageUrlMedium = strImageUrlMedium;  }
	public void     setImageUrlSmall(String strImageUrlSmall){this.strImageUrlSmall = strImageUrlSmall;      }
	public void     setName                                  (String name)                  {strName = name;  }
	public void     setId                                     (String id)                  {strId = id;  }

	//-----------------------------------------//
	// Les gets

	public String getType()              { return strType;              }
	public String getSlot()              { return strSlot;              }
	public String getPos()               { return strPos;               }
	public String getValue()             { return strValue;             }
	public String getUrl()               { return strUrl;               }
	public String getImageUrlOriginal()  { return strImageUrlOriginal;  }
	public String getImageUrlBig()       { return strImageUrlBig;  }
	public String getImageUrlMedium()    { return strImageUrlMedium;    }
	public String getImageUrlSmall()     { return strImageUrlSmall;        }
	public String getName                                  ()                  {return strName;  }
	public String getId                                  ()                  {return strId;  }

}
