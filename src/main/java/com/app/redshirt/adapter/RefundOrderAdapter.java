/*
 * Binds RefundOrder entries to refund_item rows: order number, guest name, optional remark, a time
 * with its label, reason, amount, and a status text looked up from the status key through
 * RefundStatus. The time row shows the handle date, relabelled for cancelled refunds, or falls
 * back to a countdown time when there is no handle date.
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
import com.app.redshirt.dispatch.RefundStatus;
import com.app.redshirt.model.order.RefundOrder;
import com.app.redshirt.utils.StringUtils;

import java.util.ArrayList;

public class RefundOrderAdapter extends BaseAdapter {

	class RefundOrderViewHolder {
		TextView timeLabel;
		/**
		 * The time label's text as inflated from the layout, kept so each bind can restore it
		 * before deciding whether to override it.
		 */
		CharSequence defaultTimeLabel;
		TextView orderNo;
		TextView guestName;
		TextView handleTime;
		TextView refundReason;
		TextView refundMoney;
		TextView refundStatus;
		TextView remark;
		LinearLayout remarkLayout;
	}
	
	private Context context;
	ArrayList<RefundOrder> refundOrders;
	public RefundOrderAdapter(Context context, ArrayList<RefundOrder> refundOrders) {
		this.refundOrders = refundOrders;
		this.context = context;
	}

	@Override
	public int getCount() {
		return refundOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return refundOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RefundOrderViewHolder holder = null;
		
		if (convertView == null) {
			
			holder = new RefundOrderViewHolder();
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.refund_item, null);
			holder.handleTime = (TextView)convertView.findViewById(R.id.handle_time);
			holder.guestName = (TextView)convertView.findViewById(R.id.order_guest_name);
			holder.orderNo = (TextView)convertView.findViewById(R.id.order_no);
			holder.refundMoney = (TextView)convertView.findViewById(R.id.refund_money);
			holder.refundReason = (TextView)convertView.findViewById(R.id.refund_reason);
			holder.remark = (TextView)convertView.findViewById(R.id.refund_remark);
			holder.refundStatus = (TextView)convertView.findViewById(R.id.refund_status);
			holder.timeLabel = (TextView)convertView.findViewById(R.id.time_label);
			// Captured right after inflation, before any bind changes the label, so it always
			// holds the layout's own text.
			holder.defaultTimeLabel = holder.timeLabel.getText();
			holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id.ll_2);
			convertView.setTag(holder);
			
		}else{
			holder = (RefundOrderViewHolder)convertView.getTag();
		}
		
		RefundOrder refund = (RefundOrder)getItem(position);
		holder.guestName.setText(refund.getOrdGuestname());
		holder.orderNo.setText(refund.getOrdNo());
		// The whole remark row is hidden when there is no remark, so no empty line is shown.
		if(StringUtils.isNotEmpty(refund.getRemark())){
			holder.remarkLayout.setVisibility(View.VISIBLE);
			holder.remark.setText(refund.getRemark());
		} else {
			holder.remarkLayout.setVisibility(View.GONE);
		}
		
		// This reset comes first because a recycled row that last showed a cancelled refund would
		// otherwise keep 取消时间 (cancel time).
		holder.timeLabel.setText(holder.defaultTimeLabel);
		// A REFUND_CANCEL refund with a handle date shows that date under 取消时间. Any other status
		// with a date keeps the default label. Without a date, the countdown time is shown under
		// the default label.
		if(StringUtils.isNotEmpty(refund.getHandleDate())){
			if("REFUND_CANCEL".equals(refund.getRefundStatus())){
				holder.timeLabel.setText("取消时间：");
			}
			holder.handleTime.setText(refund.getHandleDate());
		}else {
			holder.handleTime.setText(refund.getCountDownTime());
		}
		holder.refundReason.setText(refund.getReason());
		holder.refundMoney.setText(refund.getRefundAmount());
		holder.refundStatus.setText(RefundStatus.getValueByKey(refund.getRefundStatus()));
		return convertView;
	}
}
