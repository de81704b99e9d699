/*
 * Thin layer over LorsalorAdMob that builds the banner at construction and null-checks it before
 * exposing the view, the listener hook and destroy.
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class LorsalorAdMobWrapper {
	
	LorsalorAdMob admob;

	public LorsalorAdMobWrapper(Activity a, String IDAd, FrameLayout container) {
		admob = new LorsalorAdMob(a, IDAd, container);
	}
	
	/**
	 * Returns the AdView itself, or null when no banner exists.
	 */
	public View getView() {
		if (admob != null && admob.adMobView != null) {
			return admob.adMobView;
		} else {
			return null;
		}
	}
	
	public void setAdListener(LorsalorAdMobListener listener) {
		if (admob != null) {
			admob.setAdListener(listener);
		}
	}

	public void destroy() {
		if (admob != null) {
			admob.destroy();
		}
	}
}
