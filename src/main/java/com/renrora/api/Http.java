/*
 * Builds and sends one HTTP request with Apache HttpClient, returning the raw HttpResponse or
 * null. A caller either stores method, URI, params and auth through the constructor or init and
 * then calls execute, or passes them straight to get or post. GET puts the params in the query
 * string, while POST sends them as a multipart body. Each request uses a new DefaultHttpClient,
 * and failures are printed rather than thrown.
 */
package com.renrora.api;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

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

public class Http {
	public static final String GET		= "GET";
	public static final String POST 	= "POST";
	public static final String PUT 		= "PUT";
	public static final String DELETE 	= "DELETE";

	/**
	 * Request state read by the no-argument execute and get; only init and the setters change it.
	 */
	private String mStrMethod;
	private String mStrUri;
	private Bundle mBdlParams;
	private Auth   mAuth;

	public Http(){
		
	}
	
	public Http(String methodS, String uriS, Bundle paramsBdl, Auth authA){
		this.init(methodS, uriS, paramsBdl, authA);
	}
	
	public void init(String methodS, String uriS, Bundle paramsBdl, Auth authA){
		this.setMethod(methodS);
		this.setUri(uriS);
		this.setParams(paramsBdl);
		this.setAuth(authA);
	}
	
	public HttpResponse execute(){
		return this.execute(this.getMethod(), this.getUri(), this.getParams(), this.getAuth());
	}
	
	/**
	 * Matches exact upper-case names; PUT, DELETE and any other method return null without
	 * sending, and a null method throws.
	 */
	public HttpResponse execute(String methodS, String uriS, Bundle paramsBdl, Auth authA){
		if(methodS.equals(Http.GET))		return this.get(uriS, paramsBdl, authA);
		else if(methodS.equals(Http.POST))	return this.post(uriS, paramsBdl, authA);
		else return null;
	}

	public String generateUri(String uriS, Bundle paramsBdl){
		if(paramsBdl != null){
			System.out.println("params: " + paramsBdl.toString());
			uriS = uriS + "?" + encodeUrl(paramsBdl);
		}
		return uriS;
	}
	
	public HttpResponse get(String uriS, Bundle paramsBdl, Auth authA){
		uriS = this.generateUri(uriS, paramsBdl);
		System.out.println("GET Uri : " + uriS);

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet();

		URI uri = null;
		// With no Auth, or one lacking a login or password, the request goes out without this
		// header.
		if(authA != null && authA.isValid()){
			getRequest.setHeader("Authorization", "Basic " + authA.getHttpBasicEncoding());
			}
		// A malformed URI returns null before any network call is made.
		try {
			uri = new URI(uriS);
			} 
		catch (URISyntaxException e){ 
			System.out.println(e.getMessage());
			e.printStackTrace(); 
			return null;
			}
		
		getRequest.setURI(uri);
		HttpResponse response = null;
		// A protocol or IO failure leaves response null, so callers must check for null.
		try {
			response = httpclient.execute(getRequest);
			} 
		catch (ClientProtocolException e){ 
			System.out.println(e.getMessage());
			e.printStackTrace(); 
			} 
		catch (IOException e){ 
			System.out.println(e.getMessage());
			e.printStackTrace(); 
			}
		return response;
		}
	
	public HttpResponse get(){
		return this.get(this.getUri(), this.getParams(), this.getAuth());
	}

	public HttpResponse post(String uriS, Bundle paramsBdl, Auth authA){
		// A null bundle is replaced by an empty one so the loop below runs and an empty multipart
		// body is sent.
		if(paramsBdl == null) paramsBdl = new Bundle();
		System.out.println("HTTP.post starting ");
		System.out.println("uri: " + uriS);
		System.out.println("params: " + paramsBdl.toString());
		if(authA != null) System.out.println("Auth: " + authA.toString());
		HttpResponse response = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uriS);
		
		if(authA != null && authA.isValid()){
			httpPost.setHeader("Authorization", "Basic " + authA.getHttpBasicEncoding());
			}
		
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// Params named image* or avatar* hold file paths and are sent as files
		for(String key : paramsBdl.keySet()){
			if(key.startsWith("image") || key.startsWith(Constant.AVATAR)){
				// The value is taken as a path on the device, e.g. image_1 set to a picture's file
				// path.
				File fImage = new File(paramsBdl.getString(key));
				multipartEntity.addPart(key, new FileBody(fImage));
			}else{
				try {
					String value = paramsBdl.getString(key);
					// Null values, which getString also returns for non-String entries, are
					// skipped rather than sent as empty parts.
					if(value != null)
					multipartEntity.addPart(key, new StringBody(value, "text/plain", Charset.forName("UTF-8")));
				} catch (IllegalCharsetNameException e) {
					e.printStackTrace();
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
			}
				
		}
		httpPost.setEntity(multipartEntity);
		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	    return response;
	}
	
	/**
	 * Encode a key-value bundle into a URL query string.
	 *
	 * @param parameters
	 * @return the encoded query, or an empty string when parameters is null
	 */
	
	public static String encodeUrl(Bundle parameters) {
    if (parameters == null) {
        return "";
    }
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String key : parameters.keySet()) {
	    if (first) first = false;
	    else sb.append("&");
	    // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
	    // into +, so q set to "a b" gives q=a+b; a null value throws, and pairs follow the
	    // bundle's keySet order.
	    sb.append(URLEncoder.encode(key) + "=" + 
	    		  URLEncoder.encode(parameters.getString(key)));
    }
    return sb.toString();
}
	/**
	 * Adds into the very bundle handed to setParams, since only its reference is stored, so the
	 * caller's bundle changes too; throws if no bundle was set.
	 */
	public void addParams(Bundle paramsBdl){
		this.mBdlParams.putAll(paramsBdl);
		}
	
	public String getMethod(){
		return this.mStrMethod;
		}
	
	public String getUri(){
		return this.mStrUri;
		}
	
	public Bundle getParams(){
		return this.mBdlParams;
		}
	
	public Auth getAuth(){
		return this.mAuth;
		}
	
	public void setMethod(String methodS){
		this.mStrMethod = methodS;
		}
	
	public void setUri(String uriS){
		this.mStrUri = uriS;
		}
	
	public void setParams(Bundle paramsBdl){
		this.mBdlParams = paramsBdl;
		}
	
	public void setAuth(Auth authA){
		this.mAuth = authA;
		}
	
}
