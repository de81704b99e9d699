/*
 * Static helpers for the API layer: storing serialized objects and text in a renrora folder or the
 * app cache, pulling error messages out of server replies, and small string and date utilities.
 * The file methods each pick their folder the same way on every call, from the external storage
 * state. restoreObjectFromFile accepts only classes from the pojo package and ArrayList. The
 * HttpResponse overload of extractErrors reads the body into text and hands it to the String
 * overload. Most failures are printed and turned into false, null, partial text or -1 rather than
 * thrown.
 */
package com.renrora.api;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpResponse;

public class ApiHelpers {
	/**
	 * Captures the text between each error tag pair; the opening tag may carry attributes. The
	 * non-greedy group keeps two errors on one line apart, and since . skips line breaks, an error
	 * whose text spans lines is not captured.
	 */
	public static final Pattern p = Pattern.compile("<error\\b[^>]*>(.*?)</error>");
	
	/**
	 * Returns everything before the last dot, so "a.b.C" gives "a.b"; a name with no dot,
	 * including the empty one after its printed notice, gives "".
	 */
	public static String getPackageName(String classname){
		if(classname.length() == 0){
			System.out.println("Empty String Exception");
			}
		int index = classname.lastIndexOf(".");
		return index!=-1 ? classname.substring(0, index) : "";
		}
	
	/**
	 * Uses Java serialization, so the object and everything it references must be Serializable;
	 * returns true only when the write and both closes succeed, and false after any IOException.
	 */
	public static boolean saveObjectInFile(Context context, String strFilepath, Object object){
		boolean bRet = false;
		try {
			File file;
			// The folder is chosen again on each call, so a file saved while external storage was
			// mounted is found by the restore methods only while it still is, and likewise for the
			// cache.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				file = new File(Environment.getExternalStorageDirectory(), "renrora");
			else
				file = context.getCacheDir();
			if(!file.exists()){
				file.mkdirs();
				}
			// Only the base folder is created above, so any subfolders inside strFilepath must
			// already exist or the stream fails to open.
			file = new File(file, strFilepath);
			OutputStream osFile = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(osFile);
			oos.writeObject(object);
			oos.close();
			osFile.close();
			bRet = true;
			} 
		catch (FileNotFoundException e) { e.printStackTrace(); } 
		catch (IOException e) 			{ e.printStackTrace(); }
		return bRet;
		}

	/**
	 * Upper-cases only the first character, e.g. "hello world" becomes "Hello world"; null and ""
	 * come back unchanged.
	 */
	public static String humanize(String strIn){
		String strRet = strIn;
		if(strRet != null && strRet.length() > 0){
			strRet = strRet.substring(0, 1).toUpperCase() + strRet.substring(1);
			}
		return strRet;
		}
	
