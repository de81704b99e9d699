package com.dalbefen.common.ws;

import android.os.AsyncTask;
import android.os.Bundle;

import org.apache.http.HttpStatus;

/**
 * Task performed in background a with http request 
 *
 */
public class HttpTask extends AsyncTask<Object, Void, Object[]> {


	private OnHttpResponseListener responder;
	private Http httpRequest;
	private Bundle bundle;
	
	/**
	 * Constructor with Responder
	 * @param responder listener notified of the result
	 */
	public HttpTask(OnHttpResponseListener responder) {		
		this.responder = responder;
	}

	/**
	 * To perform a background operation asynchronously
	 * @return Object array composed with and object returned by response and another object just copied
	 */
	@Override
	protected Object[] doInBackground(Object... params) {
		
		// Expects execute(http, bundle); the bundle is passed back unchanged to the listener, and
		// fewer than two arguments throw.
		httpRequest = (Http) params[0];
		bundle = (Bundle) params[1];
		HttpResponseHandler hrh=null;
		
		if (httpRequest!=null) {
			hrh = httpRequest.execute();
		} 
		else {
			System.out.println("HttpTask.doInBackground : httpRequest is null !");
		}

		return new Object[] {hrh,bundle};
	}

	/**
	 * To perform a computation on the UI thread after the background computation finishes.
	 * The result of the background computation is passed to this method.
	 */
	@Override
	protected void onPostExecute(Object[] result) {
		
		HttpResponseHandler requestResult = (HttpResponseHandler)result[0];
		Bundle copy = (Bundle) result[1];
		
		if (requestResult != null) {
			// Only 4xx and 5xx go to onFailure; every other status, including 0 for a missing
			// status line, goes to onSuccess.
			if (requestResult.getStatus() >= HttpStatus.SC_BAD_REQUEST) { // >= 400
				responder.onFailure(requestResult,copy);
			}
			else {
				responder.onSuccess(requestResult,copy);
			}
		}
		else {
			// When no response arrived, both arguments are null, including the caller's bundle.
			responder.onFailure(null,null);
		}
	}
}
