/*
 * Models one posted item built from a list of Element parts plus tags, counters and an author. Its
 * content is derived from the elements: title and teaser join the values of elements named title
 * and body, the URL comes from the first element named link, and image URLs come from elements
 * typed image. Title, teaser, URL and tag string are computed on first request and cached, so
 * elements or tags added later do not change them; getImage() downloads the bitmap through
 * Methods.downloadImage() and keeps it.
 */
package com.renrora.api.pojo;

import android.graphics.Bitmap;

import com.renrora.api.Methods;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Item extends Resource
{
  protected String    strId            = "";
  protected String    strSite          = "";
  protected String    strSiteId        = "";
  protected String    strPermalink     = "";
  protected String    strScore         = "";
  protected String    strCommentsCount = "";
  protected String    strVoteForCount  = "";
  protected String    strVoteAgainstCount = "";
  protected String    strJadores       = "";
  protected String    strImageMediumUrl = "";
  protected String    strImageOriginalUrl = "";
  /**
   * These four stay null until the matching getter first runs; null is what marks them as not yet
   * computed.
   */
  protected String title;
  protected String teaser;
  protected String tags; 
  protected String url;
  
  protected User      user;

	protected ArrayList<Element> _lstElements  = new ArrayList<Element>();
	protected ArrayList<Tag>     _lstTags      = new ArrayList<Tag>();
	protected                            Bitmap image         = null;

  //---------------------------------------//
  // Node

  public void load(Node siteNode) throws Exception
  {
    Node      childNode;

    NodeList  childsList = siteNode.getChildNodes();
    for(int i=0; i<childsList.getLength(); i++)
    {
        childNode = childsList.item(i);

        String nodeName = childNode.getNodeName();
        String nodeValue = childNode.getTextContent();

        if      (nodeName.equals("created_at" )) { strCreatedAt   = nodeValue;       }
        else if (nodeName.equals("updated_at" )) { strUpdatedAt   = nodeValue;       }
        else if (nodeName.equals("permalink"  )) { strPermalink   = nodeValue;       }
        else if (nodeName.equals("element"    )) { Element elt = new Element(); elt.load(childNode); _lstElements.add(elt); }
        else if (nodeName.equals("id"         )) { strId = nodeValue; }
    }
  }


  //--------------------------------//

  public boolean isQuote()
  {
  	return getImageUrl().equals("");
  }

  public void addElement(Element elt)
  {
  	if  (elt != null) _lstElements.add(elt);
  }
  
  public void addTag(Tag tag)
  {
  	if  (tag != null) _lstTags.add(tag);
  }

  //--------------------------------//

  @Override
  public String toString()
  {
  	String res = "";

  	res += "\n----------------------\n";
  	res += "site="       + strSite        + "\n";
  	res += "created at=" + strCreatedAt   + "\n";
  	res += "updated_at=" + strUpdatedAt   + "\n";
  	res += "permalink="  + strPermalink;

  	Element elt;
  	Iterator<Element> iterator = _lstElements.iterator();

  	while (iterator.hasNext())
  	{
  		elt = iterator.next();
  		res += "\n------element------\n";
  		res += elt.toString();
  	}

  	return res;
  }

  /**
   * The short form joins title, teaser and short link with " - ", skipping the teaser when it is
   * null or empty, so title "A" with an empty teaser gives "A - " plus the short link.
   */
  public String toString(boolean f_short)
  {
    StringBuffer txt = new StringBuffer();

    if (f_short)
    {
      txt.append(getTitle());
      if (getTeaser() != null && ! getTeaser().equals("")) 
        txt.append(" - " + getTeaser());
      txt.append(" - " + getShortPermalink());
      return txt.toString();
    }
    else
      return toString();
  }

  //---------------------------------
  // Getters
  public String getTitle()
  {
    if ( title == null)
    {
      title = "";
      
      Element elt;
      Iterator<Element> iterator = _lstElements.iterator();
  
      while (iterator.hasNext())
      {
        elt = iterator.next();
        if (elt.getName().equals("title"))
          title += elt.getValue();
      }
    }
    return title;
  }

  /**
   * Takes the URL of the first link element only; with none, the cached result is "".
   */
  public String getUrl()
  {
    if (url == null)
    {
      url = "";

      Element elt;
      Iterator<Element> iterator = _lstElements.iterator();
  
      while (iterator.hasNext())
      {
        elt = iterator.next();
        if (elt.getName().equals("link"))
        {
          url = elt.getUrl();
          break;
        }
      }
    }
    return url;
  }
  
  public String getBody()
  {  
    return getTeaser();
  }
  
  public String getTeaser()
  {
    if ( teaser == null)
    {
      teaser = "";
      
      Element elt;
      Iterator<Element> iterator = _lstElements.iterator();
  
      while (iterator.hasNext())
      {
        elt = iterator.next();
        if (elt.getName().equals("body"))
          teaser += elt.getValue();
      }
    }
    return teaser;
  }
  public String getId          () { return strId;                   }
  public String getCreatedAt() { return strCreatedAt;              }
  public String getPermalink()   { return strPermalink; }
  public String getShortPermalink()   { return "http://wal.lu/" + getId(); }

  /**
   * Scans all elements on every call, so the last image element wins. As a side effect it stores
   * that element's medium and original URLs in the fields read by getImageOriginalUrl() and
   * getImageMediumUrl(). Returns "" when there is no image element.
   */
  public String getImageUrl      ()
  {
    Element elt;
    String  ret = "";

    Iterator<Element> iterator = _lstElements.iterator();

    while (iterator.hasNext())
    {
      elt = iterator.next();

      if (elt.getType().equals("image"))
      {
        strImageMediumUrl = elt.getImageUrlMedium();
        strImageOriginalUrl = elt.getImageUrlOriginal();
        ret = strImageMediumUrl;
      }
    }

    return ret;
  }
  
  public String getImageOriginalUrl()
  {
    // An empty field means not yet scanned, so getImageUrl() runs to fill it; with no image
    // element it stays empty and is rescanned on every call.
    if (strImageOriginalUrl.equals("")) getImageUrl();
    return strImageOriginalUrl;
  }
  
  public String getImageMediumUrl()
  {
    if (strImageMediumUrl.equals("")) getImageUrl();
    return strImageMediumUrl;
  }
  
  public String getScore           () { return strScore;   }
  public String getVoteForCount       () { return strVoteForCount;      }

  public String getVoteAgainstCount       () { return strVoteAgainstCount;      }
  public String getJadores         () { return strJadores; }
  /**
   * Returns 0 for a null or empty count; any other value must parse as a decimal int, e.g. "12"
   * gives 12.
   */
  public int    getJadoresInt      ()
  {
    if (strJadores != null && strJadores.length() > 0)
      return Integer.valueOf(strJadores).intValue();
    else
      return 0;
   }
  public String getSiteId          () { return strSiteId;       }
  
  /**
   * Each tag name is followed by one space, so tags a and b give "a b "; computed once and cached.
   */
  public String getTagsString()
  {
    if (tags == null)
    {
      tags = "";
      Tag tag;
      Iterator<Tag> iterator = _lstTags.iterator();
  
      while (iterator.hasNext())
      {
        tag = iterator.next();
        tags += tag.getName() + " ";
      }
    }
    return tags;
  }

  //------------------------------------//
  // Setters

  public void setSite         (String site)      { strSite   = site; }
  public void setSiteId       (String siteId)    { strSiteId = siteId; }
  public void setCreatedAt    (String createdAt) { strCreatedAt = createdAt; }
  public void setUpdatedAt    (String updatedAt) { strUpdatedAt = updatedAt; }
  public void setPermalink    (String permalink) { strPermalink = permalink; }
  public void setScore        (String score)     { strScore = score;   }
  public void setCommentsCount(String commentsCount) { strCommentsCount = commentsCount;   }
  public String getCommentsCount       ()            { return strCommentsCount;      }
  
  /**
   * Downloads on first use from the medium image URL; while the result is null, each call tries
   * again.
   */
  public Bitmap getImage()
  {
    if (image == null)
    {
      image = Methods.downloadImage(getImageUrl());
    }

    return image;
  }
  public Bitmap getBitmapImage() {return image;}
  
  public void setId           (String id)        { strId = id;             }
  public void setVoteForCount    (String voteForCount)  { strVoteForCount = voteForCount;}
  public void setVoteAgainstCount(String voteAgainstCount)  { strVoteAgainstCount = voteAgainstCount;}
  public void setJadores      (String jadores)   { strJadores = jadores;}
  public void setUser         (User user){this.user = user;}
  public User   getUser       (){return user  ;}


}
