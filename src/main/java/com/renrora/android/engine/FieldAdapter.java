/*
 * Feeds a list of Field objects to a list view, showing each field's label and value in a
 * field_row layout. setInflater must be called before the list first draws, because getView
 * inflates new rows with mInflater.
 */
package com.renrora.android.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FieldAdapter extends ArrayAdapter<Field> {

	private LayoutInflater mInflater;

	public FieldAdapter(Context context, int textViewResourceId, ArrayList<Field> objects) {
		super(context, textViewResourceId, objects);
	}

	public void setInflater(LayoutInflater inflater) {
		this.mInflater = inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FieldViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.field_row, null);
			holder = new FieldViewHolder();
			holder.tvLabel = (TextView) convertView.findViewById(R.id.fieldLabel);
			holder.tvValue = (TextView) convertView.findViewById(R.id.fieldValue);
			convertView.setTag(holder);
		} else {
			holder = (FieldViewHolder) convertView.getTag();
		}

		Field item = getItem(position);
		// For a null item the row is left unchanged, so a recycled row keeps the text set for its
		// previous position.
		if (item != null) {
			holder.tvLabel.setText(item.label);
			holder.tvValue.setText(item.value);
		}

		return convertView;
	}

	class FieldViewHolder {
		TextView tvLabel;
		TextView tvValue;
	}
	
}
