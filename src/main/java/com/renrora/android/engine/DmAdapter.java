package com.renrora.android.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrora.api.Renrora;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.User;

import java.util.ArrayList;

/**
 * Adapter for DM rows, used both for the conversation list and inside a single chat. A row click
 * opens DmsActivity only outside chat mode.
 */
public class DmAdapter extends ArrayAdapter<Dm> implements View.OnClickListener{
	
	/**
	 * Must be set with setInflater before the first getView on a new row, because inflation goes
	 * through it.
	 */
	private LayoutInflater mInflater = null; 

	private boolean blChatMode = false;
	/**
	 * Only the longer constructors set this. getView calls renrora.getCurrentUser() for every
	 * non-null item, so the three-argument constructor alone cannot render rows.
	 */
	private Renrora renrora;
	private RenroraActivity renroraActivity;
	
	protected Drawable iconUser;
	

	/**
	 * Contructeur de la classe DmAdapter
	 * @param context le contexte
	 * @param resourceId l'id du layout à utiliser pour rendre la vue de chaque élément
	 * @param items une ArrayList contenant les éléments qu'on donnera dans l'adapteur
	 */
	public DmAdapter(Context context, int resourceId, ArrayList<Dm> items) {
		super(context, resourceId, items);
		// Loaded once and reused as the avatar whenever a row has an empty avatar URL.
		iconUser = context.getResources().getDrawable(R.drawable.icon_user);
	}
	
	public DmAdapter(Context context, int resourceId, ArrayList<Dm> items, Renrora renrora, boolean chatMode) {
		this(context, resourceId, items);
		// On sait si on est sous la page MP d'un utilisateur ou sur la page Messages Privés
		this.blChatMode = chatMode;
		this.renrora = renrora;
	}
	
	public DmAdapter(Context context, int resourceId, ArrayList<Dm> items, Renrora renrora, boolean chatMode, RenroraActivity renroraActivity) {
		this(context, resourceId, items, renrora, chatMode);
		this.renroraActivity = renroraActivity;
	}
	
	public void setChatMode(boolean chatMode) {
		this.blChatMode = chatMode;
	}
	
	public void setInflater(LayoutInflater inflater) {
		this.mInflater = inflater;
	}
	
	/**
	 * Kept in the row's tag. Besides the views, it holds userId and user, which onClick reads to
	 * know which conversation to open.
	 */
	class DmViewHolder{
    	String userId;
    	User user;
    	
    	TextView tvUserLogin;
        TextView tvCreatedAt;
        TextView tvBody;

        ImageView ivAvatar;
        
        ImageView userConnected;
        
        Button btnDestroy;
	}
	
