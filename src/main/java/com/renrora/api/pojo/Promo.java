/*
 * A plain data holder for a promotion. Fields are filled one by one through setters, and only the
 * title and link can be read back. No parsing or validation happens here; values are kept exactly
 * as they are set.
 */
package com.renrora.api.pojo;

public class Promo
{
	/**
	 * Every field starts as an empty string, so a field that was never set reads as "" rather than
	 * null. A setter given null does store null, though.
	 */
	protected String strId             = "";
	protected String strTitle          = "";
	protected String strSubtitle       = "";
	protected String strCreatedAt      = "";
	protected String strDesc           = "";
	protected String strLink           = "";
	protected String strLogo           = "";
	protected String strScreenshot     = "";
	protected String strTargetDevices  = "";
	protected String strTargetAges     = "";
	protected String strTargetLocation = "";
	protected String strTargetSexe     = "";
	protected String strStartDate      = "";
	protected String strEndDate        = "";

	/**
	 * These two are the only readers; the other fields are written through setters but never read
	 * in this class.
	 */
	public String getTitle() { return strTitle; }
	public String getLink()  { return strLink;  }

	/**
	 * Setters store values as given, with no trimming or format check, even for the date fields.
	 */
	public void setId            (String id)             { strId = id;                         }
	public void setTitle         (String title)          { strTitle = title;                   }
	public void setSubtitle      (String subtitle)       { strSubtitle = subtitle;             }
	public void setCreatedAt     (String createdAt)      { strCreatedAt = createdAt;           }
	public void setDesc          (String desc)           { strDesc = desc;                     }
	public void setLink          (String link)           { strLink = link;                     }
	public void setLogo          (String logo)           { strLogo = logo;                     }
	public void setScreenshot    (String screenshot)     { strScreenshot = screenshot;         }
	public void setTargetDevices (String targetDevices)  { strTargetDevices = targetDevices;   }
	public void setTargetAges    (String targetAges)     { strTargetAges = targetAges;         }
	public void setTargetLocation(String targetLocation) { strTargetLocation = targetLocation; }
	public void setTargetSexe    (String targetSexe)     { strTargetSexe = targetSexe;         }
	public void setStartDate     (String startDate)      { strStartDate = startDate;           }
	public void setEndDate       (String endDate)        { strEndDate = endDate;               }
}
