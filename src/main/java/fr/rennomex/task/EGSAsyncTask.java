/*
 * Runs a batch of IOTasks in order on AsyncTask's worker thread, then calls onPostExecute on each
 * of them on the UI thread. If the AsyncTask was cancelled, it calls onCancel on each instead.
 */
package fr.rennomex.task;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.SoftReference;

public class EGSAsyncTask extends AsyncTask<IOTask, Void, IOTask[]> {

	protected SoftReference<? extends Context> context = null;

	public EGSAsyncTask(Context context) {
		this.context = new SoftReference<Context>(context);

	}

	@Override
	protected IOTask[] doInBackground(IOTask... iots) {
		if (iots != null && iots.length > 0) {
			for (IOTask iot : iots) {
				if (iot != null)
					iot.doInBackground();

				// mecanisme de l'annulation
				if (isCancelled()) {
					return iots;
				}
			}

			return iots;
		} else {
			return iots;
		}
	}

	@Override
	protected void onPostExecute(IOTask[] iots) {
		if (iots != null && iots.length > 0) {

			for (IOTask iot : iots) {
				if (iot != null)
					iot.onPostExecute();
			}

		}
	}

	/*
	 * ATTENTION !!!! onPostExecute is never call when task is cancel !!!!
	 */
	@Override
	protected void onCancelled(IOTask[] iots) {
		// Called for every task in the batch, including tasks that never started.
		for (IOTask io : iots) {
			if (io != null && io instanceof IOTask)
				io.onCancel();
		}
	}

}
