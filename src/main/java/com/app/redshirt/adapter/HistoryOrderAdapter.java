/*
 * Shows HistoryOrder records as history_order_item rows, each with the order's status name, quote
 * time, order type, guest address and quoted fee. Rows are inflated only when no view is recycled,
 * and their TextViews are cached in a HistoryOrderViewHolder tag.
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
import com.app.redshirt.model.home.HistoryOrder;

import java.util.ArrayList;

public class HistoryOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept as given and read live by getCount and getItem.
	 */
	private ArrayList<HistoryOrder> historyOrders;

	public HistoryOrderAdapter(Context context, ArrayList<HistoryOrder> historyOrders) {
		this.context = context;
		this.historyOrders = historyOrders;

	}

	@Override
	public int getCount() {
		return historyOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return historyOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryOrderViewHolder holder = null;
		// A null convertView means a fresh row, so its views are inflated and cached; otherwise
		// the holder is taken back from the tag.
		if (convertView == null) {
			holder = new HistoryOrderViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.history_order_item, null);

			holder.statusText = (TextView) convertView.findViewById(R.id.order_status);
			holder.offerTimeText = (TextView) convertView.findViewById(R.id.offer_time);
			holder.orderTypeText = (TextView) convertView.findViewById(R.id.order_type);
			holder.customerText = (TextView) convertView.findViewById(R.id.customer);
			holder.offerMoneyText = (TextView) convertView.findViewById(R.id.offer_money);
			
			convertView.setTag(holder);
		} else {
			holder = (HistoryOrderViewHolder) convertView.getTag();
		}

		HistoryOrder order = (HistoryOrder) getItem(position);
		holder.statusText.setText(order.getOrderStatusName());
		// Suffixes mark the text: the bar time gets " 已报价" (quoted) and the fee gets "元", so a fee
		// of 120 displays as 120元.
		holder.offerTimeText.setText(order.getBarTime() + " 已报价");
		holder.orderTypeText.setText(order.getOrderType());
		holder.customerText.setText(order.getGuestAddress());
		holder.offerMoneyText.setText(order.getBarFee() + "元");

		return convertView;
	}

	/**
	 * Caches the five TextViews so reused rows skip findViewById.
	 */
	final class HistoryOrderViewHolder {
		private TextView statusText;
		private TextView offerTimeText;
		private TextView orderTypeText;
		private TextView customerText;
		private TextView offerMoneyText;
	}
}
