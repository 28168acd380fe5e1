/*
 * Shows one complaint for the order number in the "ordNo" extra and lets the user act on it.
 * initData posts that number, then fills the text fields, up to six attachment thumbnails, a
 * countdown and a step indicator from the returned ComplaintDetail, which it keeps in the detail
 * field for the click handlers. initData runs from onCreate, again on every onResume, and after a
 * successful confirm(). The screen therefore reloads after returning from the appeal, consult or
 * image screens. The click handler opens an image viewer, the appeal screen or the consult
 * records, or shows a confirm dialog whose button calls confirm(). All of these read detail, which
 * stays null until a load succeeds, and only the consult case checks for that.
 */
package com.app.redshirt.activity.order.complaint;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.order.BigImageActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.ComplaintDetail;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.other.ComplaintTimer;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 投诉详情界面
 */
@ContentView(R.layout.complaint_detail_layout)
public class ComplaintDetailActivity extends BaseActivity{

    @ViewInject(value = R.id.title)
    TextView titleText;

    @ViewInject(value = R.id.complaint_result)
    TextView complaintResult;

    @ViewInject(value = R.id.time_text)
    TextView timeText;

    @ViewInject(value = R.id.order_no)
    TextView orderNo;

    @ViewInject(value = R.id.complaint_reason)
    TextView complaintReason;

    @ViewInject(value = R.id.complaint_remark)
    TextView complaintRemark;

    @ViewInject(value = R.id.complaint_desc_layout)
    LinearLayout complaintDescLayout;

    @ViewInject(value = R.id.complaint_desc)
    TextView complaintDesc;

    @ViewInject(value = R.id.refuse_image_1)
    ImageView refuseImage1;

    @ViewInject(value = R.id.refuse_image_2)
    ImageView refuseImage2;

    @ViewInject(value = R.id.refuse_image_3)
    ImageView refuseImage3;

    @ViewInject(value = R.id.refuse_image_4)
    ImageView refuseImage4;

    @ViewInject(value = R.id.refuse_image_5)
    ImageView refuseImage5;

    @ViewInject(value = R.id.refuse_image_6)
    ImageView refuseImage6;

    @ViewInject(value = R.id.button_layout)
    LinearLayout buttonLayout;

    /**
     * Row holding the first three thumbnails; onSuccess makes it visible only when there is at
     * least one image.
     */
    @ViewInject(value = R.id.rl_1)
    RelativeLayout firstImageLayout;

    /**
     * Row holding thumbnails four to six; onSuccess makes it visible only when there is a fourth
     * image.
     */
    @ViewInject(value = R.id.ll_2)
    LinearLayout secondImageLayout;

    /**
     * view_1, view_3 and view_5 take dot drawables and view_2, view_4, view_6 and view_7 take
     * plain colours in onSuccess; together they form the step indicator.
     */
    @ViewInject(value = R.id.view_1)
    TextView stepView1;

    @ViewInject(value = R.id.view_3)
    TextView stepView3;

    @ViewInject(value = R.id.view_5)
    TextView stepView5;

    @ViewInject(value = R.id.view_2)
    TextView stepView2;

    @ViewInject(value = R.id.view_4)
    TextView stepView4;

    @ViewInject(value = R.id.view_6)
    TextView stepView6;

    @ViewInject(value = R.id.view_7)
    TextView stepView7;

    /**
     * Read once in onCreate from the "ordNo" extra and sent with every detail request.
     */
    String ordNo;

    /**
     * Replaced on each successful load; the click handlers and confirm() read the latest value.
     */
    ComplaintDetail detail;

    /**
     * Copy of detail's status, used only to choose the step indicator branch in onSuccess.
     */
    String appealStatus;

