/*
 * Binds RedBeanDetail entries to redbean_detail_item rows with content, time and a signed count.
 * One tab value covers the whole list: tab 0 prefixes every count with "+", and any other value
 * prefixes it with "-".
 */
package com.app.redshirt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.model.mine.RedBeanDetail;

import java.util.ArrayList;

public class RedBeanDetailAdapter extends BaseAdapter {

	final class RedBeanDetailViewHolder {
		private TextView content;
		private TextView time;
		private TextView count;
	}
	
	private Context context;
	private ArrayList<RedBeanDetail> details;
	/**
	 * Sign selector for every row. It is read on each getView call, so a change applies to rows
	 * bound after it.
	 */
	private int tab = 0;
	public RedBeanDetailAdapter(Context context, ArrayList<RedBeanDetail> details,int tab) {
		this.context = context;
		this.details = details;
		this.tab = tab;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RedBeanDetailViewHolder holder = null;
		
		if (convertView == null) {
			
			holder = new RedBeanDetailViewHolder();
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.redbean_detail_item, null);
			
			holder.content = (TextView)convertView.findViewById(R.id.redbean_content);
			holder.time = (TextView)convertView.findViewById(R.id.redbean_time);
			holder.count = (TextView)convertView.findViewById(R.id.redbean_count);
			
			convertView.setTag(holder);
		}else{
			holder = (RedBeanDetailViewHolder)convertView.getTag();
		}
		
		RedBeanDetail detail = (RedBeanDetail)getItem(position);
		holder.content.setText(detail.getContent());
		holder.time.setText(detail.getRbtTime());
		// Example: an RbtNumber of 5 shows "+5" with tab 0 and "-5" with tab 1 or 2.
		if(tab == 0) {
			holder.count.setText("+"+detail.getRbtNumber());
		} else {
			holder.count.setText("-"+detail.getRbtNumber());
		}
		
		return convertView;
	}

	public int getTab() {
		return tab;
	}

	/**
	 * Changes the sign for all rows, but rows already on screen keep the old sign until they are
	 * bound again.
	 */
	public void setTab(int tab) {
		this.tab = tab;
	}

}
