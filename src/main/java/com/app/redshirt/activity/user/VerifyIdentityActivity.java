/*
 * Second step of password recovery: the user enters a phone number and the characters shown in a
 * picture loaded from the server, and the activity asks the server to text a code for the
 * modifyPassword case. The picture is loaded when the screen is created, when the picture is
 * tapped and after every server reply. The submit button is disabled on tap, and check() turns it
 * back on for each local or server failure. On success the phone number is passed to
 * BackPasswordActivity and this screen closes.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.constants.AppEventNames;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 输入验证码
 */
@ContentView(R.layout.verify_identity_layout)
public class VerifyIdentityActivity extends BaseActivity2 {

    @ViewInject(R.id.title)
    TextView title;//标题
    @ViewInject(R.id.et_phone)
    EditText phoneEt;
    @ViewInject(R.id.code_img)
    ImageView codeImg;
    @ViewInject(R.id.image_code)
    EditText imageCode;
    @ViewInject(R.id.tv_btn)
    TextView buttonEt;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	title.setText("找回密码");

		// The current timestamp is appended as the query, so every load uses a different URL and a
		// cached picture is not shown again.
		String urlInfo = ApiUrls.baseUrl + "data/verify?" + DateUtils.getTimestampByTime();
		ImageUtils.withUrlInfoImage(this.context, urlInfo, codeImg);
    }

    /**
     * One handler serves all three views; it is bound by the xUtils Event annotation, not by
     * setOnClickListener.
     */
    @Event({ R.id.back_left, R.id.tv_btn, R.id.code_img })
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.code_img:
    			String urlInfo = ApiUrls.baseUrl + "data/verify?" + DateUtils.getTimestampByTime();
    			ImageUtils.withUrlInfoImage(this.context, urlInfo, codeImg);
                break;
            case R.id.tv_btn:
            	// Disabling before the request stops repeated taps from sending several SMS
            	// requests at once; every early return and failure path below turns it back on.
            	buttonEt.setEnabled(false);	//禁用按钮
                check();
                break;
        }
    }
    
    /**
     * Checks the two inputs in order, phone first, then posts them. An empty phone number returns
     * before the picture code is checked, so only one toast appears.
     */
    public void check() {

		// 手机号
		final String mobile = phoneEt.getText().toString().trim();

        if (StringUtils.isEmpty(mobile)) {
        	buttonEt.setEnabled(true);
        	OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
            return;
        }
        
        String imgcode = imageCode.getText().toString().trim();
        if (StringUtils.isEmpty(imgcode)) {
        	buttonEt.setEnabled(true);
        	OtherUtils.showShortToastInAnyThread(this, "请输入图形码");
          return;
        }
        
        RequestParams requestParams = new RequestParams(ApiUrls.sendMobileCodeUrl);
        requestParams.addBodyParameter("mobileSmsType", AppEventNames.modifyPassword);
        requestParams.addBodyParameter("mobile", mobile);
        requestParams.addBodyParameter("verifyCode", imgcode);
		HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                // The dialog is shown only while the activity is alive, because showing a dialog
                // on a finishing activity can fail with a window error.
                if (!activity.isFinishing()) {
                	progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String data) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject hbxHttpResponse = JSON.parseObject(data, HBXHttpResponseWithObject.class);
            		// The picture is reloaded whatever the result, so a retry after a rejected
            		// code is made against a new picture.
            		String urlInfo = ApiUrls.baseUrl + "data/verify?" + DateUtils.getTimestampByTime();
            		ImageUtils.withUrlInfoImage(context, urlInfo, codeImg);
                    // This endpoint reports success with "1", not the "0" checked by the
                    // work-order screens.
                    if ("1".equals(hbxHttpResponse.getCode())) {
                    	// The number is passed as the "mobile" extra; finish() removes this
                    	// screen, so back navigation skips it.
                    	intent = new Intent();
                		intent.putExtra("mobile", mobile);
                    	intent.setClass(context, BackPasswordActivity.class);//跳转
                        startActivity(intent);
                        finish();
                    } else {
                    	OtherUtils.showShortToastInAnyThread(activity, hbxHttpResponse.getMsg());
                    	buttonEt.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    buttonEt.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	buttonEt.setEnabled(true);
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
    
    
}
