package com.renrora.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dalbefen.common.CommonSessionHash;
import com.renrora.android.engine.ActivityHelper;
import com.renrora.android.engine.RenroraActivity;
import com.renrora.api.Constant;
import com.renrora.api.Http;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.Notice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Private messages and notices of the logged user, shared by every screen: the lists are loaded
 * once in the background and refreshed on demand, then the title-bar counters of the last screen built
 * are shown again and UPDATE_LIST is broadcast.
 */
public class RenroraSession {

	public static final String TAG = "RenroraSession";
	private static RenroraSession sInstance = null;

	public ArrayList<Dm> mDms = new ArrayList<Dm>();
	public ArrayList<Notice> mNotices = new ArrayList<Notice>();
	public boolean mBlDmsLoading = false;
	public boolean mBlNoticesLoading = false;
	public boolean mBlDmsSync = false;
	public boolean mBlNoticesSync = false;
	public boolean mBlShowDialogDmsOnResume = false;
	public int mIDmsUnreadCount = 0;
	public int mINoticesUnreadCount = 0;

	protected Renrora mRenrora;
	protected Context mContext;
	protected RenroraActivity mActivity;
	protected boolean mBlMashup;

	public static RenroraSession getInstance() {
		if (sInstance == null) {
			sInstance = new RenroraSession();
		}
		return sInstance;
	}

	/**
	 * Must run before any load; the activity given here is the one whose title bar is updated when
	 * a load ends.
	 */
	public RenroraSession build(Renrora renrora, RenroraActivity activity) {
		mRenrora = renrora;
		mActivity = activity;
		mContext = activity.getApplicationContext();
		mBlMashup = ActivityHelper.isMashup(activity);
		CommonSessionHash.init(mContext);
		return this;
	}

	public void loadDms() {
		loadDms(false);
	}

	public void loadDms(boolean force) {
		// Skipped while a load is running, once synced unless forced, and when no user is logged
		// in.
		if (mBlDmsLoading || (mBlDmsSync && !force) || !mRenrora.isSessionValid()) return;

		mBlDmsLoading = true;
		Http http = new Http("GET", "http://www.social-network.example/api/dms.xml", new Bundle(), mRenrora.getCurrentUser().getAuth());
		new LoadTask("dms").execute(http);
	}

	public void loadNotices() {
		loadNotices(false);
	}

	public void loadNotices(boolean force) {
		if (mBlNoticesLoading || (mBlNoticesSync && !force) || !mRenrora.isSessionValid()) return;

		mBlNoticesLoading = true;
		Bundle params = new Bundle();
		params.putString("per_page", "40");
		// In mashup mode notices come from the main host, otherwise from the current service's
		// host.
		Http http = new Http("GET", "http://" + (mBlMashup ? "www.social-network.example" : mRenrora.getCurrentService().getHost()) + "/api/notices.xml",
				params, mRenrora.getCurrentUser().getAuth());
		new LoadTask("notices").execute(http);
	}

	/** Received private messages newer than the last look at them */
	public void computeUnreadDms() {
		int cpt = 0;
		for (Dm dm : mDms) {
			// Only messages sent to the logged user count, not those sent by them.
			if (mRenrora.isOwner(dm.getToUserId()) && isUnread(dm.getCreatedAt(), "dms_last_checked_at")) cpt++;
		}
		mIDmsUnreadCount = cpt;
	}

	/** Notices newer than the last look at them */
	public void computeUnreadNotices() {
		int cpt = 0;
		for (Notice notice : mNotices) {
			if (isUnread(notice.getCreatedAt(), "notices_last_checked_at")) cpt++;
		}
		mINoticesUnreadCount = cpt;
	}

	protected boolean isUnread(String createdAt, String lastCheckedParam) {
		CommonSessionHash session = CommonSessionHash.getInstance();
		// The session is reloaded on each call, so once per message or notice.
		session.load();
		String lastChecked = session.mParams.get(lastCheckedParam);
		// With no last check stored, every item counts as unread.
		if (lastChecked == null) return true;

		try {
			// Both sides are seconds since the epoch; a date equal to the last check counts as
			// unread, an unparseable one as read.
			long createdAtTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ").parse(createdAt).getTime() / 1000;
			return createdAtTime >= Long.parseLong(lastChecked);
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * The sync flags are reset so the next load fetches again instead of being skipped.
	 */
	public void clear() {
		mDms.clear();
		mNotices.clear();
		mBlDmsSync = false;
		mBlNoticesSync = false;
		mBlShowDialogDmsOnResume = false;
		mIDmsUnreadCount = 0;
		mINoticesUnreadCount = 0;
	}

	protected class LoadTask extends AsyncTask<Http, Void, RenroraResponse> {
		protected String mType;

		public LoadTask(String type) {
			mType = type;
		}

		@Override
		protected RenroraResponse doInBackground(Http... https) {
			HttpResponse httpResponse = https[0].execute();
			if (httpResponse == null) return null;
			RenroraResponse response = new RenroraResponse(httpResponse);
			response.parse();
			return response;
		}

		@Override
		protected void onPostExecute(RenroraResponse response) {
			int cpt;
			if (mType.equals("dms")) {
				// On a failed request the previous list is kept and sync stays false, so the next
				// load retries; the loading flag is cleared either way.
				if (response != null) {
					mDms.clear();
					mDms.addAll(response.getDms());
					mBlDmsSync = true;
				}
				mBlDmsLoading = false;
				computeUnreadDms();
				mActivity.titlebarDisplayDmsCpt();
				cpt = mDms.size();
			}
			else {
				if (response != null) {
					mNotices.clear();
					mNotices.addAll(response.getNotices());
					mBlNoticesSync = true;
				}
				mBlNoticesLoading = false;
				computeUnreadNotices();
				mActivity.titlebarDisplayNoticesCpt();
				cpt = mNotices.size();
			}
			Log.d(TAG, mType + " loaded: " + cpt);

			// Sent after failures too, with the size of the list kept.
			Intent intent = new Intent(ActivityHelper.UPDATE_LIST);
			intent.putExtra(Constant.UPDATED_TYPE, mType);
			intent.putExtra(Constant.UPDATED_TYPE_CPT, cpt);
			mContext.sendBroadcast(intent);
		}
	}
}
