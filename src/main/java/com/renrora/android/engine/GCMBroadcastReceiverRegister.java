/*
 * Links the GCM library's receiver to this app's intent service by returning that service's fully
 * qualified class name.
 */
package com.renrora.android.engine;

import android.content.Context;

public class GCMBroadcastReceiverRegister extends com.google.android.gcm.GCMBroadcastReceiver
{
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		return "com.renrora.android.engine.GCMIntentService";
	}
}
