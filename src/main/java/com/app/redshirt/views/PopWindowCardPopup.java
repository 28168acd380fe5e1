/*
 * A popup tied to one order that opens either the problem submission screen or the problem list,
 * passing the order number along. The constructor inflates the layout and wires both entries to
 * onClick. showOnAnchor measures the content first so it can place the window beside the anchor.
 * Any click closes the window after starting the activity.
 */
package com.app.redshirt.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.redshirt.R;
import com.app.redshirt.activity.wo.AddWorkOrderActivity;
import com.app.redshirt.activity.wo.WorkOrderListActivity;

/**
 * 订单详情“问题中心”的小弹窗：提交问题、查看该订单的问题列表
 */
public class PopWindowCardPopup extends PopupWindow implements View.OnClickListener {

    private final Activity activity;
    private final String ordNo;

    public PopWindowCardPopup(Activity activity, String ordNo, String token) {
        super(activity);
        this.activity = activity;
        this.ordNo = ordNo;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_window_card_popup, null);
        view.findViewById(R.id.tv_add_work_order).setOnClickListener(this);
        view.findViewById(R.id.tv_work_order_list).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background together with focusable lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.tv_add_work_order) {
            intent.setClass(activity, AddWorkOrderActivity.class);
        } else {
            intent.setClass(activity, WorkOrderListActivity.class);
        }
        intent.putExtra("ordNo", ordNo);
        activity.startActivity(intent);
        dismiss();
    }

    /**
     * 相对 anchor 显示
     *
     * @param vertPos     0 垂直居中，1 在上方，2 在下方，3 顶部对齐，4 底部对齐
     * @param horizPos    0 水平居中，1 在左侧，2 在右侧，3 左边对齐，4 右边对齐
     * @param fitInScreen 是否限制在屏幕内
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        View content = getContentView();
        // UNSPECIFIED specs give the content's natural size before it is shown, since a
        // WRAP_CONTENT window has no size yet.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // showAsDropDown places the popup at the anchor's bottom-left corner, so the offsets count
        // from there: with anchor height 40 and popup height 100, position 1 gives -140, putting
        // the popup's bottom on the anchor's top.
        int[] yOffsets = {-(anchor.getHeight() + height) / 2, -(anchor.getHeight() + height), 0, -anchor.getHeight(), -height};
        int[] xOffsets = {(anchor.getWidth() - width) / 2, -width, anchor.getWidth(), 0, anchor.getWidth() - width};
        setClippingEnabled(fitInScreen);
        showAsDropDown(anchor, xOffsets[horizPos], yOffsets[vertPos]);
    }
}
