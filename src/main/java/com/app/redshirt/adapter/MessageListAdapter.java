/*
 * Binds Message objects to message_list_item rows through a view holder cached in each row's tag.
 * A message with no CrOrdNo is drawn as a personal message from the message fields; any other
 * message is drawn as order communication from the Cr fields. Both paths set the icon, unread tip,
 * title, content and time, so a recycled row keeps nothing from its last item.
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
import com.app.redshirt.model.home.Message;
import com.app.redshirt.utils.StringUtils;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	final class MessageViewHolder {
		TextView title;
		TextView content;
		TextView time;
		TextView tips;
		ImageView image;
	}
	
	private Context context;
	private ArrayList<Message> messages;
	public MessageListAdapter(Context context, ArrayList<Message> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MessageViewHolder holder = null;
		
		// A null convertView means no recycled row is available. The layout is then inflated once
		// and its child views are stored in the tag, so later binds reuse them without calling
		// findViewById.
		if (convertView == null) {
			
			holder = new MessageViewHolder();
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.message_list_item, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.msg_title);
			holder.content = (TextView)convertView.findViewById(R.id.msg_content);
			holder.time = (TextView)convertView.findViewById(R.id.time_msg);
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.tips = (TextView)convertView.findViewById(R.id.tips);
			
			convertView.setTag(holder);
		}else{
			holder = (MessageViewHolder)convertView.getTag();
		}
		
		Message msg = (Message) getItem(position);
		if(StringUtils.isEmpty(msg.getCrOrdNo())){ // 个人消息
			// ORDER messages get one icon and any other type gets a second; the
			// order-communication branch uses a third.
			if("ORDER".equals(msg.getMessageType())){
				holder.image.setImageResource(R.drawable.message_2_3);
			} else {
				holder.image.setImageResource(R.drawable.message_3_3);
			}
			//已读
			if(!"1".equals(msg.getMessageStatus())){
				holder.tips.setVisibility(View.VISIBLE);
			} else {
				holder.tips.setVisibility(View.GONE);
			}
			// Titles longer than 9 characters show their first 8 plus "...", so a 12-character
			// title shows characters 0 to 7. A title of exactly 9 characters shows whole.
			// getMessageTitle must not return null here.
			if(msg.getMessageTitle().length()>9){
				holder.title.setText(msg.getMessageTitle().substring(0, 8)+"...");
			} else {
				holder.title.setText(msg.getMessageTitle());
			}
			holder.content.setText(msg.getMessageContent());
			holder.time.setText(msg.getCreateTime());
		} else {	//订单沟通
			
			// The company name gets the same 9/8 truncation and must also be non-null.
			if(msg.getCrCompanyName().length()>9){
				holder.title.setText(msg.getCrCompanyName().substring(0, 8)+"...");
			} else {
				holder.title.setText(msg.getCrCompanyName());
			}
			holder.content.setText(msg.getCrContent());
			holder.time.setText(msg.getCrTime());
			holder.image.setImageResource(R.drawable.message_1_3);
			//已读
			if(!"1".equals(msg.getCrStatus())){
				holder.tips.setVisibility(View.VISIBLE);
			} else {
				holder.tips.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

}
