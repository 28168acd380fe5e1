/*
 * Binds a list of work-order JSON objects to RecyclerView rows. Each row converts its JSONObject
 * to a WorkOrder with fastjson and shows the order number, third-level category and a status icon;
 * tapping the row opens AskQuestionActivity for that order. The list passed in is kept as is, and
 * null is replaced by an empty list, so getItemCount then reports zero.
 */
package com.app.redshirt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.activity.wo.AskQuestionActivity;
import com.app.redshirt.model.wo.WorkOrder;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAdapter extends RecyclerView.Adapter<WorkOrderAdapter.WorkOrderViewHolder> {

    private List<JSONObject> items;
    private Context context;

    public WorkOrderAdapter(Context context, List<JSONObject> workOrderList) {
        // The caller's list is kept, not copied, so the caller must notify the adapter after
        // changing it.
        this.items = workOrderList == null ? new ArrayList<JSONObject>() : workOrderList;
        this.context = context;
    }

    public static class WorkOrderViewHolder extends RecyclerView.ViewHolder {
        ImageView statusImage;
        TextView orderNoText;
        TextView categoryText;
        LinearLayout detailItem;

        public WorkOrderViewHolder(View itemView) {
            super(itemView);
            statusImage = (ImageView) itemView.findViewById(R.id.iv_work_order_status_image);
            orderNoText = (TextView) itemView.findViewById(R.id.iv_work_order_no);
            categoryText = (TextView) itemView.findViewById(R.id.iv_work_order_second_third);
            detailItem = (LinearLayout) itemView.findViewById(R.id.ll_work_order_detail_item);
        }
    }

    @Override
    public void onBindViewHolder(WorkOrderViewHolder workOrderViewHolder, int position) {
        // The WorkOrder is rebuilt from JSON on every bind; it is final so the click listener
        // below can capture it.
        final WorkOrder workOrder = JSON.toJavaObject(items.get(position), WorkOrder.class);
        String woStationStatus = workOrder.getWoStationStatus();
        // Two statuses match exactly, any status containing "完结" gets the finished icon, and any
        // other status, including null, clears the image so that a recycled row does not keep the
        // previous row's icon.
        if ("待处理".equals(woStationStatus)) {
            workOrderViewHolder.statusImage.setImageResource(R.drawable.ic_work_order_unhandled);
        } else if ("已处理".equals(woStationStatus)) {
            workOrderViewHolder.statusImage.setImageResource(R.drawable.ic_work_order_handled);
        } else if (woStationStatus != null && woStationStatus.contains("完结")) {
            workOrderViewHolder.statusImage.setImageResource(R.drawable.ic_work_order_finished);
        } else {
            workOrderViewHolder.statusImage.setImageDrawable(null);
        }
        workOrderViewHolder.orderNoText.setText(workOrder.getWoNo());
        workOrderViewHolder.categoryText.setText(workOrder.getThirdLevel());
        // A new listener is set on each bind and captures this row's WorkOrder, so a recycled view
        // opens the order it currently shows.
        workOrderViewHolder.detailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The id, number and station status are passed as extras under the keys woId, woNo
                // and woStationStatus.
                intent.putExtra("woId", workOrder.getRecId());
                intent.putExtra("woNo", workOrder.getWoNo());
                intent.putExtra("woStationStatus", workOrder.getWoStationStatus());
                intent.setClass(context, AskQuestionActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WorkOrderAdapter.WorkOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent and false applies the RecyclerView's layout params without
        // attaching the view; RecyclerView attaches it itself.
        View view = layoutInflater.inflate(R.layout.layout_work_order_list_detail, parent, false);
        return new WorkOrderAdapter.WorkOrderViewHolder(view);
    }
}
