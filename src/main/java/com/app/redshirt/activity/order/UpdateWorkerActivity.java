/*
 * Screen that assigns a worker to an order or replaces the current one, depending on the "worker"
 * extra. "0" means assign, and any other value means replace; that choice sets both the title and
 * the endpoint. onCreate reads the order id, deadline and current worker from the launching
 * intent. Tapping the worker field opens WorkerListActivity for a result, and onActivityResult
 * writes the chosen name and phone back into that field. submit then re-reads the field text,
 * splits it into name and phone, and posts them with the token and order id. The server's code
 * decides whether the screen finishes, opens login or shows the server message.
 */
package com.app.redshirt.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.mine.WorkerListActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.model.common.ResponseData;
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

/**
 * 指派工人，或者更换工人
 */
@ContentView(R.layout.update_worker_layout)
public class UpdateWorkerActivity extends BaseActivity {

    /**
     * Order id from the "recId" extra, sent as orderId on submit.
     */
    String recId;
    String endDate;
    String endAmPm;
    String workerName;
    String workerPhone;
    /**
     * "0" selects assign mode for both the title and the dispatch URL; any other value, null
     * included, selects replace mode.
     */
    String workerAction;

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.appointment_button)
    TextView submitButton;
    @ViewInject(R.id.select_worker)
    private EditText workerInput;
    @ViewInject(R.id.appointment_time)
    private EditText timeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the launching intent in the inherited field lets the worker-list launch reuse
        // it, so the picker receives all of these extras plus flag=dispatch.
        this.intent = getIntent();
        recId = getIntent().getStringExtra("recId");
        endDate = getIntent().getStringExtra("ordEnddate");
        endAmPm = getIntent().getStringExtra("ordEndampm");
        workerName = getIntent().getStringExtra("wkName");
        workerPhone = getIntent().getStringExtra("wkPhone");
        workerAction = getIntent().getStringExtra("worker");

        if ("0".equals(workerAction)) {
            titleView.setText("指派工人");
        } else {
            titleView.setText("更换工人");
        }
        // Missing extras are concatenated as the text null, so with neither date extra present the
        // field reads "null null".
        timeInput.setText(endDate + " " + endAmPm);
        // When no current worker name was passed, the field stays empty and submit refuses to send
        // until one is picked.
        if (StringUtils.isNotEmpty(workerName)) {
            workerInput.setText(workerName + " " + workerPhone);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker started from the select_worker click. A result without
        // a name leaves the previous choice unchanged.
        if (requestCode == 1) {
            String wkName = data.getStringExtra("wkName");
            if (StringUtils.isNotEmpty(wkName)) {
                workerName = wkName;
                workerPhone = data.getStringExtra("wkPhone");
                // Name and phone are joined by a single space, the separator submit later splits
                // on.
                workerInput.setText(workerName + " " + workerPhone);
            }
        }
    }

    @Event(value={R.id.back_left,R.id.appointment_button,R.id.select_worker})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.appointment_button:
                // The button is disabled before submitting so repeated taps send only one request.
                // It is re-enabled on every path except success, which finishes.
                submitButton.setEnabled(false);
                submit();
                break;
            case R.id.select_worker:
                // The flag is added to the reused launching intent, so the picker gets the order
                // extras along with flag=dispatch.
                intent.putExtra("flag", "dispatch");
                intent.setClass(context, WorkerListActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 提交修改
     */
    public void submit() {
        // 判断网络
        if (!isNetworkConnected(this)) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        RequestParams params = new RequestParams();

        // The request is built from the visible field text, not from workerName and workerPhone,
        // so the worker shown is the one sent.
        String name = workerInput.getText().toString();
        if (StringUtils.isEmpty(name)) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请选择工人");
            return;
        }
        // Only the first two space-separated tokens are used. "Ann 555" sends wkName=Ann and
        // wkPhone=555; text without a space sends neither parameter, but orderId and token are
        // still posted.
        String[] strings = name.split(" ");
        if (strings.length > 1) {
            params.addBodyParameter("wkName", strings[0]);
            params.addBodyParameter("wkPhone", strings[1]);
        }

        params.addBodyParameter("token", token);
        // The same fixed from=2 value is sent by the appeal submission in AppealActivity.
        params.addBodyParameter("from", "2");
        params.addBodyParameter("orderId", recId);

        String url;
        if ("0".equals(workerAction)) {      //指派工人
            url = ApiUrls.orderAppointmentDispatchUrl;
        } else {        //更新工人
            url = ApiUrls.orderModifyWorkerUrl;
        }

        HBXHttpClient.post(url, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();      // 判断Activity是否存在，不存在就不打开对话框，否则报错崩溃
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the dialog closes and the button is re-enabled, so the user
                // can retry at once.
                submitButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // A body that cannot be parsed, or a null parse result, throws into the catch
                    // below. That catch restores the button and shows a generic error instead of
                    // crashing.
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    // Code "1" is success, "-1" opens LoginActivity, and any other code shows the
                    // server's msg text.
                    if ("1".equals(data.getCode())) {
                        if ("0".equals(workerAction)) {      //指派工人
                            OtherUtils.showShortToastInAnyThread(activity, "派工成功");
                        } else {        //更新工人
                            OtherUtils.showShortToastInAnyThread(activity, "更换成功");
                        }
                        finish();
                    } else if ("-1".equals(data.getCode())) {
                        submitButton.setEnabled(true);
                        // A fresh Intent replaces the shared field, so a later worker-picker
                        // launch from this screen carries only the flag extra, without the order
                        // extras.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        submitButton.setEnabled(true);
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    }
                } catch (Exception e) {
                    submitButton.setEnabled(true);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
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
