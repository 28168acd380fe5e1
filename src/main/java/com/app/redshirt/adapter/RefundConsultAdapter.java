/*
 * Lists RefundConsult entries as consult_item rows with the author's head image, name, time,
 * refund status label, text and up to three voucher thumbnails from a comma-separated URL string.
 * Views are cached in a RefundConsultViewHolder tag. Each thumbnail's click calls checkImage with
 * its index and the full voucher string, opening BigImageActivity at that image.
 */
package com.app.redshirt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.order.BigImageActivity;
import com.app.redshirt.model.order.RefundConsult;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RefundConsultAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The caller's list is kept as given and read on every getCount and getItem call.
	 */
	private List<RefundConsult> refundConsults;

	public RefundConsultAdapter(Context context, List<RefundConsult> refundConsults) {
		super();
		this.context = context;
		this.refundConsults = refundConsults;
	}

	@Override
	public int getCount() {
		return refundConsults.size();
	}

	@Override
	public Object getItem(int position) {
		return refundConsults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RefundConsultViewHolder holder = null;
		if (convertView == null) {
			holder = new RefundConsultViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.consult_item,null);
			holder.headerLayout=(LinearLayout)convertView.findViewById(R.id.ll_1);
			holder.bottomLayout=(LinearLayout)convertView.findViewById(R.id.ll_5);
			holder.voucherRow=(LinearLayout)convertView.findViewById(R.id.ll_6);
			holder.statusText=(TextView)convertView.findViewById(R.id.content_1);
			holder.contentText=(TextView)convertView.findViewById(R.id.content_5);
			holder.image1=(ImageView)convertView.findViewById(R.id.image_1);
			holder.image2=(ImageView)convertView.findViewById(R.id.image_2);
			holder.image3=(ImageView)convertView.findViewById(R.id.image_3);
			holder.headImage=(ImageView)convertView.findViewById(R.id.head);
			holder.nameText=(TextView)convertView.findViewById(R.id.name);
			holder.timeText=(TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (RefundConsultViewHolder)convertView.getTag();
		}
		
		final RefundConsult consult = (RefundConsult)getItem(position);
		String headImage = consult.getHeaderImg();
		// Clearing the drawable when no head image is set keeps a reused row from showing another
		// author's picture.
		if(StringUtils.isNotEmpty(headImage)){
			ImageUtils.withHeaderImage(context, headImage, holder.headImage);
		}else{
			holder.headImage.setImageDrawable(null);
		}
		
		holder.nameText.setText(consult.getRealName());
		holder.timeText.setText(consult.getCreateDate());
		holder.statusText.setText(consult.getRefundStatusLabel());
		holder.contentText.setText(consult.getContent());
		
		if(StringUtils.isNotEmpty(consult.getVoucherImg())){
			String[] imgs = consult.getVoucherImg().split(",");
			// image2 and image3 are reset to VISIBLE first because a reused row may have them
			// hidden; the branches then hide the slots they leave empty.
			holder.voucherRow.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);
			// Three or more URLs fill all three slots, and any past the third get no thumbnail.
			// Two URLs leave image3 INVISIBLE, and one leaves image2 and image3 INVISIBLE.
			// INVISIBLE keeps each slot's space so the shown thumbnails stay in place.
			if(imgs.length > 2){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				ImageUtils.withUrlInfoImage(context, imgs[1], holder.image2);
				ImageUtils.withUrlInfoImage(context, imgs[2], holder.image3);
			}else if(imgs.length > 1){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				ImageUtils.withUrlInfoImage(context,  imgs[1], holder.image2);
				holder.image3.setVisibility(View.INVISIBLE);
			}else if(imgs.length > 0){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				holder.image2.setVisibility(View.INVISIBLE);
				holder.image3.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.voucherRow.setVisibility(View.GONE);
		}

		// These listeners are attached on every bind, whether or not the consult has vouchers.
		// Each captures the consult being bound now, so a reused row opens the current entry's
		// list.
		holder.image1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkImage(0, consult.getVoucherImg());
			}
		});
		holder.image2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkImage(1, consult.getVoucherImg());
			}
		});
		holder.image3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkImage(2, consult.getVoucherImg());
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the views of one consult_item row, stored as its tag so reuse skips the lookups.
	 */
	final class RefundConsultViewHolder{
		LinearLayout headerLayout;
		LinearLayout bottomLayout;
		LinearLayout voucherRow;
		TextView statusText;
		TextView contentText;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView headImage;
		TextView nameText;
		TextView timeText;
	}
	
	/**
	 * Converts the voucher string to a path list with CommonUtil, then starts BigImageActivity
	 * with the list under "paths" and the tapped index under "position". The cast needs the
	 * returned list to be an ArrayList.
	 */
	public void checkImage(int index,String paths){					

		Intent intent = new Intent();
		List<String> imagePaths=CommonUtil.StringToList(paths);
		intent.putExtra("position",index);
		intent.putStringArrayListExtra("paths", (ArrayList<String>) imagePaths);
		intent.setClass(context,BigImageActivity.class);
		context.startActivity(intent);
	}
}
