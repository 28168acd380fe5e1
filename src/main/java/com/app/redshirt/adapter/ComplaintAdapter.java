/*
 * Binds a list of Complaint records to complaint_item rows. getView inflates a row once, caches
 * its views in a ComplaintViewHolder stored as the row's tag, and fetches the holder back on
 * reuse. It then fills the order number, customer, reason, status, a shortened remark and one time
 * line chosen by which dates are present.
 */
package com.app.redshirt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.model.order.Complaint;
import com.app.redshirt.utils.StringUtils;

import java.util.ArrayList;

public class ComplaintAdapter extends BaseAdapter
{
	/**
	 * The caller's list is kept as given, and getCount and getItem read it live, so changes show
	 * after notifyDataSetChanged.
	 */
	ArrayList<Complaint> complaints;
	private Context context;
	
	public ComplaintAdapter(Context context,ArrayList<Complaint> complaints)
	{
		this.complaints=complaints;
		this.context=context;
	}
	
	@Override
	public int getCount()
	{
		
		return complaints.size();
	}

	@Override
	public Object getItem(int position)
	{
		
		return complaints.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ComplaintViewHolder holder=null;
		// Only a null convertView means a fresh row; a recycled row already carries its holder as
		// the tag.
		if(convertView==null){
			holder=new ComplaintViewHolder();
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.complaint_item, null);
			
			holder.orderNoText=(TextView)convertView.findViewById(R.id.order_no);
			holder.reasonText=(TextView)convertView.findViewById(R.id.complaint_reason);
			holder.remarkText=(TextView)convertView.findViewById(R.id.complaint_remark);
			holder.remarkLayout=(LinearLayout)convertView.findViewById(R.id.complaint_remark_layout);
			holder.timeText=(TextView)convertView.findViewById(R.id.complaint_time);
			holder.timeLabelText=(TextView)convertView.findViewById(R.id.time_text);
			holder.customerNameText=(TextView)convertView.findViewById(R.id.customer_name);
			holder.statusText = (TextView)convertView.findViewById(R.id.status);
			
			convertView.setTag(holder);
		}else{
			holder=(ComplaintViewHolder)convertView.getTag();
		}
		
		Complaint complaint=(Complaint) getItem(position);
		holder.orderNoText.setText(complaint.getOrdNo());
		holder.customerNameText.setText(complaint.getOrdGuestname());
		holder.reasonText.setText(complaint.getEcTypeContent());

		holder.statusText.setText(complaint.getEcStatusLabel());
		
		// The remark row is hidden when the description is empty, so a recycled row does not keep
		// another complaint's remark visible.
		if (StringUtils.isNotEmpty(complaint.getEcDesc())) {
			holder.remarkLayout.setVisibility(View.VISIBLE);
			String remark = "";
			// Descriptions over 18 characters are cut to 16 plus an ellipsis: a 20-character text
			// shows its first 16 characters then "...". Texts of 17 or 18 characters show whole.
			if (complaint.getEcDesc().length() > 18) {
				remark = complaint.getEcDesc().substring(0, 16) + "...";
				holder.remarkText.setText(remark);
			} else {
				remark = complaint.getEcDesc();
				holder.remarkText.setText(remark);
			}
		} else {
			holder.remarkLayout.setVisibility(View.GONE);
		}
		
		// 时间显示逻辑：最终处理时间>申诉时间>投诉时间
		if (StringUtils.isNotEmpty(complaint.getEcEndtime())) {
			// 处理时间
			if (complaint.getEcStatus().intValue() == 3) {
				// Status 3 labels the end time as a cancellation time ("取消时间") instead of a
				// handling time; the value shown is the same end time either way.
				holder.timeLabelText.setText("取消时间：");
				holder.timeText.setText(complaint.getEcEndtime());
			} else {
				holder.timeLabelText.setText("处理时间：");
				holder.timeText.setText(complaint.getEcEndtime());
			}
		} else if (StringUtils.isNotEmpty(complaint.getEcAppealDate())) {
			// 申诉时间
			holder.timeLabelText.setText("申诉日期：");
			holder.timeText.setText(complaint.getEcAppealDate());
		} else {
			// 投诉时间
			holder.timeLabelText.setText("投诉时间：");
			holder.timeText.setText(complaint.getEcStarttime());
		}
		return convertView;
	}
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	class ComplaintViewHolder
	{
		TextView orderNoText;
		TextView customerNameText;
		TextView timeText;
		TextView timeLabelText;
		TextView reasonText;
		TextView remarkText;
		TextView statusText;
		LinearLayout remarkLayout;
	}
}