	/**
	 * Méthode qui va s'appliquer pour chaque élément de l'adapteur pour afficher sa vue
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DmViewHolder holder;
		
		
		
		// Only a freshly inflated row gets the click listener and a new holder. A recycled row
		// keeps both, and its holder fields are overwritten below.
		if(convertView==null){//si la vue n'est pas recyclée, on l'inflate
			convertView = mInflater.inflate(R.layout.dm_row, null);

			convertView.setClickable(true);
			convertView.setOnClickListener(this);

			holder = new DmViewHolder();
			
			holder.tvUserLogin = (TextView)convertView.findViewById(R.id.tvDmUserLogin);
			holder.tvCreatedAt = (TextView)convertView.findViewById(R.id.tvDmCreatedAt);
			holder.tvBody = (TextView)convertView.findViewById(R.id.tvDmBody);

			holder.ivAvatar = (ImageView)convertView.findViewById(R.id.ivDmAvatar);
			holder.btnDestroy = (Button)convertView.findViewById(R.id.btnDmDestroy);
			holder.userConnected = (ImageView)convertView.findViewById(R.id.ivDmRowUserConnected);
			
			convertView.setTag(holder);
		}else{
			holder = (DmViewHolder)convertView.getTag();
		}
		
		Dm dm = getItem(position);
		
		if (dm != null) {			
			User u = renrora.getCurrentUser();
			if (u != null) {
				// Par défaut, le proprio du DM est le user qui vient de Renrora.getUser + le user en Tag viendra de là aussi.
				String currentUserId = u.getId();
				
				String dmUserId = dm.getUserId();
				String dmUserLogin = dm.getUserLogin();
				String strBody = "";
				String dmUserAvatarMediumUrl = dm.getUserAvatarMediumUrl();
				
				// Si on affiche la liste des MP, alors le user sera le "From_user" ! càd la personne qui nous écrit
				if (!blChatMode) {
					// Sauf si on a répondu à cette personne in le tag correspond en fait à "to user".
					if (currentUserId.equals(dm.getUserId())) {
						// In list mode, when the current user wrote the message, the row shows the
						// recipient instead and prefixes the body with "Moi: ". The recipient's
						// avatar comes from the small URL field, not the medium one.
						dmUserId = dm.getToUserId();
						dmUserLogin = dm.getToUserLogin();
						strBody = "Moi: ";
						 dmUserAvatarMediumUrl = dm.getToUserAvatarSmallUrl();
					}
				}
				
				if (!blChatMode) {
					// Only list mode touches the delete button. In chat mode it keeps the
					// visibility from the layout.
					holder.btnDestroy.setVisibility(View.GONE);
				} 
				
				
				
				strBody += dm.getBody();
				holder.userId = dmUserId;
				// The embedded user is kept only when it is the person shown on the row. Otherwise
				// it is null, so a click passes just the id and the online marker is hidden.
				holder.user = (dm.getUser() != null && dmUserId.equals(dm.getUser().getId())) ? dm.getUser() : null;
				holder.tvUserLogin.setText(dmUserLogin);
				holder.tvCreatedAt.setText("il y a "+dm.getCreatedSince());
				holder.tvBody.setText(strBody);
				
				// DmsActivity.onBtnDmDestroyClicked reads the message to delete back from this
				// tag.
				holder.btnDestroy.setTag(dm);

				
				// The URL must not be null. An empty string means no avatar and falls back to
				// iconUser.
				if (!dmUserAvatarMediumUrl.equals("")) {
					holder.ivAvatar.setTag(dmUserAvatarMediumUrl);
					RenroraTabActivity.getImageLoader(getContext()).DisplayImage(dmUserAvatarMediumUrl, holder.ivAvatar);
					
				} else {
					holder.ivAvatar.setImageDrawable(iconUser);
				}

				if (holder.user != null) {
					if (holder.user.isConnected2RenroraAPI()) {
						holder.userConnected.setVisibility(View.VISIBLE);
					} else {
						holder.userConnected.setVisibility(View.GONE);
					}
					
				} else {
					Log.d("DEBUG", "user is null ?!?");
					holder.userConnected.setVisibility(View.GONE);
				}
			}
		}
		
		convertView.setLongClickable(true);
		
		return convertView;
	}

	
	@Override
	public void onClick(View v) {
		// v is a row whose tag is a DmViewHolder. The "user" extra is optional, while "user_id" is
		// always sent. DmsActivity.onCreate reads both.
		System.out.println("ONCLIK !!!");
		
		if (!blChatMode) {
			DmViewHolder dmHolder = (DmViewHolder) v.getTag();
			
			Intent i = new Intent(v.getContext(), DmsActivity.class);
	        Bundle b = new Bundle();
	        if (dmHolder.user != null) {
	        	i.putExtra("user", (Parcelable) dmHolder.user);
	        }
	        b.putString("user_id", dmHolder.userId);
	        i.putExtras(b);
	        v.getContext().startActivity(i);
	        
			// The DM dialog of the launching activity is closed after the chat screen starts.
			if (this.renroraActivity != null) {
				if (this.renroraActivity.dialogDms != null) {
					this.renroraActivity.dialogDms.cancel();
				}
			}
		}
		
	}

} // Fin du Adapter
