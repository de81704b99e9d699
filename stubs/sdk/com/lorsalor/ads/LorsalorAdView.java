// Stand-in for the Lorsalor ad SDK's com.lorsalor.ads.LorsalorAdView: a View that stays blank, takes no room
// (it has no ad) and reports onAdError(ERR_NO_AD_FOUND) to its listener; display() of an interstitial shows nothing.
package com.lorsalor.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class LorsalorAdView extends View {

	public static final int ERR_NO_AD_FOUND = 3;

	private LorsalorAdListener listener;

	public LorsalorAdView(Context context, String slotId) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdError(LorsalorAdView.this, ERR_NO_AD_FOUND);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdListener(LorsalorAdListener listener) {
		this.listener = listener;
	}

	public void display() {
		Log.d("LorsalorAdView", "display: no ad");
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		listener = null;
	}
}
