/*
 * Shows a complaint's details for the order number in the "ordNo" extra, and lets the user confirm
 * the complaint or open an appeal. initData() posts the order number and, on success, stores the
 * parsed ComplaintDetail in the complaint field and fills the text views. It shows the button area
 * only for appeal status "1", and shows the appeal section with up to five images only when an
 * appeal date is present. The complaint field is the state shared by the handlers: the appeal
 * button passes its ecId to AppealActivity and confirm() posts that ecId. Both therefore read the
 * default empty ComplaintDetail until the detail load has succeeded.
 */
package com.app.redshirt.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.order.complaint.AppealActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.ComplaintDetail;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.complain_appeal_layout)
public class TimeLineTextActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;

    private String orderNo;
    /**
     * Starts as an empty object so the button handlers can call getEcId() before the detail
     * response arrives; until then they read whatever that empty object returns.
     */
    private ComplaintDetail complaint = new ComplaintDetail();
    @ViewInject(R.id.complaint_cordno)
    TextView complaintNo;
    @ViewInject(R.id.complain_type)
    TextView complainType;
    @ViewInject(R.id.complaint_content)
    TextView complaintContent;

    @ViewInject(R.id.time0)
    TextView startTimeView;
    @ViewInject(R.id.time1)
    TextView appealTimeView;
    @ViewInject(R.id.appeal_reason)
    TextView appealReasonView;
    @ViewInject(R.id.image_1)
    ImageView image1View;
    @ViewInject(R.id.image_2)
    ImageView image2View;
    @ViewInject(R.id.image_3)
    ImageView image3View;
    @ViewInject(R.id.image_4)
    ImageView image4View;
    @ViewInject(R.id.image_5)
    ImageView image5View;
    @ViewInject(R.id.appeal_part)
    LinearLayout appealLayout;
    @ViewInject(R.id.button_layout)
    LinearLayout buttonLayout;
    @ViewInject(R.id.urgent_confirm)
    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("投诉详情");
        orderNo = getIntent().getStringExtra("ordNo");
        initData();
    }

    public void initData() {
        RequestParams params = new RequestParams(ApiUrls.findAppealDetailUrl);
        params.setConnectTimeout(30000);
        // Only ordNo is sent for the detail request, with no token, unlike confirm().
        params.addBodyParameter("ordNo",orderNo);
        HBXHttpClient.post(ApiUrls.findAppealDetailUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    // Code "1" fills the screen, "-1" opens LoginActivity, and any other code
                    // shows the server's message.
                    if ("1".equals(data.getCode())) {
                        String js=data.getData();
                        complaint = JSON.parseObject(js,ComplaintDetail.class);
                        complaintNo.setText(complaint.getOrdNo());
                        complainType.setText(complaint.getEcType());
                        complaintContent.setText(complaint.getEcDesc());
                        // Only status "1" shows the confirm and appeal buttons; "2", "4" and every
                        // other value hide them.
                        if ("1".equals(complaint.getEcAppealStatus())) {
                            buttonLayout.setVisibility(View.VISIBLE);
                        }else if ("2".equals(complaint.getEcAppealStatus())){
                            buttonLayout.setVisibility(View.GONE);
                        }else if ("4".equals(complaint.getEcAppealStatus())) {
                            buttonLayout.setVisibility(View.GONE);
                        }else {
                            buttonLayout.setVisibility(View.GONE);
                        }

                        // Whether the appeal section appears depends on a non-empty appeal date,
                        // not on the appeal status.
                        if (StringUtils.isNotEmpty(complaint.getEcAppealDate())){
                            appealLayout.setVisibility(View.VISIBLE);
                            startTimeView.setText(complaint.getEcStarttime());
                            appealTimeView.setText(complaint.getEcAppealDate());
                            appealReasonView.setText(complaint.getEcAppealReason());
                            String imgs = complaint.getEcAppealImgs();
                            if (StringUtils.isNotEmpty(imgs)) {
                                // The image field is parsed as a JSON array of strings. Indexes 0
                                // to 4 map to image1View through image5View, and entries past
                                // index 4 are ignored. For example, a three-item array fills the
                                // first three views and leaves the last two as the layout set
                                // them.
                                JSONArray array = JSONArray.parseArray(imgs);
                                for (int i = 0; i < array.size(); i++) {
                                    String pic = array.getString(i);

                                    if (i == 0) {
                                        ImageUtils.withInfoImage(context, pic, image1View);
                                        image1View.setVisibility(View.VISIBLE);
                                    } else if (i == 1) {
                                        ImageUtils.withInfoImage(context, pic, image2View);
                                        image2View.setVisibility(View.VISIBLE);
                                    } else if (i == 2) {
                                        ImageUtils.withInfoImage(context, pic, image3View);
                                        image3View.setVisibility(View.VISIBLE);
                                    } else if (i == 3) {
                                        ImageUtils.withInfoImage(context, pic, image4View);
                                        image4View.setVisibility(View.VISIBLE);
                                    } else if (i == 4) {
                                        ImageUtils.withInfoImage(context, pic, image5View);
                                        image5View.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }else{
                            appealLayout.setVisibility(View.GONE);
                        }
                    }else if ("-1".equals(data.getCode())) {
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Transport failures dismiss the progress dialog and show the network-out message.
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
        }, true);
    }

    @Event(value = {R.id.back_left, R.id.appeal_button,R.id.urgent_confirm})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.urgent_confirm:
                // Disabled while confirm() is in flight; its callbacks re-enable it on every
                // outcome except success, which finishes the activity.
                confirmButton.setEnabled(false);
                confirm();
                break;
            case R.id.appeal_button:
                intent = new Intent();
                intent.setClass(context, AppealActivity.class);
                // Passes the ecId loaded by initData(), which AppealActivity receives as the
                // "ecId" extra.
                intent.putExtra("ecId", complaint.getEcId());
                startActivity(intent);
                break;
            case R.id.back_left:
                finish();
                break;
        }
    }

    /**
     * Posts the complaint's ecId with the session token and the fixed value "2" for "from".
     */
    public void confirm() {
        RequestParams params = new RequestParams(ApiUrls.confirmComplainUrl);
        params.addBodyParameter("ecId", complaint.getEcId());
        params.addBodyParameter("token", token);
        params.addBodyParameter("from", "2");

        HBXHttpClient.post(ApiUrls.confirmComplainUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    // Success shows a toast and closes the screen. The "-1" and other-code
                    // branches re-enable the button first, so the user can retry after logging in
                    // or reading the message.
                    if ("1".equals(data.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "确认成功");
                        finish();
                    }else if ("-1".equals(data.getCode())) {
                        confirmButton.setEnabled(true);
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        confirmButton.setEnabled(true);
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    }
                } catch (Exception e) {
                    // A malformed response re-enables the button so the confirmation can be sent
                    // again.
                    confirmButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Network failure dismisses the dialog and gives the button back before showing
                // the network-out message.
                CustomProgressDialog.dismissDialog(progressDialog);
                confirmButton.setEnabled(true);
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
        }, true);
    }

}
