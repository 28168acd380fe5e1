/*
 * Edits one profile field, chosen by the "type" extra, and posts the new value to the server.
 * onCreate matches type against six UserInfoField names, sets the label, fills in the current
 * value from the "content" extra and shows either the select row, whose tap opens a dialog built
 * around selectText, or the free-text row, which only the delivery address uses. On confirm,
 * getEvent reads the value back from the view that branch used and adds the field's name, its
 * setUp code and the token. It then posts them to updateShopUserInfoUrl; a "1" reply closes the
 * screen and "-1" opens PasswordLoginActivity.
 */
package com.app.redshirt.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.dispatch.UserInfoField;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.common.SelectModel;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.update_person_data_layout)
public class UpdatePersonDataActivity extends BaseActivity {

    @ViewInject(R.id.select_label)
    TextView selectLabel;

    @ViewInject(R.id.edit_label)
    TextView editLabel;

    @ViewInject(R.id.select_layout)
    LinearLayout selectLayout;

    @ViewInject(R.id.edit_layout)
    LinearLayout editLayout;

    @ViewInject(R.id.select_text)
    EditText selectText;

    @ViewInject(R.id.edit_text)
    EditText editText;

    @ViewInject(R.id.title)
    TextView titleView;
    /**
     * The field's UserInfoField name from the intent; both onCreate and the confirm handler branch
     * on it, and a name that matches none of the six takes no branch.
     */
    String type;
    /**
     * Starts as the current value passed in and is overwritten with the edited value when confirm
     * is tapped.
     */
    String content;
    /**
     * Built in onCreate for birthday, sex and the three list fields; the delivery-address branch
     * builds none and uses the edit row instead.
     */
    Dialog dialog;
    String options[] = new String[]{};
    /**
     * Choices handed to the select dialog, filled only in onCreate by the sex, service type,
     * service class and coverage branches.
     */
    ArrayList<SelectModel> selectModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        content = getIntent().getStringExtra("content");
        titleView.setText("修改信息");
        // Birthday gets its own date dialog tied to selectText, and the free-text row is hidden.
        if(UserInfoField.birthday.getName().equals(type)){
            selectLabel.setText("生日");
            dialog = CustomProgressDialog.getBirthDayDialog(context, selectText);
            selectText.setText(content);
            selectLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        }else if(UserInfoField.deliveryAddress.getName().equals(type)){
            // The delivery address is the only field typed freely, so only here the edit row is
            // shown and no dialog is built.
            editLabel.setText("收货地址");
            editText.setText(content);
            selectLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }else if(UserInfoField.sex.getName().equals(type)){
            // Sex offers two fixed choices; false is passed to getSelectDialog here, while the
            // service type, service class and coverage branches pass true.
            selectModels.add(new SelectModel("男"));
            selectModels.add(new SelectModel("女"));
            selectLabel.setText("性别");
            selectText.setText(content);
            selectLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            dialog = CustomProgressDialog.getSelectDialog(context,selectModels,false,selectText);
        }else if(UserInfoField.spServtype.getName().equals(type)){
            // Service type choices come from the service_type_data string array, one SelectModel
            // per entry, with no setSel call, unlike the coverage branch.
            String[] data = getResources().getStringArray(R.array.service_type_data);
            for(String s : data){
                selectModels.add(new SelectModel(s));
            }
            selectLabel.setText("服务类型");
            selectText.setText(content);
            selectLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            dialog = CustomProgressDialog.getSelectDialog(context,selectModels,true,selectText);
        }else if(UserInfoField.spServclass.getName().equals(type)){
            // Same as the service type branch, but filled from service_class_data.
            String[] data = getResources().getStringArray(R.array.service_class_data);
            for(String s : data){
                selectModels.add(new SelectModel(s));
            }
            selectLabel.setText("服务类别");
            selectText.setText(content);
            selectLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            dialog = CustomProgressDialog.getSelectDialog(context,selectModels,true,selectText);
        }else if(UserInfoField.spCoverRegion.getName().equals(type)){
            // The choices are the regions in content ("A,B", as the multi-select writes them), all
            // checked, so confirm keeps what is not unchecked.
            for(String s : StringUtils.isEmpty(content) ? new String[0] : content.split(",")){
                // Empty or null content adds no models, so the dialog gets an empty list; "A,B"
                // adds two models, both selected.
                SelectModel model = new SelectModel(s);
                model.setSel(true);
                selectModels.add(model);
            }
            selectLabel.setText("覆盖范围");
            selectText.setText(content);
            selectLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            dialog = CustomProgressDialog.getSelectDialog(context,selectModels,true,selectText);
        }
    }

    @Event({R.id.back_left, R.id.select_text, R.id.confirm_submit})
    private void getEvent(View view) {
        switch(view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.select_text:
                dialog.show();
                break;
            case R.id.confirm_submit:
                // Built without a URL; the URL is passed to HBXHttpClient.post below.
                RequestParams params = new RequestParams();
                if(UserInfoField.birthday.getName().equals(type)){
                    // The select fields send whatever selectText holds at confirm time, which is
                    // still the original content if nothing changed it.
                    content = selectText.getText().toString();
                    params.addBodyParameter(UserInfoField.birthday.getName(),content);
                    // setUp carries the field's getCode() value as a decimal string. Each branch
                    // sends its field name plus setUp.
                    params.addBodyParameter("setUp",UserInfoField.birthday.getCode()+"");
                }else if(UserInfoField.deliveryAddress.getName().equals(type)){
                    // The delivery address is taken from editText as typed, without trimming.
                    content = editText.getText().toString();
                    params.addBodyParameter(UserInfoField.deliveryAddress.getName(),content);
                    params.addBodyParameter("setUp",UserInfoField.deliveryAddress.getCode()+"");
                }else if(UserInfoField.sex.getName().equals(type)){
                    content = selectText.getText().toString();
                    // The server takes sex as a digit: "女" becomes "0", and anything else,
                    // including "男" or empty text, becomes "1".
                    if("女".equals(content)){
                        params.addBodyParameter(UserInfoField.sex.getName(),"0");
                    }else{
                        params.addBodyParameter(UserInfoField.sex.getName(),"1");
                    }
                    params.addBodyParameter("setUp",UserInfoField.sex.getCode()+"");
                }else if(UserInfoField.spServtype.getName().equals(type)){
                    content = selectText.getText().toString();
                    params.addBodyParameter(UserInfoField.spServtype.getName(),content);
                    params.addBodyParameter("setUp",UserInfoField.spServtype.getCode()+"");
                }else if(UserInfoField.spServclass.getName().equals(type)){
                    content = selectText.getText().toString();
                    params.addBodyParameter(UserInfoField.spServclass.getName(),content);
                    params.addBodyParameter("setUp",UserInfoField.spServclass.getCode()+"");
                }else if(UserInfoField.spCoverRegion.getName().equals(type)){
                    content = selectText.getText().toString();
                    params.addBodyParameter(UserInfoField.spCoverRegion.getName(),content);
                    params.addBodyParameter("setUp",UserInfoField.spCoverRegion.getCode()+"");
                }
                // The token is added after the branches, so it is sent for every field; if type
                // matched none of them, it is the only parameter.
                params.addBodyParameter("token",token);
                HBXHttpClient.post(ApiUrls.updateShopUserInfoUrl, params, new HBXHttpCommonCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        CustomProgressDialog.dismissDialog(progressDialog);
                        // Parsed as ResponseData; only its code and msg are read.
                        ResponseData data = JSON.parseObject(result,ResponseData.class);
                        // "1" means the change was saved: a toast is shown and the screen
                        // finishes, returning to whatever opened it.
                        if("1".equals(data.getCode())) {
                            OtherUtils.showShortToastInAnyThread(activity,"修改成功");
                            finish();
                        }else if("-1".equals(data.getCode())){
                            intent = new Intent();
                            intent.setClass(context, PasswordLoginActivity.class);
                            startActivity(intent);
                        }else{
                            OtherUtils.showShortToastInAnyThread(activity,data.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any network failure shows one fixed message; nothing is enabled again,
                        // since this handler disables no button before posting.
                        super.onError(ex, isOnCallback);
                        CustomProgressDialog.dismissDialog(progressDialog);
                        OtherUtils.showShortToastInAnyThread(activity, "服务器出错");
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
                break;
        }
    }
}
