/*
 * An immutable description of one service: its id, code, host and domain, icon, item names, item
 * type, default period and the ad identifiers. All of it is set once in the constructor and only
 * read afterwards through getters; the class has no setters and no checks.
 */
package com.renrora.api.pojo;

public class Service
{
	/**
	 * The key under which Renrora.SERVICES files this service.
	 */
	protected int    iId;
	protected String strCode;
	protected String strHost;
	protected String strDomain;
	/**
	 * A drawable resource id, passed as R.drawable values.
	 */
	protected int    iIcon;
	protected String strItemName;
	protected String strItemsName;
	protected String strType;               // picture, quote, link or magic
	protected String strDefaultSince;       // realtime, 24h, 7d or forever
	protected String strShortAppName;
	protected String strPubSASBanner;       // "siteId/pageId/formatId"
	protected String strPubLorsalorSlotId;
	protected String strAdmobId;            // "" = none
	protected String strPubRennoMex;        // "" = none

	/**
	 * Arguments are stored in the order given, without checks. Since most of them are Strings, two
	 * swapped arguments still compile and go unnoticed, so every call has to follow this exact
	 * order.
	 */
	public Service(int id, String code, String host, String domain, int icon, String itemName, String itemsName,
			String type, String defaultSince, String shortAppName, String pubSASBanner, String pubLorsalorSlotId,
			String admobId, String pubRennoMex)
	{
		iId = id;
		strCode = code;
		strHost = host;
		strDomain = domain;
		iIcon = icon;
		strItemName = itemName;
		strItemsName = itemsName;
		strType = type;
		strDefaultSince = defaultSince;
		strShortAppName = shortAppName;
		strPubSASBanner = pubSASBanner;
		strPubLorsalorSlotId = pubLorsalorSlotId;
		strAdmobId = admobId;
		strPubRennoMex = pubRennoMex;
	}

	public int    getId()                { return iId;                  }
	public String getCode()              { return strCode;              }
	public String getHost()              { return strHost;              }
	public String getDomain()            { return strDomain;            }
	public int    getIcon()              { return iIcon;                }
	public String getItemName()          { return strItemName;          }
	public String getItemsName()         { return strItemsName;         }
	public String getType()              { return strType;              }
	public String getDefaultSince()      { return strDefaultSince;      }
	public String getShortAppName()      { return strShortAppName;      }
	public String getPubSASBanner()      { return strPubSASBanner;      }
	public String getPubLorsalorSlotId() { return strPubLorsalorSlotId; }
	public String getAdmobId()           { return strAdmobId;           }
	public String getPubRennoMex()       { return strPubRennoMex;       }
}
