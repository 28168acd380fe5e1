/*
 * Shows ImageItem photos as square grid cells sized so that mColums cells plus fixed dp spacing
 * fill mScreenWith. Items come from the ArrayAdapter's own list. Each getView call builds a new
 * gray ImageView and hands it the item's path for the image loader to fill.
 */
package com.app.redshirt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pizidea.imagepicker.ImgLoader;
import com.pizidea.imagepicker.UilImgLoader;
import com.pizidea.imagepicker.Util;
import com.pizidea.imagepicker.bean.ImageItem;

public class ImagePickerAdapter extends ArrayAdapter<ImageItem> {
	/* 加载图片的类 */
	ImgLoader mImgLoader = new UilImgLoader();

	private int mColums = 3; // 列数，默认3列
	
	private int mPadding = 16; // ListView缩进
	private int mMagin = 16;
	private int mInterval = 5; // Item间的间隔

	private int mScreenWith;

	Context mContext;
	
	public ImagePickerAdapter(Context context, int screenWith, int colums) {
		// Resource id 0 is passed because getView builds its own views and does not inflate a
		// layout through ArrayAdapter.
		super(context, 0);
		mContext = context;
		mScreenWith = screenWith;
		mColums = colums;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItem imageItem = getItem(position);
		
		LayoutInflater inflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 计算图片尺寸
		int itemWith = (mScreenWith - Util.dp2px(mContext, (mPadding
				+ mMagin + (mColums - 1) * mInterval))) / mColums;
		
		ImageView mIvPhoto = new ImageView(mContext);
	    mIvPhoto.setBackgroundColor(Color.GRAY);
	    mIvPhoto.setLayoutParams(new AbsListView.LayoutParams(itemWith, itemWith));
		
		mImgLoader.onPresentImage(mIvPhoto, imageItem.path, itemWith);

		convertView = mIvPhoto;
		return convertView;
	}
}
