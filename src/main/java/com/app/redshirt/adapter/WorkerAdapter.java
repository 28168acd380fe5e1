/*
 * Adapts a list of Worker objects to ListView rows showing a photo and the values of getWkName,
 * getWkCdid and getWkPhone, plus a marker shown when isHasSelf is true. Recycled rows are reused
 * through a holder stored as the view's tag.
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
import com.app.redshirt.model.user.Worker;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.views.CircleImageView;

import java.util.ArrayList;

public class WorkerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Worker> workers;

	public WorkerAdapter(Context context, ArrayList<Worker> workers) {
		this.context = context;
		// The list is kept by reference and must not be null, since getCount calls size on it.
		this.workers = workers;
	}

	@Override
	public int getCount() {
		return workers.size();
	}

	@Override
	public Object getItem(int i) {
		return workers.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class WorkerViewHolder {
		CircleImageView headerImage;
		TextView nameText;
		TextView idText;
		TextView phoneText;
		TextView selfText;
	}

	/**
	 * A single field reassigned on each getView call; it only refers to the holder of the row
	 * being bound.
	 */
	WorkerViewHolder holder;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// Only a new row inflates the layout and looks up its views; a recycled row gets its
		// holder back from the tag.
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.worker_item, viewGroup, false);

			holder = new WorkerViewHolder();
			holder.headerImage = (CircleImageView) view
					.findViewById(R.id.header_img);
			holder.nameText = (TextView) view.findViewById(R.id.worker_name);
			holder.idText = (TextView) view.findViewById(R.id.worker_id);
			holder.phoneText = (TextView) view.findViewById(R.id.worker_phone);
			holder.selfText = (TextView) view.findViewById(R.id.is_self);

			view.setTag(holder);

		} else {
			holder = (WorkerViewHolder) view.getTag();
		}

		holder.nameText.setText(workers.get(i).getWkName());
		holder.idText.setText(workers.get(i).getWkCdid());
		holder.phoneText.setText(workers.get(i).getWkPhone());
		// Without a photo the image is cleared so a recycled row does not show the previous
		// worker's picture; the marker's visibility is set in both branches for the same reason.
		if (StringUtils.isNotEmpty(workers.get(i).getWkPhoto())) {
			ImageUtils.withHeaderImage(context, workers.get(i).getWkPhoto(),
					holder.headerImage);
		} else {
			holder.headerImage.setImageDrawable(null);
		}

		if (workers.get(i).isHasSelf()) {
			holder.selfText.setVisibility(View.VISIBLE);
		} else {
			holder.selfText.setVisibility(View.GONE);
		}

		return view;
	}
}
