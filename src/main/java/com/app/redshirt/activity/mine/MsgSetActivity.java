/*
 * Shows notification settings: one switch is stored only on the device, and two are stored on the
 * server. onCreate sets the title and binds the voice switch to the "voice_reminder" preference.
 * Each onResume calls initData, which fetches the message settings, applies them to the new-order
 * and service switches, and only then attaches their listeners. Toggling either server switch
 * calls update with a type number that selects the single flag to post. Both requests use the
 * inherited progress dialog and show a network-error toast on failure.
 */
package com.app.redshirt.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.mine.MsgVO;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.msg_set_layout)
public class MsgSetActivity extends BaseActivity2 {

    @ViewInject(R.id.switch1)
    Switch newOrderSwitch;

    @ViewInject(R.id.switch2)
    Switch serviceSwitch;

    @ViewInject(R.id.switch3)
    Switch voiceSwitch;

    @ViewInject(R.id.title)
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("消息设置");
        // Only the stored string "1" turns the switch on. "0", a missing key or any other value
        // leaves the layout's default state.
        if("1".equals(SharedPreferencesUtils.getSharedPreferences("voice_reminder", activityContext))){
            voiceSwitch.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the stored state
        // does not write it again. Later toggles save "1" or "0" at once, with no server call.
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferencesUtils.setSharedPreferences("voice_reminder", "1", activityContext);
                }else{
                    SharedPreferencesUtils.setSharedPreferences("voice_reminder", "0", activityContext);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The server-side switch states are fetched again on every resume, not only on create.
        initData();
    }

    @Event({R.id.back_left})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
        }
    }

    public void initData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.findShopMessageInfoUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData response = JSONObject.parseObject(content, ResponseData.class);
                // For any code other than "1", the switches keep their layout state and get no
                // listeners, so toggling them sends nothing.
                if("1".equals(response.getCode())){
                    MsgVO msgVO = JSONObject.parseObject(response.getData(), MsgVO.class);

                    // The switches take the server values before their listeners are set, so on
                    // the first load applying these values does not post an update back.
                    newOrderSwitch.setChecked(msgVO.isNewOrderNotice() );
                    serviceSwitch.setChecked(msgVO.isServiceNotice() );

                    newOrderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The type number selects the field in update: 1 for new-order
                            // notices, 2 for service notices.
                            update(1);
                        }
                    });

                    serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            update(2);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                super.onError(arg0, arg1);
                CustomProgressDialog.dismissDialog(progressDialog);
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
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

    /**
     * Posts only the flag named by type, read from the switch's current state. For example,
     * turning the service switch off calls update(2) and sends the token plus serviceNotice=false.
     * A type other than 1 or 2 sends the token alone.
     */
    public void update(int type){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if(type==1){
            params.addBodyParameter("newOrderNotice",newOrderSwitch.isChecked()?"true":"false");
        }else if(type==2){
            params.addBodyParameter("serviceNotice",serviceSwitch.isChecked()?"true":"false");
        }

        HBXHttpClient.post(ApiUrls.setShopMessageInfoUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData response = JSONObject.parseObject(content, ResponseData.class);
                // On success nothing is done beyond dismissing the dialog; the switch already
                // shows the state that was sent.
                if("1".equals(response.getCode())){

                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                super.onError(arg0, arg1);
                CustomProgressDialog.dismissDialog(progressDialog);
                // A network failure dismisses the dialog and then shows the network_out string
                // resource as a toast, the same as in initData.
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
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
