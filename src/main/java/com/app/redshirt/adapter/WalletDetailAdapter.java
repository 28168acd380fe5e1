/*
 * Binds WalletDetail records to income_item rows: a type text, amount, time, optional balance,
 * then a description or status section chosen by the pay mode. Withdrawals show a status built
 * from the response code and the recharge flag. Red recharges show neither section, and any other
 * mode shows the order number when there is one. Every branch sets the visibility of both desc and
 * statusLayout, so recycled rows never keep a section from a different kind of record.
 */
package com.app.redshirt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.dispatch.WalletTradeType;
import com.app.redshirt.model.mine.WalletDetail;
import com.app.redshirt.utils.StringUtils;

import java.util.ArrayList;

public class WalletDetailAdapter extends BaseAdapter {

	final class WalletDetailViewHolder {
		private TextView type;
		private TextView amount;
		private TextView desc;
		private TextView time;
		private TextView balance;
		private TextView status;
		private RelativeLayout statusLayout;
		private RelativeLayout balanceLayout;
	}
	
	private Context context;
	private ArrayList<WalletDetail> walletDetails;
	public WalletDetailAdapter(Context context, ArrayList<WalletDetail> walletDetails) {
		this.context = context;
		this.walletDetails = walletDetails;
	}

	@Override
	public int getCount() {
		return walletDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return walletDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WalletDetailViewHolder holder = null;
		
		if (convertView == null) {
			
			holder = new WalletDetailViewHolder();
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.income_item, null);
			
			holder.type = (TextView)convertView.findViewById(R.id.cost_type);
			holder.amount = (TextView)convertView.findViewById(R.id.cost_amount);
			holder.desc = (TextView)convertView.findViewById(R.id.cost_desc);
			holder.time = (TextView)convertView.findViewById(R.id.cost_time);
			holder.balance = (TextView)convertView.findViewById(R.id.balance);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.statusLayout = (RelativeLayout)convertView.findViewById(R.id.rl_status);
			holder.balanceLayout = (RelativeLayout)convertView.findViewById(R.id.rl_balance);
			
			convertView.setTag(holder);
		}else{
			holder = (WalletDetailViewHolder)convertView.getTag();
		}
		
		WalletDetail wallet = (WalletDetail)getItem(position);
		// An empty TrDesc falls back to 订单服务费 (order service fee).
		if(StringUtils.isEmpty(wallet.getTrDesc())){
			holder.type.setText("订单服务费");
		} else {
			holder.type.setText(wallet.getTrDesc());
		}
		holder.time.setText(wallet.getTrTime());
		// TrSumMoney must be a numeric string, since parseFloat throws otherwise. A value of "0"
		// or "0.00" hides the balance row; any other value shows the text as received.
		if(Float.parseFloat(wallet.getTrSumMoney()) == 0.00f){
			holder.balanceLayout.setVisibility(View.GONE);
		} else {
			holder.balanceLayout.setVisibility(View.VISIBLE);
			holder.balance.setText(wallet.getTrSumMoney());
		}
		// Concatenating with "" turns TrMoney into text whatever its type.
		holder.amount.setText(""+wallet.getTrMoney());
		
		String payMode = wallet.getTrPaymode();
		String respCode = wallet.getTrRespcode();
		if(WalletTradeType.WITHDROW.getKey().equals(payMode)){
			holder.desc.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.VISIBLE);
			// For a failed withdrawal, TrFailedRecharge must parse as an int. A value of 0 shows
			// 提现失败（待回充） (failed, awaiting recharge), and any other number shows 提现失败（已回充） (failed,
			// recharged). SUCCESS_PAY shows 成功 (success), and any other code shows 处理中
			// (processing).
			if("FAIL_PAY".equals(respCode)){
				if(Integer.parseInt(wallet.getTrFailedRecharge())==0){
					holder.status.setText("提现失败（待回充）");
				} else {
					holder.status.setText("提现失败（已回充）");
				}
			} else if("SUCCESS_PAY".equals(respCode)){
				holder.status.setText("成功");
			} else {
				holder.status.setText("处理中");
			}
		} else if(WalletTradeType.RED_RECHARGE.getKey().equals(payMode)){
			holder.desc.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);
		} else {
			// Other modes show 订单号 (order number) with TrOrdno only when it is present.
			if(StringUtils.isNotEmpty(wallet.getTrOrdno())){
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText("订单号："+wallet.getTrOrdno());
			} else {
				holder.desc.setVisibility(View.GONE);
			}
			holder.statusLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
