// Stand-in for the RennoMex "EGS" ad SDK's fr.rennomex.EGSInstance (its entry point): logs, and opens an
// interstitial dialog filled by the SDK's own DialogContentTask from the ad server stand-in (which has no ad).
package fr.rennomex;

import android.app.Activity;
import android.util.Log;

import fr.rennomex.dialog.EGSDialog;
import fr.rennomex.io.RennoMexWebServiceIO;
import fr.rennomex.task.DialogContentTask;
import fr.rennomex.task.EGSAsyncTask;

public class EGSInstance {

	private RennoMexWebServiceIO webservice = new RennoMexWebServiceIO();

	public static void log(String message) {
		Log.d("EGS", message);
	}

	public void startInterstitial(Activity activity, int pid, int sid, Double latitude, Double longitude) {
		EGSDialog dialog = new EGSDialog(activity, this);
		new EGSAsyncTask(activity).execute(new DialogContentTask(webservice, dialog, pid, sid, latitude,
				longitude, true));
	}
}
