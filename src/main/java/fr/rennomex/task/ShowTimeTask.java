/*
 * Waits a fixed number of milliseconds off the UI thread, then dismisses the dialog if it is still
 * showing.
 */
package fr.rennomex.task;

import fr.rennomex.dialog.EGSDialog;

import java.lang.ref.SoftReference;
import java.util.Calendar;

public class ShowTimeTask implements IOTask {

	protected int millis;
	protected SoftReference<EGSDialog> dialog;

	public ShowTimeTask(EGSDialog dialog, int millis) {
		this.millis = millis;
		this.dialog = new SoftReference<EGSDialog>(dialog);
	}

	@Override
	public void doInBackground() {
		long time = Calendar.getInstance().getTimeInMillis() + millis;
		// Polls in 100 ms steps, so the wait can run up to one step past the deadline. An
		// interrupt is logged and the wait continues, and zero or negative millis returns at once.
		while (Calendar.getInstance().getTimeInMillis() < time) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPostExecute() {
		if (dialog != null && dialog.get() != null && dialog.get().getOwnerActivity() != null)
			if (dialog.get().isShowing()) {
				try {
					dialog.get().dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	@Override
	public void onCancel() {
	}
}