    /**
     * At most one countdown runs at a time: onSuccess cancels the old timer before it creates a
     * new one, and onDestroy cancels it as well.
     */
    ComplaintTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ordNo = getIntent().getStringExtra("ordNo");
        titleText.setText("投诉处理");
        initData();
    }

    public void initData(){
        RequestParams params = new RequestParams(ApiUrls.findAppealDetailUrl);
        params.setConnectTimeout(30000);
        // Unlike confirm(), this request sends only the order number, without the token.
        params.addBodyParameter("ordNo",ordNo);
        HBXHttpClient.post(ApiUrls.findAppealDetailUrl, params, new HBXHttpCommonCallback<String>(){

            @Override
            public void onStart() {
                // Showing a dialog on an activity that is finishing can fail for lack of a window,
                // so the dialog is skipped then.
                if(!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(data.getCode())) {
                        detail = JSON.parseObject(data.getData(),ComplaintDetail.class);
                        complaintResult.setText(detail.getEcAppealStatusLabel());
                        orderNo.setText(detail.getOrdNo());
                        complaintReason.setText(detail.getEcType());
                        complaintRemark.setText(detail.getEcDesc());
                        // An empty ecResult hides the whole description block rather than showing
                        // an empty label.
                        if(StringUtils.isNotEmpty(detail.getEcResult())){
                            complaintDesc.setText(detail.getEcResult());
                            complaintDescLayout.setVisibility(View.VISIBLE);
                        }else{
                            complaintDescLayout.setVisibility(View.GONE);
                        }
                        String ecImgurl = detail.getEcImgurl();
                        if(StringUtils.isNotEmpty(ecImgurl)){
                            // Example: "a,b,c,d" gives four URLs. i=0 shows the first row and
                            // image 1, i=1 and i=2 fill images 2 and 3, and i=3 shows the second
                            // row and image 4. URLs past the sixth are ignored.
                            String[] split = ecImgurl.split(",");
                            for(int i=0;i<split.length;i++){
                                String url = split[i];
                                if(i ==0 ){
                                    firstImageLayout.setVisibility(View.VISIBLE);
                                    ImageUtils.withInfoImage(context,url,refuseImage1);
                                    refuseImage1.setVisibility(View.VISIBLE);
                                }else if(i == 1){
                                    ImageUtils.withInfoImage(context,url,refuseImage2);
                                    refuseImage2.setVisibility(View.VISIBLE);
                                }else if(i == 2){
                                    ImageUtils.withInfoImage(context,url,refuseImage3);
                                    refuseImage3.setVisibility(View.VISIBLE);
                                }else if(i==3){
                                    secondImageLayout.setVisibility(View.VISIBLE);
                                    ImageUtils.withInfoImage(context,url,refuseImage4);
                                    refuseImage4.setVisibility(View.VISIBLE);
                                }else if(i==4){
                                    ImageUtils.withInfoImage(context,url,refuseImage5);
                                    refuseImage5.setVisibility(View.VISIBLE);
                                }else if(i==5){
                                    ImageUtils.withInfoImage(context,url,refuseImage6);
                                    refuseImage6.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Cancelling first stops an earlier countdown from still writing to
                        // timeText once the new one starts on reload.
                        if(timer != null){
                            timer.cancel();
                        }
                        // A countdown of zero or less hides the time text instead of starting a
                        // timer.
                        if(detail.getCountDownTime() > 0){
                            timer = new ComplaintTimer(timeText,detail.getCountDownTime(),1000L);
                            timer.start();
                        }else{
                            timeText.setVisibility(View.GONE);
                        }
                        // Each branch sets every step view and the button row. A status outside
                        // these five leaves the views as the previous load set them, or as the
                        // layout declares them on first load.
                        appealStatus = detail.getEcAppealStatus();
                        if("LAUNCH".equals(appealStatus)){
                            // LAUNCH: only view_1 gets the hollow dot, while the later dots and
                            // all connectors are grey (#bbbbbb). The action button row is shown
                            // only in this state.
                            stepView1.setBackgroundResource(R.drawable.shape_dot_hollow);
                            stepView3.setBackgroundResource(R.drawable.circle_dot_15_gray);
                            stepView5.setBackgroundResource(R.drawable.circle_dot_15_gray);
                            stepView2.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            stepView4.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            stepView6.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            stepView7.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            buttonLayout.setVisibility(View.VISIBLE);
                        }else if("CONFIRM".equals(appealStatus) || "CANCEL".equals(appealStatus)){
                            // CONFIRM or CANCEL: view_1 and view_3 are filled, the hollow dot
                            // moves to view_5, and every connector gets the semi-transparent red
                            // #80FF5252 (alpha 0x80).
                            stepView1.setBackgroundResource(R.drawable.cricle_dot_15);
                            stepView3.setBackgroundResource(R.drawable.cricle_dot_15);
                            stepView5.setBackgroundResource(R.drawable.shape_dot_hollow);
                            stepView2.setBackgroundColor(Color.parseColor("#80FF5252"));
                            stepView4.setBackgroundColor(Color.parseColor("#80FF5252"));
                            stepView6.setBackgroundColor(Color.parseColor("#80FF5252"));
                            stepView7.setBackgroundColor(Color.parseColor("#80FF5252"));
                            buttonLayout.setVisibility(View.GONE);
                        }else if("IN_COMPLAINT".equals(appealStatus) || "HBX_INVOLVED".equals(appealStatus)){
                            // IN_COMPLAINT or HBX_INVOLVED: view_1 is filled, view_3 gets the
                            // hollow dot and view_5 stays grey. Connectors view_2 and view_7 are
                            // red, while view_4 and view_6 stay grey.
                            stepView1.setBackgroundResource(R.drawable.cricle_dot_15);
                            stepView3.setBackgroundResource(R.drawable.shape_dot_hollow);
                            stepView5.setBackgroundResource(R.drawable.circle_dot_15_gray);
                            stepView2.setBackgroundColor(Color.parseColor("#80FF5252"));
                            stepView4.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            stepView6.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            stepView7.setBackgroundColor(Color.parseColor("#80FF5252"));
                            buttonLayout.setVisibility(View.GONE);
                        }

                    }else if("-1".equals(data.getCode())){
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity,data.getMsg());
                    }
                }catch (Exception e){
                    // The progress dialog was already dismissed at the top of the try, so only the
                    // toast is needed here.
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

    @Event({R.id.refuse_image_1,R.id.refuse_image_2,R.id.refuse_image_3,R.id.refuse_image_4,R.id.refuse_image_5,
            R.id.refuse_image_6,R.id.back_left,R.id.confirm_button,R.id.go_appeal,R.id.rl_consult})
    private void getEvent(View v){
        switch (v.getId()){
            case R.id.refuse_image_1:
                // Index i of refuse_image_(i+1) matches the index onSuccess used when it split
                // ecImgurl, so the viewer opens at the tapped picture.
                showBigImage(detail.getEcImgurl(),0);
                break;
            case R.id.refuse_image_2:
                showBigImage(detail.getEcImgurl(),1);
                break;
            case R.id.refuse_image_3:
                showBigImage(detail.getEcImgurl(),2);
                break;
            case R.id.refuse_image_4:
                showBigImage(detail.getEcImgurl(),3);
                break;
            case R.id.refuse_image_5:
                showBigImage(detail.getEcImgurl(),4);
                break;
            case R.id.refuse_image_6:
                showBigImage(detail.getEcImgurl(),5);
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.confirm_button:
                // The complaint's expected result becomes the body text of the confirmation
                // dialog.
                String expectResult = detail.getExpectResult();
                Dialog dialog = CustomProgressDialog.getConfirmDialog(context, "退款确认", expectResult);
                // dialog.findViewById searches only the dialog's own views, so this finds the
                // dialog's button, not the page button with the same id.
                Button confirmBtn = (Button) dialog.findViewById(R.id.confirm_button);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // confirm() only starts the request, so the dialog closes at once while
                        // the progress dialog covers the call.
                        confirm();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.go_appeal:
                intent = new Intent();
                intent.setClass(context,AppealActivity.class);
                // AppealActivity gets the complaint id, not the order number this screen was
                // opened with.
                intent.putExtra("ecId",detail.getEcId());
                startActivity(intent);
                break;
            case R.id.rl_consult:
                // A tap before the first load succeeds is ignored here instead of reading a null
                // detail.
                if(detail == null){
                    break;
                }
                intent = new Intent();
                intent.setClass(context,ComplaintConsultActivity.class);
                intent.putExtra("ecId",detail.getEcId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        // On first launch this runs right after onCreate, so the detail is requested from both.
        // Each later resume reloads it.
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the countdown from running on after the screen is destroyed.
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    private void showBigImage(String str , int position){
        // The whole ecImgurl string is turned into a list and handed to BigImageActivity with the
        // index to start at, so the viewer can page through every attachment.
        List<String> imageList = CommonUtil.StringToList(str);
        intent = new Intent();
        intent.putExtra("position",position);
        intent.putStringArrayListExtra("paths", (ArrayList<String>) imageList);
        intent.setClass(context, BigImageActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the complaint id, the token and a fixed "from" value; on success it calls initData so
     * the new status and step indicator are shown.
     */
    public void confirm(){
        RequestParams params = new RequestParams(ApiUrls.confirmComplainUrl);
        params.addBodyParameter("ecId",detail.getEcId());
        params.addBodyParameter("token",token);
        params.addBodyParameter("from","2");
        HBXHttpClient.post(ApiUrls.confirmComplainUrl, params, new HBXHttpCommonCallback<String>(){

            @Override
            public void onStart() {
                if(!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(data.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity,"确认成功");
                        // Reloading refreshes detail, the step indicator and the button row for
                        // the new status.
                        initData();
                    }else if("-1".equals(data.getCode())){
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity,data.getMsg());
                    }
                }catch (Exception e){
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


}
