/*
 * Fetches one content item for a pid and sid on a background thread, optionally with a location.
 * It then downloads the content into the app files directory and decodes a bitmap when the content
 * is JPEG or GIF. onPostExecute, which runs after doInBackground, hands the item and bitmap to the
 * view, or disables the view when nothing usable came back. The view and bitmap are held through
 * SoftReferences, so each step rechecks them and only logs when the view has been collected.
 */
package fr.rennomex.task;

import android.graphics.Bitmap;

import fr.rennomex.EGSInstance;
import fr.rennomex.io.RennoMexWebServiceIO;
import fr.rennomex.io.FileUtils;
import fr.rennomex.io.StringUtils;
import fr.rennomex.parse.EGSObject;
import fr.rennomex.view.EGSView;

import java.io.File;
import java.lang.ref.SoftReference;

public class ContentTask implements IOTask {

	protected RennoMexWebServiceIO webservice;
	protected SoftReference<EGSView> view;
	/**
	 * Set when the server returns an item with no content URL or with the description "NO PUB"; it
	 * makes onPostExecute disable the view.
	 */
	private boolean nopub = false;
	protected EGSObject egsobject;
	protected SoftReference<Bitmap> bitmap = null;
	protected int pid;
	protected int sid;
	protected Double latitude;
	protected Double longitude;

	public ContentTask(RennoMexWebServiceIO webservice, EGSView view, int pid, int sid) {
		super();
		this.webservice = webservice;
		this.view = new SoftReference<EGSView>(view);
		this.pid = pid;
		this.sid = sid;
	}

	public ContentTask(RennoMexWebServiceIO webservice, EGSView view, int pid, int sid,
			Double latitude, Double longitude) {
		this(webservice, view, pid, sid);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void doInBackground() {
		// Non-positive ids skip all work and leave egsobject null, so the view gets disabled.
		if (webservice != null && pid > 0 && sid > 0) {
			if (latitude != null && longitude != null)
				egsobject = webservice.getEGSObject(pid, sid, latitude, longitude);
			else
				egsobject = webservice.getEGSObject(pid, sid);

			if (egsobject != null && (egsobject.getContentURL() == null
					|| "NO PUB".equals(egsobject.getDescription()))) {
				nopub = true;
				EGSInstance.log("No pub at this time.");
			} else if (egsobject != null && webservice != null && view != null
					&& view.get() != null && view.get().getContext() != null) {

				String url = egsobject.getContentURL();
				// The local file name is derived from the URL through getHexaMD5.
				String filename = StringUtils.getHexaMD5(url);
				File file = new File(view.get().getContext().getFilesDir(), filename);
				String contenttype = webservice.getContentType(url, file);
				EGSInstance.log("file download content type " + contenttype + "  pid : " + pid + " sid : "
						+ sid);
				egsobject.setContentType(contenttype);
				egsobject.setFilePath(file.getAbsolutePath());
				treateBitmap();
			}
		}
	}

	/**
	 * Runs on the background thread at the end of doInBackground; any content type other than
	 * these two leaves bitmap null.
	 */
	public void treateBitmap() {
		if (egsobject != null && webservice != null && view != null && view.get() != null
				&& view.get().getContext() != null) {

			if (egsobject != null && egsobject.getContentType() != null
					&& (egsobject.getContentType().equals("image/jpeg") || egsobject
							.getContentType().equals("image/gif"))) {

				bitmap = new SoftReference<Bitmap>(FileUtils.optimizedBitmap(view.get()
						.getContext(), egsobject.getFilePath()));
			}
		}
	}

	@Override
	public void onPostExecute() {
		if (egsobject != null && view != null && view.get() != null && !nopub) {
			view.get().setEGSObject(egsobject, bitmap);
		} else {
			if (view != null && view.get() != null) {
				view.get().disable();
				EGSInstance.log("download fail, view disabled");
			} else {
				EGSInstance.log("view in memory erased");
			}
		}
	}

	@Override
	public void onCancel() {
	}

}
