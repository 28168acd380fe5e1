/*
 * Shows the negotiation records of one complaint in a list. onCreate reads the complaint id from
 * the launching Intent's "ecId" extra, binds a ConsultAdapter to an empty list and calls initData,
 * which posts one request for the first 20 records of that id. On success the records are appended
 * to the list the adapter already holds and the list is redrawn. A "-1" code opens LoginActivity
 * instead, and any other code, a parse failure or a network error shows a toast.
 */
package com.app.redshirt.activity.order.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.adapter.ConsultAdapter;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.ComplaintConsult;
import com.app.redshirt.model.order.ComplaintConsultModel;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 投诉协商
 */
@ContentView(R.layout.complaint_consult_layout)
public class ComplaintConsultActivity extends BaseActivity{

    @ViewInject(value = R.id.title)
    TextView titleText;

    @ViewInject(value = R.id.listview)
    ListView listView;

    ConsultAdapter adapter;

    /**
     * Shared by reference with the adapter, so initData only has to add to this list and notify
     * the adapter.
     */
    List<ComplaintConsult> consults;

    /**
     * Set once in onCreate from the "ecId" extra, which ComplaintDetailActivity fills with the
     * complaint's id.
     */
    String ecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views from @ViewInject are first used after super.onCreate, the only call before
        // them that could have filled those fields.
        ecId = getIntent().getStringExtra("ecId");
        titleText.setText("投诉协商记录");
        consults = new ArrayList<>();
        // The adapter is built on the same list object that initData later adds to, so the list
        // must not be reassigned after this line.
        adapter = new ConsultAdapter(context,consults);
        listView.setAdapter(adapter);
        initData();
    }

    public void initData(){
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        params.addBodyParameter("token",token);
        // Only page 1 with 20 entries is asked for, so if the complaint has more records, only the
        // first 20 the server returns are shown.
        params.addBodyParameter("currentPage", "1");
        params.addBodyParameter("pageNumber", "20");
        params.addBodyParameter("ecId", ecId);
        HBXHttpClient.post(ApiUrls.findEntreComplainRecordByPageUrl, params, new HBXHttpCommonCallback<String>(){

            @Override
            public void onStart() {
                // Showing a dialog on an activity that is finishing can fail for lack of a window,
                // so the dialog is skipped then.
                if(!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The dialog is closed before parsing, so it is gone whichever branch below
                    // runs.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(data.getCode())) {
                        ComplaintConsultModel model = JSON.parseObject(data.getData(), ComplaintConsultModel.class);
                        // If the records list is missing, addAll throws, and the catch shows
                        // network_error instead of an empty list.
                        consults.addAll(model.getEntreComplainRecords());
                        adapter.notifyDataSetChanged();
                    }else if("-1".equals(data.getCode())){
                        // intent is not declared in this class, so it comes from BaseActivity
                        // along with context, activity, token and progressDialog.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity,data.getMsg());
                    }
                }catch (Exception e){
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        },true);
    }

    @Event(R.id.back_left)
    private void getEvent(View v){
        // The @Event binding lists only back_left, so this check always passes.
        if(v.getId() == R.id.back_left){
            finish();
        }
    }



}
