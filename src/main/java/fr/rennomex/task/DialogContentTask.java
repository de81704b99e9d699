/*
 * Variant of ContentTask that fills a dialog's EGSView and sizes the downloaded image with
 * FileUtils.resizeBitmap instead. After the item is set on the view, an auto task checks that the
 * view is visible and the owner activity has focus. If so, it shows the dialog and queues a
 * ShowTimeTask on a new EGSAsyncTask to dismiss it after the item's time.
 */
package fr.rennomex.task;

import android.graphics.Bitmap;
import android.view.View;

import fr.rennomex.EGSInstance;
import fr.rennomex.dialog.EGSDialog;
import fr.rennomex.io.RennoMexWebServiceIO;
import fr.rennomex.io.FileUtils;

import java.io.File;
import java.lang.ref.SoftReference;

public class DialogContentTask extends ContentTask {

	/**
	 * Hides the parent's bitmap field; the treateBitmap and onPostExecute of this class use only
	 * this one.
	 */
	protected SoftReference<Bitmap> bitmap;
	protected EGSDialog dialog;
	protected boolean auto = false;

	public DialogContentTask(RennoMexWebServiceIO webservice, EGSDialog dialog, int pid, int sid,
			boolean auto) {
		super(webservice, dialog.getEGSView(), pid, sid);
		this.dialog = dialog;
		this.auto = auto;
	}

	public DialogContentTask(RennoMexWebServiceIO webservice, EGSDialog dialog, int pid, int sid) {
		this(webservice, dialog, pid, sid, false);
	}

	public DialogContentTask(RennoMexWebServiceIO webservice, EGSDialog dialog, int pid, int sid,
			Double latitude, Double longitude) {
		// Coordinates are assigned after delegation because the delegated constructor calls the
		// four-argument parent constructor, which takes no location.
		this(webservice, dialog, pid, sid, false);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public DialogContentTask(RennoMexWebServiceIO webservice, EGSDialog dialog, int pid, int sid,
			Double latitude, Double longitude, boolean auto) {
		this(webservice, dialog, pid, sid, auto);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void treateBitmap() {
		if (egsobject != null && webservice != null && view != null && view.get() != null
				&& view.get().getContext() != null) {

			if (egsobject != null && egsobject.getContentType() != null
					&& (egsobject.getContentType().equals("image/jpeg") || egsobject
							.getContentType().equals("image/gif"))) {

				bitmap = new SoftReference<Bitmap>(FileUtils.resizeBitmap(view.get().getContext(),
						new File((egsobject.getFilePath()))));
			}
		}
	}

	@Override
	public void onPostExecute() {
		// Unlike ContentTask, this path does not disable the view when the item is missing; it
		// only logs.
		if (egsobject != null && view != null && view.get() != null) {
			view.get().setEGSObjectDialog(egsobject, bitmap);

			if (auto && view != null && view.get() != null
					&& view.get().getVisibility() == View.VISIBLE
					&& view.get().getEGSObject() != null && dialog != null
					&& dialog.getContext() != null && dialog.getOwnerActivity() != null
					&& dialog.getOwnerActivity().hasWindowFocus()) {
				try {
					// A failure to show is ignored, and the dismiss timer still starts.
					dialog.show();
				} catch (Exception e) {

				}
				float time = view.get().getEGSObject().getTime();
				// Converts seconds to truncated milliseconds, so 2.5 gives 2500 and 0.0015 gives
				// 1.
				ShowTimeTask task = new ShowTimeTask(dialog, (int) (time * 1000));
				new EGSAsyncTask(dialog.getContext()).execute(task);

			} else {
				EGSInstance.log("activity finish , dialog disabled");
			}
		} else {
			if (view != null && view.get() != null) {
				EGSInstance.log("download fail, view disabled");
			} else {
				EGSInstance.log("view in memory erased");
			}
		}
	}
}
