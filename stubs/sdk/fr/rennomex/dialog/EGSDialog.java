// Stand-in for the RennoMex "EGS" ad SDK's fr.rennomex.dialog.EGSDialog: a Dialog holding one EGSView.
package fr.rennomex.dialog;

import android.app.Activity;
import android.app.Dialog;

import fr.rennomex.EGSInstance;
import fr.rennomex.view.EGSView;

public class EGSDialog extends Dialog {

	private EGSView view;

	public EGSDialog(Activity activity, EGSInstance instance) {
		super(activity);
		setOwnerActivity(activity);
		view = new EGSView(activity, instance, null);
		setContentView(view);
	}

	public EGSView getEGSView() {
		return view;
	}
}
