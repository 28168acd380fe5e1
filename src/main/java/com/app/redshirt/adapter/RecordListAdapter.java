/*
 * Binds Record objects to record_item rows with a label, time and content, reusing child views
 * through a RecordViewHolder kept in each row's tag. The label depends only on whether the record
 * succeeded.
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
import com.app.redshirt.model.order.Record;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {

	final class RecordViewHolder {
		
		TextView content;
		TextView label;
		TextView time;
	}
	
	private Context context;
	private ArrayList<Record> records;
	public RecordListAdapter(Context context, ArrayList<Record> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RecordViewHolder holder = null;
		
		// Inflation and the three findViewById lookups happen only for a new row; a recycled row
		// gets its holder back through getTag.
		if (convertView == null) {
			
			holder = new RecordViewHolder();
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.record_item, null);
			
			holder.content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.label = (TextView)convertView.findViewById(R.id.tv_label);
			holder.time = (TextView)convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		}else{
			holder = (RecordViewHolder)convertView.getTag();
		}
		Record record = (Record)getItem(position);
		// Successful records are labelled 服务日期 (service date) and others 预约失败 (booking failed).
		// The label is set on every bind, so a recycled row never keeps the other text.
		if(record.isHasSuccess()){
			holder.label.setText("服务日期");
		} else {
			holder.label.setText("预约失败");
		}
		
		// The time shown is PlaceorderTime in both cases.
		holder.time.setText(record.getPlaceorderTime());
		holder.content.setText(record.getContent());
		return convertView;
	}

}
