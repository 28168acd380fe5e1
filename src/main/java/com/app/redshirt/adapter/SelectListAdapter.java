/*
 * Shows SelectModel names in select_list_item rows with a check mark on each model whose isSel is
 * true, so several rows can appear selected at once. Each bind reads the current models list,
 * which getList and setList expose and replace.
 */
package com.app.redshirt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.model.common.SelectModel;

import java.util.ArrayList;

public class SelectListAdapter extends BaseAdapter {

	class SelectViewHolder {
		TextView value;
		ImageView checked;
	}
	private Context context;
	private ArrayList<SelectModel> models;
	/**
	 * Overwritten on every getView call, so it carries no state from one row to the next.
	 */
	SelectViewHolder holder;
	
	public SelectListAdapter(Context context, ArrayList<SelectModel> models) {
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false lets the row's layout params apply
			// without adding the row to the list.
			convertView = mInflater.inflate(R.layout.select_list_item, parent, false);
			
			holder = new SelectViewHolder();
			holder.value = (TextView) convertView.findViewById(R.id.select_value);
			holder.checked = (ImageView) convertView.findViewById(R.id.select_checked);
			
			convertView.setTag(holder);
		}else{
			
			holder = (SelectViewHolder) convertView.getTag();
		}
		
		holder.value.setText(models.get(position).getName());
		
		if(models.get(position).isSel()){//被选中的item
			holder.checked.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the check mark's space, so names line up whether
			// selected or not.
			holder.checked.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Returns the same list the adapter draws from, so edits to it, such as toggling isSel, show
	 * when the list redraws.
	 */
	public ArrayList<SelectModel> getList() {
		return models;
	}

	public void setList(ArrayList<SelectModel> models) {
		this.models = models;
	}

}
