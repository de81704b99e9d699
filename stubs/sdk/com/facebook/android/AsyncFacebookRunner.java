// Stand-in for the Facebook Android SDK's com.facebook.android.AsyncFacebookRunner: the app only declares a field of this type.
package com.facebook.android;

public class AsyncFacebookRunner {
}
