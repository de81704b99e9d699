package com.dalbefen.common.ws;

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

/** allow to do HTTP transaction with REST Web service (like GET, POST)
 *
 */
public class Http {
	
	/**
	 * execute only dispatches GET and POST; PUT and DELETE make it return null.
	 */
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";
	
	private String mStrMethod; // GET, POST, ...
	private String mStrUri; // Web Service Uri
	private Bundle mBdlParams; // request parameters
	private Auth mAuth; // authentication parameters
	
	
	public Http() {
		
	}
	
	/**
	 * Constructor with http request parameters
	 * @param method GET, POST, PUT or DELETE
	 * @param uri 
	 * @param params
	 * @param auth
	 */
	public Http(String method, String uri, Bundle params, Auth auth) {
		init(method, uri, params, auth);
	}
	
	/**
	 * Initialize http request parameters
	 * @param method GET, POST, PUT or DELETE
	 * @param uri 
	 * @param params
	 * @param auth
	 */
	public void init(String method, String uri, Bundle params, Auth auth) {
		setMethod(method);
		setUri(uri);
		setParams(params);
		setAuth(auth);
	}
	
	/**
	 * Execute http request according to initial parameters
	 * @return HttpResponseHandler object
	 */
	public HttpResponseHandler execute() {
		// Uses the values from init or the setters; a null method throws NullPointerException in
		// the overload.
		return execute(getMethod(),getUri(),getParams(),getAuth());
	}
	
	/**
	 * Execute http request according to parameters; only GET and POST are handled
	 * @param method GET, POST, PUT or DELETE
	 * @param strUri 
	 * @param params
	 * @param auth
	 * @return HttpResponseHandler object, or null for other methods
	 */
	public HttpResponseHandler execute(String method, String strUri, Bundle params, Auth auth) {
		HttpResponseHandler hrh = null;
		
		if (method.equals(GET)) {
			hrh = get(strUri, params, auth);
		}
		else if (method.equals(POST)) {
			hrh = post(strUri, params, auth);
		}
			
		return hrh;	
	}
	
	/** generate Uri with parameters
	 * 
	 * @param strUri
	 * @param params
	 * @return Uri with encoded parameters appended
	 */
	public String generateUri(String strUri, Bundle params) {
		// A null bundle leaves the Uri unchanged; an empty bundle still appends a trailing "?" or
		// "&".
		if (params!=null) {
			System.out.println("params: "+params.toString());
			
			// Joins with "&" when a query already exists, e.g. "a?x=1" plus {y:"2"} gives
			// "a?x=1&y=2".
			if (strUri.indexOf("?")==-1) {
				strUri 	+= "?";
			} else {
				strUri 	+= "&";
			}
			strUri 	+= encodeUrl(params);
		}
		return strUri;
	}
	
	/**
	 * Perform HTTP GET command
	 * @param strUri 
	 * @param params
	 * @param auth
	 * @return HttpResponseHandler
	 */
	public HttpResponseHandler get(String strUri, Bundle params, Auth auth) {
		
		strUri = generateUri(strUri, params);
		
		System.out.println("GET Uri : "+strUri);
		HttpClient client = new DefaultHttpClient();
		HttpGet get;
		get = new HttpGet();

		URI uri = null;
		
		// Credentials are sent only when both login and password are non-empty.
		if (auth!=null && auth.isValid()) {
			get.setHeader("Authorization","Basic "+auth.getHttpBasicEncoding());
		}
		
		// A malformed Uri returns null, the same result as a network failure, so callers cannot
		// tell the two apart.
		try {
			uri = new URI(strUri);
		} catch (URISyntaxException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			return null;
		}
		
		get.setURI(uri);
				
		HttpResponse response = null;
		try {
			response = client.execute(get);
		} catch (ClientProtocolException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		
		// Null means no response arrived; any HTTP status, including error codes, still yields a
		// handler.
		return response==null ? null : new HttpResponseHandler(response);
	}
	
	/**
	 * Perform HTTP GET command  according to Http initialization
	 * @return HttpResponseHandler
	 */
	public HttpResponseHandler get() {
		return get(getUri(), getParams(), getAuth());
	}
	
	/** Perform HTTP POST command
	 * Keys starting with "raw" are sent as files, the others as text.
	 * 
	 * @param strUri
	 * @param params
	 * @param auth
	 * @return HttpResponseHandler
	 */
	public HttpResponseHandler post(String strUri, Bundle params, Auth auth) {
		// A null bundle becomes empty, so a multipart body is still built and sent.
		if (params==null) {
			params = new Bundle();
		}
		System.out.println("HTTP.post starting ");
		System.out.println("uri: "+strUri);
		System.out.println("params: "+params.toString());
		if (auth!=null) {
			System.out.println("Auth: "+auth.toString());
		}
		HttpResponse response = null;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(strUri);
		
		if (auth!=null && auth.isValid()) {
			post.setHeader("Authorization","Basic "+auth.getHttpBasicEncoding());
		}
		  
		MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		for (String key : params.keySet()) {
			
			// For "raw" keys the value must be a file path; the file is read only when the request
			// is sent.
			if (key.startsWith("raw")) {
				File fImage = new File(params.getString(key));
				System.out.println("fImage "+fImage.length());
				multipart.addPart(key, new FileBody(fImage));
			} else {
				try {
					String k = params.getString(key);
					// Text keys whose value is null or not a String are left out, because
					// getString returns null for them.
					if (k!=null) {
						multipart.addPart(key, new StringBody(params.getString(key),"text/plain",Charset.forName("UTF-8")));
					}
				} catch (IllegalCharsetNameException e) {
					e.printStackTrace();
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		System.out.println("multipart"+multipart);
		System.out.println("multipart"+multipart.getContentEncoding());
		post.setEntity(multipart);

		try {
			// Failures are only printed; response stays null and post returns null.
			response = client.execute(post);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response==null ? null : new HttpResponseHandler(response);
	}
	
	/**
	 * Encode parameters to URL
	 * @param parameters parameters to encode
	 * @return String : parameters encoded to URL
	 */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            // Every value must be a String. Keys and values are form-encoded, e.g. {q:"a b"} gives
            // "q=a+b".
            sb.append(URLEncoder.encode(key) + "=" +
                    URLEncoder.encode(parameters.getString(key)));
        }
        return sb.toString();
    }
    
    /**
     * Add parameters into the existing request parameters
     * @param params parameters to add
     */
    public void addParams (Bundle params) {
    	// setParams or init must have set a non-null bundle first; keys already present are
    	// overwritten.
    	mBdlParams.putAll(params);
    }
    
    public String getMethod() {
    	return mStrMethod;
    }
    
    public String getUri() {
    	return mStrUri;
    }
    
    public Bundle getParams() {
    	return mBdlParams;
    }
    
    public Auth getAuth() {
    	return mAuth;
    }
    
    public void setMethod (String method) {
    	mStrMethod = method;
    }
    
    public void setUri (String uri) {
    	mStrUri = uri;
    }
    
    public void setParams (Bundle params) {
    	mBdlParams = params;
    }
    
    public void setAuth (Auth auth) {
    	mAuth = auth;
    }
    
}
