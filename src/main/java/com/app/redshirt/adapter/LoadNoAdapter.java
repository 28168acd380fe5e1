/*
 * Lists LoadNo entries in loadno_layout rows through BaseQuickAdapter. Its LoadNoViewHolder looks
 * up the two TextViews once, and convert writes each entry's number and shows an arrival tag only
 * for arrived entries.
 */
package com.app.redshirt.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.model.order.LoadNo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

public class LoadNoAdapter extends BaseQuickAdapter<LoadNo, LoadNoAdapter.LoadNoViewHolder> {

    Context context;
    public LoadNoAdapter(Context context, ArrayList<LoadNo> loads) {
        super(R.layout.loadno_layout, loads);
        this.context=context;
    }

    @Override
    protected void convert(LoadNoViewHolder loadNoViewHolder, LoadNo load) {

        loadNoViewHolder.numberText.setText(load.getNo());

        // Only an arrival value of exactly "1" shows the "已到货" tag. Any other value, null
        // included, hides it, so a reused row drops an earlier tag.
        if("1".equals(load.getArrival())){
            loadNoViewHolder.arrivalText.setText("已到货");
            loadNoViewHolder.arrivalText.setVisibility(View.VISIBLE);
        }else{
            loadNoViewHolder.arrivalText.setVisibility(View.GONE);
        }
    }

    static class LoadNoViewHolder extends BaseViewHolder {
        private TextView numberText;
        private TextView arrivalText;
        public LoadNoViewHolder(View itemView) {
            super(itemView);
            numberText=itemView.findViewById(R.id.tv_no);
            arrivalText=itemView.findViewById(R.id.tv_arrival);
        }
    }


}
