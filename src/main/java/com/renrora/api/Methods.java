/*
 * Static helpers here fetch XML over HTTP, parse it with a SAX ResourcesParser into lists of Item
 * or Comment, and send multipart POSTs with a Basic Authorization header. Reads go from retrieve
 * or retrieveItems to getInputStreamFromUrl, then to parse, which picks the parser list matching
 * the resource name. Writes build the header and parts, execute, then check the "Status" response
 * header. The stream helpers convert between strings, streams and URL query text.
 */
package com.renrora.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.renrora.api.pojo.Comment;
import com.renrora.api.pojo.Item;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.iharder.Base64;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Methods
{
	protected String user;
	protected String password;
	protected Document document = null;
	protected String format = "xml";
	protected String host = "www.api.example";
	
	public Methods() {}
	
	/**
	 * Stores credentials on the instance; the static createComment and post take their own
	 * credentials as parameters instead.
	 */
	public Methods(String user, String password)
	{
		this.user = user;
		this.password = password;
	}
	
	/**
	 * Returns an InputStream from an url
	 * @param url
	 * @return
	 */
	public static InputStream getInputStreamFromUrl(String url)
	{
		InputStream content = null;
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet();
			URI uri = new URI(url);
			httpget.setURI(uri);
			HttpResponse response = httpclient.execute(httpget);
			
			// Only an exact "200" in the "Status" header yields content. If that header is absent,
			// getFirstHeader returns null and the resulting exception is caught below, so the
			// caller still gets null.
			Header ret = response.getFirstHeader("Status");
			if (ret.getValue().equals("200"))
			{
				// The caller owns this open entity stream and must close it; retrieve and
				// retrieveItems do so in their finally blocks.
				content = response.getEntity().getContent();
			}
		}
		catch (Exception e)
		{
			// Any failure, including a malformed URI, leaves content null.
			e.printStackTrace();
		}
		return content;
	}
	
	public static Bitmap downloadImage(String src)
	{
		Bitmap b = null;
		HttpURLConnection connection = null;
	
		try
		{
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			
			InputStream in = connection.getInputStream();
			// decodeStream returns null when the bytes are not a decodable image, so callers get
			// null for both network and decode failures.
			b = BitmapFactory.decodeStream(in);
			in.close();
	    }
		catch (MalformedURLException e)
		{
			e.printStackTrace();
	    }
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and failure alike, releasing the connection even when getInputStream
			// threw.
			if (connection != null)
				connection.disconnect();
		}
		
		return b;
	}
	
	/**
	 * Returns a string from an InputStream.
	 * @param ins
	 * @return
	 */
	public static String parseISToString(InputStream ins)
	{
		// With no charset given, InputStreamReader decodes with the platform default charset.
		BufferedReader dis=new BufferedReader(new InputStreamReader(ins));
		StringBuffer buffer=new StringBuffer();
		try
		{
			String s = null;
			
			while ((s = dis.readLine()) != null)
			{
				// readLine drops each terminator and one "\n" is appended instead, so "a\r\nb"
				// becomes "a\nb\n".
				buffer.append(s+"\n");
			}
		}
		catch (Exception ex)
		{
			// On a read error, whatever text was read so far is returned.
			ex.getMessage();
		}
		return buffer.toString();
	}
	
	/**
	 * Returns an InputStream from a string.
	 * @param stream
	 * @return
	 */
	public static InputStream parseStringToIS(String stream)
	{ 
		if (stream == null)
			return null;
	
		// Trimming removes leading whitespace, which matters because an XML declaration must be
		// the first thing in a document.
		stream = stream.trim();
		ByteArrayInputStream inputStream = null;
		try
		{
			// getBytes("UTF-8") declares UnsupportedEncodingException, which is why this is
			// wrapped in a try.
			inputStream = new ByteArrayInputStream(stream.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
		}
			
		return inputStream;
	}
	
	/**
	 * Process an HTTP Method.
	 * @param strUrl
	 * @return
	 * @throws Exception 
	 */
	public InputStream processMethod(String strUrl) throws Exception
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet();
		URI uri = new URI(strUrl);
		httpget.setURI(uri);
		// Unlike getInputStreamFromUrl, no status is checked and exceptions propagate; the caller
		// must close the returned stream.
		HttpResponse response = httpclient.execute(httpget);
		return response.getEntity().getContent();
	}
	
	/**
	 * Returns an list with items.
	 * @param apiUrl
	 * @return
	 */
	public static ArrayList<Item> retrieveItems(String apiUrl)
	{
		ArrayList<Item> ret = null;
		InputStream isXml = null;

		try
		{
			isXml = getInputStreamFromUrl(apiUrl);
			
			if(null != isXml)
			{
				// Gives the same result as retrieve(apiUrl, "item"); ret stays null when no stream
				// came back or parsing threw.
				ret = parse(isXml, "item");
			}			
			
		}
		catch (Exception e)
		{
			String mess = e.getMessage();
			if (null == mess)
			{
				mess = "";
			}
			Log.e("Methods.retrieveItems", mess);
			e.printStackTrace();
		}
		finally
		{
			if (null != isXml)
			{
				try
				{
					isXml.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns an list with comments.
	 * @param apiUrl
	 * @return
	 */
	public static ArrayList<Comment> retrieveComments(String apiUrl)
	{
		return retrieve(apiUrl, "comment");
	}
	
	/**
	 * Returns an object for an specific ressource.
	 * @param apiUrl
	 * @param ressource
	 * @return
	 */
	public static ArrayList retrieve(String apiUrl, String ressource)
	{
		ArrayList ret = null;
		InputStream isXml = null;

		try
		{
			isXml = getInputStreamFromUrl(apiUrl);
			
			if(null != isXml)
			{
				// A resource name other than "item" or "comment" returns null without parsing,
				// though the stream is still closed below.
				if (ressource.equals("item"))
				{
					ret = parse(isXml, "item");
				}
				else if (ressource.equals("comment"))
				{
					ret = parse(isXml, "comment");
				}
			}
		}
		catch (Exception e)
		{
			String mess = e.getMessage();
			if (null == mess)
			{
				mess = "";
			}
			Log.e("Methods.retrieveItems", mess);
			e.printStackTrace();
		}
		finally
		{
			if (null != isXml)
			{
				try
				{
					isXml.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Create a comment via the API.
	 * @param strUrl
	 * @param user
	 * @param password
	 * @param itemId
	 * @param commentBody
	 * @param commentFrom
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String createComment(String strUrl, String user, String password, String itemId, String commentBody, String commentFrom) throws UnsupportedEncodingException, IOException, ClientProtocolException
	{
		String ret = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(strUrl);
	
		// add header
		String authString = user + ":" + password;
		// Basic auth sends Base64 of "user:password"; for user "a" and password "b", "a:b" encodes
		// to "YTpi". getBytes here uses the platform default charset.
		String encoding = Base64.encodeBytes(authString.getBytes());
		httpost.setHeader("Authorization", "Basic " + encoding);
	
		// Each field goes out as a text/plain UTF-8 part in browser-compatible multipart mode.
		MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
		multipart.addPart("item_id", new StringBody(itemId, "text/plain", Charset.forName("UTF-8")));

		multipart.addPart("body", new StringBody(commentBody, "text/plain", Charset.forName("UTF-8")));
		multipart.addPart("from", new StringBody(commentFrom, "text/plain", Charset.forName("UTF-8")));
		httpost.setEntity(multipart);
	
		HttpResponse response = httpclient.execute(httpost);
		
		
		Header ret_head = response.getFirstHeader("Status");
		String ret_status = ret_head.getValue();
		System.out.println("Response Status = " + ret_status);
		// Returns "" for status 200 or 201; any other status returns the text
		// ApiHelpers.extractErrors builds from the response. A missing "Status" header makes
		// ret_head null.
		if (!(ret_status.equals("200") || ret_status.equals("201")))
		{
			ret = ApiHelpers.extractErrors(response);
		}
		
		return ret;
	}
	
	/**
	 * Post a request to the API.
	 * @param strUrl
	 * @param user
	 * @param password
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String post(String strUrl, String user, String password, Bundle params) throws UnsupportedEncodingException, IOException, ClientProtocolException
	{	
		File fImage = null;
		
		String ret = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpost = new HttpPost(strUrl);
	
		// add header
		String authString = user + ":" + password;
		String encoding = Base64.encodeBytes(authString.getBytes());
		httpost.setHeader("Authorization", "Basic " + encoding);
	
		MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
		for (String key : params.keySet())
		{
			// Any key beginning with "image", such as "image1", is read as a file path and sent
			// under the part name "image", so two such keys produce two parts with that same name.
			if (key.startsWith("image"))
			{
				fImage = new File(params.getString(key));
				multipart.addPart("image", new FileBody(fImage));
			}
			else
			{
				// Every other value is sent as a text/plain UTF-8 part named after its key.
				multipart.addPart(key, new StringBody(params.getString(key), "text/plain", Charset.forName("UTF-8")));
			}
		}
		httpost.setEntity(multipart);
	
		HttpResponse response = httpclient.execute(httpost);
		
		Header ret_head = response.getFirstHeader("Status");
		String ret_status = ret_head.getValue();
		System.out.println("Response Status = " + ret_status);
		if (!(ret_status.equals("200") || ret_status.equals("201")))
		{
			ret = ApiHelpers.extractErrors(response);
		}
		
		return ret;
	}
	
	public static ArrayList parse(InputStream isXml, String ressource) throws Exception
	{
		ArrayList ret = null;
		ResourcesParser resourcesparser = null;
	
		// Because the InputSource wraps a character stream, the bytes are decoded as UTF-8 here
		// whatever encoding the XML declaration names.
		Reader reader = new InputStreamReader(isXml,"UTF-8");
		InputSource is = new InputSource(reader);
		is.setEncoding("UTF-8");
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// do not resolve external entities
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		resourcesparser = new ResourcesParser();

		// ResourcesParser collects results while xr.parse runs; they are read from it only after
		// parsing returns.
		xr.setContentHandler(resourcesparser);
		xr.parse(is);
		
		// Any other resource name returns null even though the whole document was parsed.
		if (ressource.equals("item"))
		{
			ret = resourcesparser.getItems();
		}
		else if (ressource.equals("comment"))
		{
			ret = resourcesparser.getComments();
		}

		return ret;
	}
	
	/**
	 * Copies the content of an InputStream into an OutputStream.
	 *
	 * @param in Input.
	 * @param out Output.
	 */
	public static void CopyStream(InputStream in, OutputStream out)
	{
		try
		{
			byte[] buf = new byte[1024];
			int len;

			// read returns -1 at end of stream, and a short read writes only len bytes. Neither
			// stream is closed here; the caller owns both.
			while ((len = in.read(buf, 0, buf.length)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Generate URL string from bundle.
	 * @param parameters
	 * @return
	 */
	public static String encodeUrl(Bundle parameters)
	{
		if (parameters == null)
		{
			// A null bundle yields an empty query string rather than throwing.
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(String key : parameters.keySet())
		{
			if (first)
			{
				first = false;
			}
			else
			{
				// "&" goes only between pairs, so there is no leading or trailing separator. Pair
				// order follows the Bundle's key set iteration.
				sb.append("&");
			}
			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into "+", so {a: "1 2", b: "x&y"} gives "a=1+2&b=x%26y".
			sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
		}
		return sb.toString();
	}
}
