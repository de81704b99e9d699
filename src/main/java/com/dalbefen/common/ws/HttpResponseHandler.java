package com.dalbefen.common.ws;

import com.dalbefen.common.CommonHelper;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class HttpResponseHandler {
	
	public String mString = null;
	public InputStream mInputStream = null;
	public HttpResponse mHttpResponse = null;
	
	/**
	 * Default constructor
	 */
	public HttpResponseHandler() {
		
	}
	
	/**
	 * Constructor initialized with an HttpResponse object
	 * @param response
	 */
	public HttpResponseHandler(HttpResponse response) {
		mHttpResponse = response;
	}
	
	/**
	 * Return the http response
	 * @return HttpResponse
	 */
	public HttpResponse getHttpResponse() {
		return mHttpResponse;
	}
	
	/**
	 * Return a inputstream which is the content of the http response
	 * @return InputStream
	 */
	public InputStream getContentInInputStream(){
		// The stream is fetched once and cached, so its content can be read only once;
		// getContentInString consumes it.
		if (mInputStream!=null) {
			return mInputStream;
		} else {
			try {
				
				mInputStream = mHttpResponse.getEntity().getContent();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return mInputStream;
	}
	
	/**
	 * Return the HTTP status code
	 * @return int
	 */
	public int getStatus() {
		// 0 means there is no response or no status line, and is distinct from every real HTTP
		// code.
		int status = 0;
		if (mHttpResponse!=null) {
			StatusLine sl = mHttpResponse.getStatusLine();
			if (sl!=null) {
				status = sl.getStatusCode();
			}
		}
		return status;
	}
	
	/**
	 * Return a string which is the content of the http response
	 * @return String
	 */
	public String getContentInString(){
		// The body is read once and cached; later calls return the same text.
		if (mString==null) {
			mString = CommonHelper.inputStream2String(getContentInInputStream());
		}
		return mString;
	}
	
	

}
