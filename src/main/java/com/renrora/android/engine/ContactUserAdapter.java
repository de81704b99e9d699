/*
 * Shows contacts as rows with a name, the contact's emails joined by commas, and a toggle showing
 * whether the contact is marked for invitation. getView reuses rows through ContactUserViewHolder,
 * sets the toggle from ContactUser.toInvite, styles the toggle and tags it with the row index.
 * setInflater must be called before the list asks for its first row.
 */
package com.renrora.android.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class ContactUserAdapter extends ArrayAdapter<ContactUser> implements View.OnClickListener {
	private static String TAG = "ContactUserAdapter";
	private LayoutInflater mInflater;
	
	public ContactUserAdapter(Context context, int textViewResourceId, ArrayList<ContactUser> objects) {
		super(context, textViewResourceId, objects);
	}
	public void setInflater(LayoutInflater _inflater) {
		this.mInflater = _inflater;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactUserViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_user_row, null);
			holder = new ContactUserViewHolder();
			holder.btn = (ToggleButton) convertView.findViewById(R.id.tbtnContactUserRow); 
			holder.btn.setChecked(false);
			
			holder.tvDisplayName = (TextView) convertView.findViewById(R.id.tvContactUserRowDisplayName);
			holder.tvInfos = (TextView) convertView.findViewById(R.id.tvContactUserRowInfos);
			holder.position = -1;
			convertView.setTag(holder);
			
		} else {
			holder = (ContactUserViewHolder) convertView.getTag();
		}
		// Cleared before the null check so a reused row never keeps the previous contact's state
		// when the item is null.
		holder.btn.setChecked(false);
		
		ContactUser user = getItem(position);
		if (user != null) {

			holder.tvDisplayName.setText(user.displayName);
			holder.btn.setChecked(user.toInvite);
			// The style follows the checked state, so it must run after setChecked.
			setButtonStyle(holder.btn);
			String s = user.getEmailsString();
			// drop the trailing comma
			if (s != null && s.length()>0 && s.length() > 1)
				s = s.substring(0, s.length() - 1);
		
			
			holder.tvInfos.setText(s);
			// Records the adapter position on the toggle so the button can be mapped back to
			// getItem.
			holder.btn.setTag(new Integer(position));
		}
		return convertView;
	}
	/**
	 * Both branches set the background, text colour and shadow, so a reused button never keeps its
	 * previous styling.
	 */
	public void setButtonStyle(ToggleButton b){
		if (b.isChecked()) {
			b.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_green_44));
			b.setTextColor(getContext().getResources().getColor(R.color.white));
			b.setShadowLayer(1, 0, 1, getContext().getResources().getColor(R.color.black));
		}
		else {
			b.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_titlebar_submenu));
			b.setTextColor(getContext().getResources().getColor(R.color.black));
			b.setShadowLayer(0, 0, 0, getContext().getResources().getColor(R.color.white));
		}
	}
	class ContactUserViewHolder {
		ToggleButton btn;
		TextView tvDisplayName;
		TextView tvInfos;
		int position;
	}


	@Override
	public void onClick(View v) {
	}


}