	/**
	 * Returns the stored object, or null when reading fails; every IOException, including a
	 * rejected class since InvalidClassException is one, deletes the file so the same bad file is
	 * not read again.
	 */
	public static Object restoreObjectFromFile(Context context, String strFilepath){
		Object oRet = null;
		File fRecup = null;
		FileInputStream fis = null;
		try {
			File file;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				file = new File(Environment.getExternalStorageDirectory(), "renrora");
			else
				file = context.getCacheDir();
			fRecup = new File(file, strFilepath);
			System.out.println("File recup => " + fRecup.getCanonicalPath());
			fis = new FileInputStream(fRecup);
			// the folder may be shared: read back only the app's own objects (pojo classes and their lists)
			ObjectInputStream in = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Each class descriptor in the stream, nested ones too, passes through here,
					// so one disallowed field type aborts the whole read.
					if (!desc.getName().startsWith("com.renrora.api.pojo.") && !desc.getName().equals(ArrayList.class.getName()))
						throw new InvalidClassException(desc.getName(), "not an object of the app");
					return super.resolveClass(desc);
					}
				};
			oRet = in.readObject();
			System.out.println("Recup de : " + oRet);
			in.close();
			fis.close();
			} 
		catch (IOException e) { e.printStackTrace(); fRecup.delete(); } 
		catch (ClassNotFoundException e) { e.printStackTrace(); fRecup.delete(); }
		finally { try { if (fis != null) fis.close(); } catch (IOException e) { e.printStackTrace(); } }
		return oRet;
		}
	/**
	 * Overwrites any existing file, writing with the platform default charset; any exception, not
	 * only IO ones, yields false.
	 */
	public static boolean saveTextInRenroraFolder(Context con, String strFilepath, String text){
		boolean bRet = false;
		try {
			File file;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				file = new File(Environment.getExternalStorageDirectory(), "renrora");
			else
				file = con.getCacheDir();
			if(!file.exists()){
				file.mkdirs();
				}
			file = new File(file, strFilepath);
		    BufferedWriter out = new BufferedWriter(new FileWriter(file));
		    out.write(text);
		    out.flush();
		    out.close();
		    bRet = true;
			}
		catch (Exception e) { e.printStackTrace(); }
		return bRet;
		}
	
	/**
	 * Returns null when the file is absent; a read failure deletes the file and also returns null.
	 * Reading is one character at a time through the buffered reader.
	 */
	public static String restoreTextFromRenroraFolder(Context con, String strFilepath){
		String strRet = null;
		File file = null;
		try
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				file = new File(Environment.getExternalStorageDirectory(), "renrora");
			else
				file = con.getCacheDir();			
			file = new File(file, strFilepath);
			if (file.exists())
			{
			  BufferedReader in = new BufferedReader(new FileReader(file));
			  StringBuffer sb = new StringBuffer();
				int c;
				while ((c = in.read()) != -1)
				{
					sb.append((char) c);
				}
				strRet = sb.toString();
			  in.close();
			}
		} catch (IOException e) {
		    e.printStackTrace();
		    if(file.exists())
		    	file.delete();
		}
		return strRet;
		}
	
	/**
	 * Returns false both when no file exists and when deletion fails.
	 */
	public static boolean deleteFileFromRenroraFolder(Context context, String strFilepath){
		File file;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			file = new File(Environment.getExternalStorageDirectory(), "renrora");
		else
			file = context.getCacheDir();			
		file = new File(file, strFilepath);
		if(file.exists()){
			return file.delete();
			}
		return false;
		}
	
	/**
	 * Entities are unescaped before matching, so "&lt;error&gt;Bad login&lt;/error&gt;" yields
	 * "Bad login\n"; each match gets its own line and no match gives "".
	 */
	public static String extractErrors(String msg) {
		StringBuffer result = new StringBuffer();
		String unescapedhtml = StringEscapeUtils.unescapeHtml(msg);
		Matcher m = p.matcher(unescapedhtml);
		while (m.find()){
			result.append(m.group(1) + "\n");
		}
		return result.toString();
		}
	
	public static String truncate(String str, int len){
		return truncate(str, len, null);
		}
	
	/**
	 * The suffix is added only when text is cut, so truncate("abcdef", 3) gives "abc..." while
	 * "abc" comes back as is; the result can exceed len by the suffix length, and str must not be
	 * null.
	 */
	public static String truncate(String str, int len, String supText){
		supText = (supText == null ? "..." : supText);
		return str.length() > len ? str.substring(0, len) + supText : str;
		}
	
	/**
	 * A read failure part way still parses whatever lines were read before it.
	 */
	public static String extractErrors(HttpResponse response){ 
		StringBuffer buf = new StringBuffer("");
		BufferedReader reader = null;
		String line = null;
		try {
		    reader = new BufferedReader( new InputStreamReader(
		    		response.getEntity().getContent() ));
		    // Read line by line
		    while( (line = reader.readLine()) != null)
		    {
		        // Append the read line to buffer
		        buf.append(line);
		        buf.append("\n");
		    }
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if( reader != null ) {
				try { reader.close(); } catch(IOException io) { io.printStackTrace(); }
			}
		}
		return extractErrors(buf.toString());
	}
	
	/**
	 * Reads in chunks of 4096 characters using the platform default charset and leaves closing the
	 * stream to the caller; an IOException ends reading and returns what was read so far.
	 */
	public static String inputStreamToString(InputStream is) {
		final StringBuffer out = new StringBuffer();
		final char[] b = new char[4096];
		try {
			InputStreamReader reader = new InputStreamReader(is);
			for (int n; (n = reader.read(b)) != -1;) {
			  out.append(b, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}
	
	public static ArrayList<String> extractUrlFromString(String str){
		ArrayList<String> ret = new ArrayList<String>();
	    // Splits on single whitespace characters, so a run of them yields empty tokens, each
	    // adding a lone space to the text.
	    String[] parts = str.split("\\s");
	    String strWithoutUrl = "";
	    String strUrl = "";
	    boolean found = false;
	    for ( String item : parts )
	        try { 
	            URL url = new URL(item);
	            if(!found)      
	                strUrl = url.toString();            
	            else
	            	strWithoutUrl += item + " ";
	            
	            found = true;
	        } catch (Exception e) {
	        	strWithoutUrl += item + " ";
	        }
	    ret.add(strWithoutUrl);
	    ret.add(strUrl);
		return ret;
		
		}
	
	/**
	 * Returns -1 for null, empty or unparseable input, otherwise whole minutes elapsed since the
	 * given time.
	 */
	public static long getMinutesSince(String strDate){
		long lDiff = -1;
		
		if(strDate != null && !strDate.equals("")){
			// The trailing ZZZ expects a numeric zone offset such as +0100 after the time.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ");
			Calendar createdAtCal = null;
			Calendar nowCal = Calendar.getInstance();
			long nowMillisec = nowCal.getTimeInMillis();
			createdAtCal = Calendar.getInstance();
			try {
				Date date = df.parse(strDate);
				createdAtCal.setTime(date);
				long createdAtMillisec = createdAtCal.getTimeInMillis();
				// Integer division truncates toward zero, so 150 seconds ago gives 2, and a time
				// in the future gives a negative count.
				lDiff = (nowMillisec - createdAtMillisec) / (1000 * 60);
			} catch (ParseException e) { e.printStackTrace(); }
			}
		return lDiff;
		}


}
