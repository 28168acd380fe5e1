/*
 * Binds Order items to order_list_item rows through BaseQuickAdapter with load-more support. Each
 * row gets the first goods image, up to two label tags, goods text, either the outlet fee or the
 * quote end time depending on status, a shortened guest address and the order type.
 * OrderViewHolder finds the row's views once when created, and convert only fills them.
 */
package com.app.redshirt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.model.order.Order;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

public class OrderListAdapter extends BaseQuickAdapter<Order, OrderListAdapter.OrderViewHolder> implements com.chad.library.adapter.base.module.LoadMoreModule {

    private Context context;
    private LayoutInflater inflater;

    public OrderListAdapter(Context context, ArrayList<Order> orders) {
        super(R.layout.order_list_item, orders);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void convert(OrderViewHolder orderViewHolder, Order order) {
        String firstGoodImg = order.getOrdGoodsFirst();
        // Clearing the image when there is no URL keeps a reused row from showing another order's
        // goods picture.
        if (StringUtils.isNotEmpty(firstGoodImg)) {
            ImageUtils.withFirstGoodsImage(context,firstGoodImg,orderViewHolder.firstGoodsImage);
        } else {
            orderViewHolder.firstGoodsImage.setImageDrawable(null);
        }


        String[] labels= order.getOrdLabels();
        // Two or more labels fill arrival and moveFloor with the first two. One label fills
        // arrival and hides moveFloor, and a null or empty array hides both. Labels past the
        // second are not shown.
        if(labels!=null && labels.length>0){
            if(labels.length>1){

                orderViewHolder.arrival.setText(labels[0]);
                orderViewHolder.arrival.setVisibility(View.VISIBLE);

                orderViewHolder.moveFloor.setText(labels[1]);
                orderViewHolder.moveFloor.setVisibility(View.VISIBLE);

            }else if(labels.length>0){
                orderViewHolder.arrival.setText(labels[0]);
                orderViewHolder.arrival.setVisibility(View.VISIBLE);

                orderViewHolder.moveFloor.setVisibility(View.GONE);
            }
        }else{
            orderViewHolder.arrival.setVisibility(View.GONE);
            orderViewHolder.moveFloor.setVisibility(View.GONE);
        }



        orderViewHolder.goodsName.setText(order.getOrdInnerGdsTail());

        // Status "4" shows the outlet fee with a yuan sign, e.g. ￥80. Any other status shows "报价结束
        // " followed by the stop time.
        if ("4".equals(order.getOrdStatus())) {
            orderViewHolder.orderMoney.setText("￥" + order.getOrdOutletsfee());
        } else {
            orderViewHolder.orderMoney.setText("报价结束 " + order.getOrdStoptime());
        }

        String address = order.getOrdGuestaddress();
        // Addresses over 15 characters are cut to 15 plus an ellipsis: a 20-character address
        // shows its first 15 characters then "...".
        if (address.length() > 15) {
            orderViewHolder.orderAddress.setText(address.substring(0, 15).concat("..."));
        } else {
            orderViewHolder.orderAddress.setText(address);
        }

        String type = order.getOrdType();
        orderViewHolder.orderType.setText(type);

        // Both branches set shape_order_type, so the background is the same whatever the type.
        if ("维修".equals(type)) {
            orderViewHolder.orderType.setBackgroundResource(R.drawable.shape_order_type);
        } else {
            orderViewHolder.orderType.setBackgroundResource(R.drawable.shape_order_type);
        }
    }

    /**
     * Looks up every view of one order_list_item row at construction so convert can bind without
     * searching.
     */
    static class OrderViewHolder extends BaseViewHolder {

        private ImageView firstGoodsImage;
        private TextView  arrival;
        private TextView moveFloor;
        private TextView  goodsName;
        private TextView  orderMoney;
        private TextView  orderAddress;
        private TextView  orderType;

        private ImageView platformIcon;

        public OrderViewHolder(View itemView) {
            super(itemView);

            firstGoodsImage=itemView.findViewById(R.id.first_goods_image);
            arrival=itemView.findViewById(R.id.arrival);
            moveFloor=itemView.findViewById(R.id.move_floor);
            goodsName=itemView.findViewById(R.id.goods_name);

            platformIcon=itemView.findViewById(R.id.platform_icon);

            orderMoney = itemView.findViewById(R.id.order_money);
            orderAddress = itemView.findViewById(R.id.order_address);
            orderType = itemView.findViewById(R.id.order_type);
        }

    }
}
