/*
 * Reuses the quote list screen unchanged, apart from the endpoint and the title.
 */
package com.app.redshirt.activity.home;

import android.os.Bundle;
import android.widget.TextView;

import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.lists.QuoteListActivity;

/**
 * 历史订单（历史报价）列表：和已报价列表同一个页面、同样分页，取历史报价接口
 */
public class HistoryOrderActivity extends QuoteListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds this endpoint during all of
        // the parent's setup.
        listUrl = ApiUrls.findHistoryQuoteOrderByPageUrl;
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("历史订单");
    }
}
