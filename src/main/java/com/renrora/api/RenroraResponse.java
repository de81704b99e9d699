/*
 * Wraps one Apache HttpClient response and turns its XML body into API resources. The caller hands
 * over the response and calls parse(). parse() opens the entity stream through getInputStream()
 * and runs a namespace-aware SAX reader over it, with a ResourcesParser as content handler.
 * Afterwards every list and getFirst... getter reads from that parser. Each parse() call builds a
 * fresh ResourcesParser, so results of an earlier parse are dropped, and after the HttpResponse
 * constructor the list getters, displayNotices() and toString() need parse() to have run first.
 */
package com.renrora.api;

import android.util.Log;

import com.renrora.api.pojo.Comment;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Notice;
import com.renrora.api.pojo.Notif;
import com.renrora.api.pojo.Promo;
import com.renrora.api.pojo.Star;
import com.renrora.api.pojo.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RenroraResponse
{
	public static String TAG = "RenroraResponse";

	/**
	 * Set only through the constructor or setResponse(); getInputStream() and getStatus() read it.
	 */
	private HttpResponse         mHttpResponse;
	/**
	 * Body stream, opened lazily by getInputStream() and then reused; getContent() returns it
	 * without opening it, so it stays null until getInputStream() or parse() has run.
	 */
	private InputStream          mIsContent;
	private String               mStrMessage;
	/**
	 * Holds what the last parse() read; replaced on each parse(), and created up front only by the
	 * no-argument constructor.
	 */
	private ResourcesParser      mResourcesParser;

	//--------------------------------------------//
	// getter

	public HttpResponse getResponse()
	{
		return mHttpResponse;
	}

	public String getMessage()
	{
	  return mStrMessage;
	}

	public InputStream getContent()
	{
		return mIsContent;
	}

	/**
	 * Opens the entity content once and caches it, so later calls and parse() share one stream. A
	 * null response, or an IOException (printed, not thrown), leaves it null, which makes parse()
	 * return false.
	 */
	public InputStream getInputStream()
	{
		if (mIsContent == null)
		{
			try
			{
				if (getResponse() != null)
					mIsContent = getResponse().getEntity().getContent();
			}
			catch (IOException e)
			{
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}

		return mIsContent;
	}

	/**
	 * Reads the first header literally named Status, not the HTTP status line, and returns null
	 * when the response has none.
	 */
	public String getStatus()
	{
		String res = null;

		Header h = getResponse().getFirstHeader("Status");
		if (h != null)
			res = h.getValue();

		return res;
	}

	public ArrayList<Item> getItems()
	{
		return mResourcesParser.getItems();
	}

	public ArrayList<Item> getItemsWithoutBlockedUsers(String[] blockedIds)
	{
		return mResourcesParser.getItemsWithoutBlockedUsers(blockedIds);
	}

	public ArrayList<Comment> getComments()
	{
		return mResourcesParser.getComments();
	}

	public ArrayList<Dm> getDms()
	{
		return mResourcesParser.getDms();
	}

	public ArrayList<Notice> getNotices()
	{
		return mResourcesParser.getNotices();
	}

	public ArrayList<Star> getStars()
	{
		return mResourcesParser.getStars();
	}

	public ArrayList<Promo> getPromos()
	{
		return mResourcesParser.getPromos();
	}

	public ArrayList<User> getUsers()
	{
		return mResourcesParser.getUsers();
	}

	/**
	 * Debug helper that writes every parsed notice to standard output with a fixed prefix.
	 */
	public void displayNotices()
	{
		Iterator<           Notice> iterator;
		Notice                      notice;

		ArrayList<Notice> al = mResourcesParser.getNotices();
		iterator = al.iterator();

		while (iterator.hasNext())
		{
			notice = iterator.next();
			System.out.println("AAAA" + notice.toString());
		}
	}

	//-------------------------------------------//
	// Constructor

	public RenroraResponse()
	{
		mResourcesParser = new ResourcesParser();
	}

	/**
	 * Leaves mResourcesParser null; parse() creates it.
	 */
	public RenroraResponse(HttpResponse response)
	{
		setResponse(response);
	}

	//-----------------parse------------------------------------//
	public boolean parse()
	{
		return parse(getInputStream());
	}

	/**
	 * Returns true only when the SAX parse ran to the end without throwing; a null stream returns
	 * false, though the parser is still replaced by an empty one. Exceptions are printed and
	 * swallowed, not rethrown.
	 */
	public boolean parse(InputStream isXml)
	{
		boolean res = false;

		Log.d(TAG, "parse()");
		mResourcesParser = new ResourcesParser();

		if (isXml != null)
		{
  		Reader         reader = null;
  		XMLReader      r      = null;
  		SAXParserFactory spf  = null;
  		SAXParser        sp   = null;
  
  		// Decodes the bytes as UTF-8 whatever charset the response declares.
  		try                                              { reader = new InputStreamReader(isXml, "UTF-8"); }
  		catch (UnsupportedEncodingException e)           { e.printStackTrace();                              }
  
  		InputSource source = new InputSource(reader);
  		source.setEncoding("UTF-8");
  
  		spf = SAXParserFactory.newInstance();
  		spf.setNamespaceAware(true);
  
  		try
  		{
  			sp = spf.newSAXParser();
  			r = sp.getXMLReader();
  			// do not resolve external entities
  			r.setFeature("http://xml.org/sax/features/external-general-entities", false);
  			r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  		}
  		catch (ParserConfigurationException e)           { e.printStackTrace(); }
  		catch (SAXException e)                           { e.printStackTrace(); }
  
  		r.setContentHandler(mResourcesParser); // note that setContentHandler() accepts any object implementing ContentHandler
  
  		// res is set only after parse() returns, so any exception leaves it false.
  		try                                              { r.parse(source); res = true; }
  		catch (IOException e)                            { e.printStackTrace(); }
  		catch (SAXException e)                           { e.printStackTrace(); }
  		catch (Exception e)                              { e.printStackTrace(); }
		}
		return res;
	}

	//-------------------------------------------//
	// Getter

	public User  getFirstUser()
	{
		return (mResourcesParser != null) ? mResourcesParser.getFirstUser() : null;
	}

	public Error getFirstError()
	{
		return (mResourcesParser != null) ? mResourcesParser.getFirstError() : null;
	}

	public Item  getFirstItem()
	{
		return (mResourcesParser != null) ? mResourcesParser.getFirstItem() : null;
	}

	public Dm    getFirstDm()
	{
		return (mResourcesParser != null) ? mResourcesParser.getFirstDm() : null;
	}

	public Promo getFirstPromo()
	{
		return (mResourcesParser != null) ? mResourcesParser.getFirstPromo() : null;
	}

	/**
	 * Returns the head of the parsed notification list, or null when nothing was parsed or the
	 * list is empty.
	 */
	public Notif getFirstNotif()
	{
		ArrayList<Notif> lstNotifs = (mResourcesParser != null) ? mResourcesParser.getNotifs() : null;

		return (lstNotifs != null && lstNotifs.size() > 0) ? mResourcesParser.getNotifs().get(0) : null;
	}

	//------------------------------------------//
	// methods

	@Override
	public String toString()
	{
		// Summary for logging: status header, item count, error count and joined error messages;
		// it needs a parsed response.
		StringBuffer txtRes = new StringBuffer();

		txtRes.append("HTTP Status code=" + getStatus()                     + "\n");
		txtRes.append("Items.size="       + mResourcesParser.getItems().size() + "\n");
		txtRes.append("Errors.size="      + getErrors().size()             + "\n");
		txtRes.append("ErrorsMessagesString=" + getErrorsMessagesString()  + "\n");

		return txtRes.toString();
	}

	//-----------------------------------------//
	// Setters

	public void   setResponse(HttpResponse response) { mHttpResponse   = response;  }
	public void   setMessage (String message)        { mStrMessage   = message;  }

	//-----------------------------------------//
	// affichages

	public String getErrorsMessagesString() { return mResourcesParser.getMessages(); }
	public ArrayList<Error> getErrors()     { return mResourcesParser.getErrors();   }
}
