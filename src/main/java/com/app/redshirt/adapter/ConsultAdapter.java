/*
 * Lists ComplaintConsult entries, each row showing the author's head image, name, time, status
 * label, text and up to six voucher thumbnails taken from a comma-separated URL string. getView
 * inflates complaint_consult_item only for new rows and keeps their views in a ConsultViewHolder
 * tag for reuse. Tapping a thumbnail calls checkImage with that thumbnail's index and the full
 * voucher string, which opens BigImageActivity on the parsed path list at that position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.order.BigImageActivity;
import com.app.redshirt.model.order.ComplaintConsult;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsultAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The caller's list is kept as given; counts and items are read from it on every call.
	 */
	private List<ComplaintConsult> consults;

	public ConsultAdapter(Context context, List<ComplaintConsult> consults) {
		super();
		this.context = context;
		this.consults = consults;
	}

	@Override
	public int getCount() {
		return consults.size();
	}

	@Override
	public Object getItem(int position) {
		return consults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConsultViewHolder holder = null;
		if (convertView == null) {
			holder = new ConsultViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.complaint_consult_item,
					null);
			holder.headerLayout=(LinearLayout)convertView.findViewById(R.id.ll_1);
			holder.voucherLayout=(LinearLayout)convertView.findViewById(R.id.ll_5);
			holder.voucherRow=(RelativeLayout)convertView.findViewById(R.id.ll_6);
			holder.statusText=(TextView)convertView.findViewById(R.id.content_1);
			holder.contentText=(TextView)convertView.findViewById(R.id.content_5);
			holder.image1=(ImageView)convertView.findViewById(R.id.image_1);
			holder.image2=(ImageView)convertView.findViewById(R.id.image_2);
			holder.image3=(ImageView)convertView.findViewById(R.id.image_3);
			holder.image4=(ImageView)convertView.findViewById(R.id.image_4);
			holder.image5=(ImageView)convertView.findViewById(R.id.image_5);
			holder.image6=(ImageView)convertView.findViewById(R.id.image_6);
			holder.headImage=(ImageView)convertView.findViewById(R.id.head);
			holder.nameText=(TextView)convertView.findViewById(R.id.name);
			holder.timeText=(TextView)convertView.findViewById(R.id.time);
			holder.imageRow=(LinearLayout)convertView.findViewById(R.id.content_7);
			convertView.setTag(holder);
		}else{
			holder = (ConsultViewHolder)convertView.getTag();
		}
		
		final ComplaintConsult consult = (ComplaintConsult)getItem(position);
		String headImage = consult.getHeaderImg();
		// Clearing the drawable when there is no head image keeps a recycled row from showing the
		// previous author's picture.
		if(StringUtils.isNotEmpty(headImage)){
			ImageUtils.withHeaderImage(context, headImage, holder.headImage);
		}else{
			holder.headImage.setImageDrawable(null);
		}
		
		holder.nameText.setText(consult.getRealName());
		holder.timeText.setText(consult.getCreateDate());
		holder.statusText.setText(consult.getComplainStatusLabel());
		holder.contentText.setText(consult.getContent());
		
		if(StringUtils.isNotEmpty(consult.getVoucherImg())){
			// Splitting on commas gives one entry per voucher URL, and the count picks which
			// ImageViews get loaded.
			String[] imgs = consult.getVoucherImg().split(",");
			holder.voucherRow.setVisibility(View.VISIBLE);
			// All six slots and both rows are made visible first, because a recycled row may have
			// had some hidden. Each branch below then hides the slots it does not fill.
			holder.imageRow.setVisibility(View.VISIBLE);
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);
			holder.image4.setVisibility(View.VISIBLE);
			holder.image5.setVisibility(View.VISIBLE);
			holder.image6.setVisibility(View.VISIBLE);
			// Six or more URLs fill every slot, and URLs past the sixth get no thumbnail. With 5
			// URLs, image6 is INVISIBLE; with 4, image5 and image6 are INVISIBLE. With three or
			// fewer, imageRow is GONE and unused slots among the first three are INVISIBLE.
			// INVISIBLE, unlike GONE, keeps each slot's space so the filled thumbnails stay in
			// place.
			if(imgs.length > 5){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				ImageUtils.withUrlInfoImage(context, imgs[1], holder.image2);
				ImageUtils.withUrlInfoImage(context, imgs[2], holder.image3);
				ImageUtils.withUrlInfoImage(context, imgs[3], holder.image4);
				ImageUtils.withUrlInfoImage(context, imgs[4], holder.image5);
				ImageUtils.withUrlInfoImage(context, imgs[5], holder.image6);
			}else if(imgs.length > 4){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				ImageUtils.withUrlInfoImage(context, imgs[1], holder.image2);
				ImageUtils.withUrlInfoImage(context, imgs[2], holder.image3);
				ImageUtils.withUrlInfoImage(context, imgs[3], holder.image4);
				ImageUtils.withUrlInfoImage(context, imgs[4], holder.image5);
				holder.image6.setVisibility(View.INVISIBLE);
			}else if(imgs.length > 3){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				ImageUtils.withUrlInfoImage(context, imgs[1], holder.image2);
				ImageUtils.withUrlInfoImage(context, imgs[2], holder.image3);
				ImageUtils.withUrlInfoImage(context, imgs[3], holder.image4);
				holder.image5.setVisibility(View.INVISIBLE);
				holder.image6.setVisibility(View.INVISIBLE);
			}else if(imgs.length > 2){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				ImageUtils.withUrlInfoImage(context, imgs[1], holder.image2);
				ImageUtils.withUrlInfoImage(context, imgs[2], holder.image3);
				holder.imageRow.setVisibility(View.GONE);
			}else if(imgs.length > 1){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				ImageUtils.withUrlInfoImage(context,  imgs[1], holder.image2);
				holder.image3.setVisibility(View.INVISIBLE);
				holder.imageRow.setVisibility(View.GONE);
			}else if(imgs.length > 0){
				ImageUtils.withUrlInfoImage(context, imgs[0], holder.image1);
				holder.image2.setVisibility(View.INVISIBLE);
				holder.image3.setVisibility(View.INVISIBLE);
				holder.imageRow.setVisibility(View.GONE);
			}
			// Listeners are set on each bind so they capture the consult being bound now. Each
			// passes its slot index, which matches that URL's index in the split string.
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
			holder.image4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkImage(3, consult.getVoucherImg());
				}
			});
			holder.image5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkImage(4, consult.getVoucherImg());
				}
			});
			holder.image6.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkImage(5, consult.getVoucherImg());
				}
			});
		}else{
			// Without vouchers the whole voucher row is hidden.
			holder.voucherRow.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds the views of one complaint_consult_item row, stored as its tag so reuse skips the
	 * lookups.
	 */
	final class ConsultViewHolder{
		LinearLayout headerLayout;
		LinearLayout voucherLayout;
		
		RelativeLayout voucherRow;
		LinearLayout imageRow;
		
		TextView statusText;
		TextView contentText;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
		ImageView headImage;
		TextView nameText;
		TextView timeText;
	}
	
	/**
	 * Turns the comma-separated voucher string into a path list via CommonUtil, then starts
	 * BigImageActivity with the list under "paths" and the tapped index under "position". The cast
	 * requires the returned list to be an ArrayList, as putStringArrayListExtra accepts only that
	 * type.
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
