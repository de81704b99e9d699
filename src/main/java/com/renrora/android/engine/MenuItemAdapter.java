/*
 * Binds Field entries to menu_item rows for a list, reusing inflated rows through a
 * FieldViewHolder kept in the view tag. A Field with id 0 is shown with only the second label. Any
 * other Field shows its icon and label, plus its code as a sub-label when the code is non-empty.
 * setInflater must be called before the first getView, because new rows are inflated with that
 * inflater.
 */
package com.renrora.android.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<Field> {

	private LayoutInflater mInflater;

	public MenuItemAdapter(Context context, int textViewResourceId, ArrayList<Field> items){
		super(context, textViewResourceId, items);
	}

	public void setInflater(LayoutInflater inflater){
		mInflater = inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FieldViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.menu_item, null);
			holder=new FieldViewHolder();
			holder.ivIcon = (ImageView)v.findViewById(R.id.ivMenuItemIcon);
			holder.tvLabel = (TextView)v.findViewById(R.id.tvMenuItemLabel);
			holder.tvLabel2 = (TextView)v.findViewById(R.id.tvMenuItemLabel2);
			holder.tvSubLabel = (TextView)v.findViewById(R.id.tvMenuItemSubLabel);

			v.setTag(holder);
		}
		else
		{
			holder=(FieldViewHolder)v.getTag();
		}

		Field field = getItem(position);
		if (field != null) {

			// Every visibility is set in both branches because a recycled row may last have shown
			// the other kind of field.
			if(field.id==0){
				holder.tvLabel.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
				holder.tvLabel2.setText(field.label);
				holder.tvLabel2.setVisibility(View.VISIBLE);
				holder.tvSubLabel.setVisibility(View.GONE);
				holder.id = field.id;
			}else{

				if(field.icon!=0){
					holder.ivIcon.setImageDrawable(getContext().getResources().getDrawable(field.icon));
				}else{
					// Clears the icon left on a recycled row when this field has none.
					holder.ivIcon.setImageDrawable(null);
				}

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.tvLabel.getLayoutParams();

				// With no code, passing 0 removes the label's ALIGN_PARENT_TOP rule. With a code,
				// the label is aligned to the parent's top and the sub-label is shown.
				if(field.code==null || field.code.length()==0){
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					holder.tvSubLabel.setVisibility(View.GONE);
				}else{
					holder.tvSubLabel.setText(field.code);
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
					holder.tvSubLabel.setVisibility(View.VISIBLE);
				}

				// The params are set again so the changed rule takes effect on a view that may
				// already be laid out.
				holder.tvLabel.setLayoutParams(lp);
				holder.tvLabel.setText(field.label);
				holder.id = field.id;
				holder.tvLabel.setVisibility(View.VISIBLE);
				holder.tvLabel2.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}
}
