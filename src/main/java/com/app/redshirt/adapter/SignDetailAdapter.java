/*
 * Binds SignDetailDetail entries to sign_detail_item rows with a reason text, a time, and a count
 * always prefixed with "+". The reason arrives as a code and is turned into text through REASONS;
 * any code outside 1 to 4 is shown as given.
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
import com.app.redshirt.model.mine.SignDetailDetail;

import java.util.ArrayList;

public class SignDetailAdapter extends BaseAdapter {

	final class SignDetailViewHolder {
		private TextView content;
		private TextView time;
		private TextView count;
	}
	
	/** The texts of rbtReason's codes 1 to 4. */
	private static final String[] REASONS = {"连续签到", "普通签到", "首次下单", "分享订单"};

	private Context context;
	private ArrayList<SignDetailDetail> details;
	public SignDetailAdapter(Context context, ArrayList<SignDetailDetail> details) {
		this.context = context;
		this.details = details;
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

	@SuppressLint("InflateParams")
	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SignDetailViewHolder holder = null;
		
		// Rows are inflated and looked up once; recycled rows return their holder through getTag.
		if (convertView == null) {
			
			holder = new SignDetailViewHolder();
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.sign_detail_item, null);
			
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.count = (TextView)convertView.findViewById(R.id.count);
			
			convertView.setTag(holder);
		}else{
			holder = (SignDetailViewHolder)convertView.getTag();
		}
		
		SignDetailDetail detail = (SignDetailDetail)getItem(position);
		// Example: "2" matches the single-character pattern, maps to index 1 and shows 普通签到
		// (normal sign-in). "01" or "5" fails the pattern and is shown unchanged. The null check
		// keeps matches from being called on null.
		String rbtReason = detail.getRbtReason();
		// rbtReason is a code (1 to 4, see SignDetailDetail); other values show as they come.
		holder.content.setText(rbtReason != null && rbtReason.matches("[1-4]")
				? REASONS[Integer.parseInt(rbtReason) - 1] : rbtReason);
		holder.time.setText(detail.getRbtTime());
		// Every entry shows as a gain, so an RbtNumber of 3 reads "+3".
		holder.count.setText("+"+detail.getRbtNumber());
		return convertView;
		

	}

}
