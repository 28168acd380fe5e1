/*
 * Binds Order objects to order_search_item rows: number, guest name, phone, a shortened address, a
 * labelled time, a type or status tag, and an optional load number. The labelled time is picked by
 * a fixed order of checks and the first match wins: status code first, then order type, then
 * whether an arrival time exists. Views are looked up once per inflated row and kept in an
 * OrderViewHolder tag.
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
import com.app.redshirt.model.order.Order;
import com.app.redshirt.utils.StringUtils;

import java.util.ArrayList;

/**
 * Package-private holder with one instance per inflated row, stored as that row's tag.
 */
class OrderViewHolder {
	TextView orderNo;
	TextView guestName;
	TextView guestPhone;
	TextView guestAddress;
	TextView arrivalTime;
	TextView label;
	TextView orderType;
	LinearLayout loadNoLayout;
	TextView loadNo;

}

public class OrderSearchAdapter extends BaseAdapter {

	private Context context;
	ArrayList<Order> orders;

	public OrderSearchAdapter(Context context, ArrayList<Order> orders) {
		this.orders = orders;
		this.context = context;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderViewHolder holder = null;

		if (convertView == null) {
			holder = new OrderViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.order_search_item, null);
			holder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
			holder.guestPhone = (TextView) convertView
					.findViewById(R.id.order_guest_phone);
			holder.guestName = (TextView) convertView
					.findViewById(R.id.order_guest_name);
			holder.guestAddress = (TextView) convertView
					.findViewById(R.id.order_guest_address);
			holder.arrivalTime = (TextView) convertView
					.findViewById(R.id.arrival_time);
			holder.label = (TextView) convertView.findViewById(R.id.label_text);
			holder.orderType = (TextView) convertView
					.findViewById(R.id.order_type);
			holder.loadNoLayout = (LinearLayout) convertView
					.findViewById(R.id.loadno_layout);
			holder.loadNo = (TextView) convertView
					.findViewById(R.id.order_loadno);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		Order order = (Order) getItem(position);
		holder.orderNo.setText(order.getOrdNo());
		holder.guestName.setText(order.getOrdGuestname());
		holder.guestPhone.setText(order.getOrdGuestphone());
		// Addresses over 18 characters show their first 16 plus "...", so a 20-character address
		// becomes 16 characters and the ellipsis. An empty address clears the text so a recycled
		// row drops its old one.
		if (StringUtils.isNotEmpty(order.getOrdGuestaddress())) {
			if (order.getOrdGuestaddress().length() > 18) {
				holder.guestAddress.setText(order.getOrdGuestaddress()
						.substring(0, 16) + "...");
			} else {
				holder.guestAddress.setText(order.getOrdGuestaddress());
			}
		} else {
			holder.guestAddress.setText("");
		}
		String status = order.getOrdStatus();
		// Status is tested before order type. A 返货 (return) or 维修 (repair) order with status 10
		// therefore shows 完工时间 (completion time) from OrdShopendtime, not its accept time.
		if ("10".equals(status)) {
			holder.label.setText("完工时间：");
			holder.arrivalTime.setText(order.getOrdShopendtime());
		} else if ("19".equals(status) || "20".equals(status)) {
			holder.label.setText("结算时间：");
			holder.arrivalTime.setText(order.getEsHbxendTime());
		} else if ("9".equals(status) || "11".equals(status)
				|| "13".equals(status)) {
			holder.label.setText("服务时间：");
			holder.arrivalTime.setText(order.getOrdEnddate());
		} else if ("返货".equals(order.getOrdType())
				|| "维修".equals(order.getOrdType())) {
			holder.label.setText("接单时间：");
			holder.arrivalTime.setText(order.getEsAssignTime());
		} else {
			// Reached only when no earlier check matched. A known arrival time is shown under 到货时间
			// (arrival time); otherwise the row reads 是否到货 (arrived?) with 否 (no).
			if (StringUtils.isNotEmpty(order.getOrdArrivaltime())) {
				holder.label.setText("到货时间：");
				holder.arrivalTime.setText(order.getOrdArrivaltime());
			} else {
				holder.label.setText("是否到货：");
				holder.arrivalTime.setText("否");
			}
		}

		// Search results show the status label in the type slot; other lists show the order type
		// there.
		if (order.isSearch()) {
			holder.orderType.setText(order.getOrdStatusLabel());
		} else {
			holder.orderType.setText(order.getOrdType());
		}

		// The load-number row is hidden when the value is empty. A value longer than 20 characters
		// is cut to 20 plus "...".
		if (StringUtils.isNotEmpty(order.getOrdLoadno())) {
			holder.loadNoLayout.setVisibility(View.VISIBLE);
			if (order.getOrdLoadno().length() > 20) {
				holder.loadNo.setText(order.getOrdLoadno().substring(0, 20) + "...");
			} else {
				holder.loadNo.setText(order.getOrdLoadno());
			}
		} else {
			holder.loadNoLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

}
