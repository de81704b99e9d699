package com.dalbefen.common.ws;

import android.os.Bundle;

/**
 * HttpTask calls these on the UI thread; onFailure may receive two nulls when no response arrived.
 */
public interface OnHttpResponseListener  {

	/**
	 * To perform an action called upon success
	 * @param hrh response handler
	 * @param p parameter 
	 */
	void onSuccess(HttpResponseHandler hrh, Bundle p);
	
	/**
	 * To perform an action called upon failure
	 * @param hrh response handler
	 * @param p parameter 
	 */
	void onFailure(HttpResponseHandler hrh, Bundle p);
	
}
