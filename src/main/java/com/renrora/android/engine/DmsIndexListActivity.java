package com.renrora.android.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dalbefen.common.CommonActivityHelper;
import com.dalbefen.common.CommonHelper;
import com.renrora.android.utils.RenroraSession;
import com.renrora.api.RenroraResponse;

/**
 * Conversation list screen. It closes itself when there are no DMs.
 */
public class DmsIndexListActivity extends RenroraListActivity{
	public static final String TAG = "DmsIndexListActivity";

	protected Bundle params;
	
	protected int currentPageDms=1;
	protected String host="";
	protected String resource="";
	protected String message="";

	public DmsIndexListActivity() {
		iMainLayout = R.layout.dms_index;
		mIntDmsList = R.id.lvDmsIndex;
		
		blDmsIndex = true;
	}
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String message = "Vos <b>Messages Privés</b>";
        vMessageBar.setVisibility(View.VISIBLE);
        tvMessageBar.setText(Html.fromHtml(message));
        
        // Loads the session's DMs, possibly from cache. The refresh button forces a server fetch
        // with loadDms(true).
        RenroraSession.getInstance().loadDms();

        Button btnRefresh = (Button) vRefresh.findViewById(R.id.btnMBRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				// On va chercher la première page des dms (forcer à true pour aller chercher les dms sur 
				// le serveur et non pas en cache)
				RenroraSession.getInstance().loadDms(true);
				if (dmAdapter != null) {
					dmAdapter.notifyDataSetChanged();		
				}
			}
		});
        
        // Bidouille pour afficher la vue et le message liés FragementList !
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loading view is added next to the list and set as its empty view, so it shows while
        // the list has no items.
        View loading = li.inflate(R.layout.loading, null, false); //load your view

        //add the content view to the fragment_list
        ((ViewGroup)dmsListView.getParent()).addView(loading); 

        //set empty view in listview
        dmsListView.setEmptyView(loading);
        //fin de la bidouille
        
        if (!RenroraSession.getInstance().mBlDmsLoading && RenroraSession.getInstance().mDms.size() == 0) {
            processZeroDms();
        }
        
        titlebarSetAndDisplayDmsCpt(0);
        
        try {
        	// Records when DMs were last checked. A storage failure is only logged and does not
        	// block the screen.
        	CommonActivityHelper.setSessionParam(this, "dms_last_checked_at", String.valueOf(CommonHelper.time()));
			CommonActivityHelper.storeSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	// onCreate -> onStart -> onRestoreInstanceState -> onResume
	// Quand on retour sur l'application (sans activity Intermédiaire) et que l'activité est dans une activity Group !
	// onPause -> onStop -> onStart -> onResume
	
	@Override
	public void onStart() {
		super.onStart();
       
		// !!! IMPORTANT
		// Le onStart est appellé quand on arrive sur la liste des notices (dialog et DM) mais aussi quand on appuie sur
		// retour du détail d'une notice
		// Du coup, on perd la case bleue de la bar des compteurs !
		
		titlebarSetAndDisplayDmsCpt(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		debug("DmsIndexListActivity.onResume");
		// Registered in onResume and unregistered in onPause, so updates arrive only while
		// visible.
		registerReceiver(mHandleDataUpdatedReceiver, new IntentFilter(ActivityHelper.UPDATE_LIST));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This may run after onPause already unregistered. The resulting IllegalArgumentException
		// is caught in unregisterReceiver.
		unregisterReceiver();
	}
	
	@Override
	public void onBtnServicesClicked(View v) {
		finish();
	}
	
	@Override
	public void onBtnLoadMoreClicked(View b){
		// The page number is raised before the request that uses it.
		currentPageDms++;
		
		taskDmsIndex();
	}
	
	public void unregisterReceiver() {
		if (mHandleDataUpdatedReceiver != null) {
			try {
				unregisterReceiver(mHandleDataUpdatedReceiver);
			} catch (IllegalArgumentException e) {
				debug(e.getMessage());
			}
		}
	}
	
	protected final BroadcastReceiver mHandleDataUpdatedReceiver = new BroadcastReceiver() {
		   @Override
		   public void onReceive(Context context, Intent intent) {	
			debug("DmsIndexListactivity.mHandleDataUpdatedReceiver.onReceive");
			Bundle b = intent.getExtras();
			
			debug(""+(b == null));
			if (b != null) {
				String updated_type = b.getString("updated_type");
				
				// getInt returns 0 when the extra is missing, so a "dms" update without a count
				// closes the screen.
				int cpt = b.getInt("updated_type_cpt");
				if (updated_type != null) {
					if (updated_type.equals("dms")) {
						debug("onReceive.dms");
						if (cpt > 0) {
							if (dmAdapter != null) {
								dmAdapter.notifyDataSetChanged();
							}
						} else {
							processZeroDms();
						}
					} else {
						debug("onReceive.notice "+cpt);
					}
				} 
				
			}

		}
	};
	public void processZeroDms() {
		Toast.makeText(this, "Vous n'avez pas de messages privés", Toast.LENGTH_SHORT).show();
		
		finish();
	}
	
	/***************************************
	 ** Action
	 ***************************************/
	
	@Override
	public void postExecuteDmsIndex(RenroraResponse response) {
		super.postExecuteDmsIndex(response);
		
		Log.d(TAG, "postExecuteDmsIndex");
	}
}
