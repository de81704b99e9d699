// Stand-in for the Facebook SDK sample's com.facebook.android.BaseRequestListener: subclasses add onComplete(String, Object).
package com.facebook.android;

public abstract class BaseRequestListener {
}
