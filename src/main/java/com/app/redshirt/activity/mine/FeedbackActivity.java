/*
 * Collects free-text feedback, an optional contact and an anonymity flag, and posts them to the
 * customer-say endpoint. onCreate wires the submit and back buttons. submit checks the text,
 * builds the form body with the inherited token and passes it to HBXHttpClient, whose callback
 * shows and hides the inherited progress dialog and acts on the server's response code. A "1" code
 * closes the screen, a "-1" code opens the login screen, and any other code shows the server's
 * message.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.checkbox.SmoothCheckBox;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.feedback_layout)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.et_text)
    EditText contentEdit;
    @ViewInject(R.id.phone)
    EditText phoneEdit;
    @ViewInject(R.id.anonymous)
    SmoothCheckBox anonymousCheckBox;
    @ViewInject(R.id.tv_btn)
    TextView submitButton;
    @ViewInject(R.id.back_left)
    ImageView backButton;

    @ViewInject(R.id.title)
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("意见反馈");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submit(){
        // Only the feedback text is trimmed, so text made only of spaces counts as empty and stops
        // the submit before any request is built.
        String content = contentEdit.getText().toString().trim();
        if(StringUtils.isEmpty(content)){
            OtherUtils.showShortToastInAnyThread(context, "请输入您的宝贵意见");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("content", content);
        // The contact is sent as typed, untrimmed, and may be an empty string; it gets no format
        // check.
        params.addBodyParameter("contact", phoneEdit.getText().toString());
        // The checkbox state is sent as the literal string "true" or "false".
        params.addBodyParameter("anonymous",anonymousCheckBox.isChecked()?"true":"false");
        // sayMode has the same fixed value on every submit from this screen.
        params.addBodyParameter("sayMode", "3");

        HBXHttpClient.post(ApiUrls.customerSayUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is dismissed in both onSuccess and onError, so it does not
                // stay up after a failed request.
                progressDialog.show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                CustomProgressDialog.dismissDialog(progressDialog);
                // The response is parsed as ResponseData and the branch is chosen by its code
                // string. Calling equals on the literal sends a null code to the last branch.
                ResponseData response = JSON.parseObject(content, ResponseData.class);
                if ("1".equals(response.getCode())) {
                    OtherUtils.showShortToastInAnyThread(context, "保存成功");
                    finish();
                } else if ("-1".equals(response.getCode())) {
                    // This activity is not finished here, so it stays on the back stack beneath
                    // the login screen.
                    intent = new Intent();
                    intent.setClass(activityContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                super.onError(arg0, arg1);
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                super.onCancelled(arg0);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }

}
