/*
 * Shows the message thread of one work order, lets the user post a new message, and lets them mark
 * the order solved or unsolved. The order id, number and status come from the launching intent.
 * The id keys every request, and the number becomes the title. loadMessages() runs from
 * initViews() at creation and again after each successful send or close. It is also where
 * loadingDialog is created, and solveQuestion() and sendMessage() then reuse that dialog. All
 * three requests post the token from the base class and treat a code of "0" as success.
 */
package com.app.redshirt.activity.wo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.adapter.AskQuestionAdapter;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.model.wo.QuestionMsgList;
import com.app.redshirt.model.wo.WorkOrderTail;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The back and right buttons are injected by xUtils; the other views are looked up in initViews().
 */
@ContentView(R.layout.ask_question_layout)
public class AskQuestionActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.back_left)
    private ImageView backBT;

    @ViewInject(R.id.right_btn)
    private TextView rightBt;
    private TextView titleTv;
    private RecyclerView messageList;
    private EditText contentInput;
    private Button sendBT;
    private Dialog loadingDialog;
    private AskQuestionAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place on each successful
     * load.
     */
    private List<WorkOrderTail> messages = new ArrayList<>();
    /**
     * Keys all three requests. The empty initial value is replaced in onCreate by the intent
     * extra, which is null if the extra is absent.
     */
    private String woId = "";
    private String woNo = "";
    private String woStationStatus = "";
    /**
     * Trimmed text of the input box, set in onClick just before sendMessage() reads it.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three extras are expected.
        woId = getIntent().getStringExtra("woId");
        woNo = getIntent().getStringExtra("woNo");
        woStationStatus = getIntent().getStringExtra("woStationStatus");

        initViews();
    }

    /**
     * Must run after onCreate has read the extras, because the title and the close button depend
     * on woNo and woStationStatus.
     */
    private void initViews(){

        titleTv = findViewById(R.id.title);
        titleTv.setText(woNo);
        // The close button appears only for the statuses 待处理 and 已处理; any other status, including
        // null, hides it.
        if("待处理".equals(woStationStatus)||"已处理".equals(woStationStatus)){
            rightBt.setText("完结");
        }else{
            rightBt.setVisibility(View.GONE);
        }
        contentInput = findViewById(R.id.ask_requestion_input_tv);
        sendBT = findViewById(R.id.ask_requestion_send_bt);
        messageList = findViewById(R.id.ask_requestion_rv);
        backBT.setOnClickListener(this);
        sendBT.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        loadMessages();
    }

    /**
     * Creates a new loading dialog on each call, posts woId and token, and rebuilds the list from
     * the reply.
     */
    private void loadMessages(){

        // loadingDialog is assigned only here. solveQuestion() and sendMessage() call show() on
        // it, so they depend on this having run first from initViews().
        loadingDialog = CustomProgressDialog.getProgressDialog(activity, "请稍后...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("woId", woId);
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.workOrderRecordsUrl, params, new HBXHttpCommonCallback<String>(){

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CustomProgressDialog.dismissDialog(loadingDialog);
                try {
                    QuestionMsgList questionMsgList = JSON.parseObject(data, QuestionMsgList.class);

                    // A null parse result, as for an empty body, is ignored without a message.
                    if(questionMsgList != null){
                        String code = questionMsgList.getCode();
                        String msg = questionMsgList.getMsg();

                        if("0".equals(code)){
                            List<WorkOrderTail> currentMsgList = questionMsgList.getData();

                            // An empty or missing list leaves the messages already on screen in
                            // place.
                            if(currentMsgList != null && currentMsgList.size() != 0){
                                messages.clear();
                                messages.addAll(currentMsgList);

                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                                // Stacking from the end keeps the last messages, at the tail of
                                // the list, in view at the bottom, as in a chat.
                                mLayoutManager.setStackFromEnd(true);
                                messageList.setLayoutManager(mLayoutManager);

                                // A new layout manager and adapter are set on every load instead
                                // of notifying the old adapter.
                                adapter = new AskQuestionAdapter(messages);
                                messageList.setAdapter(adapter);
                            }
                        }else{
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // Reached when the body is malformed JSON or a getter throws.
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(activity, R.string.network_out, Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_left:
                activity.finish();
                break;
            case R.id.right_btn:
                // Item positions map to server values: 0 (已解决) sends "1", 1 (未解决) sends "2", and 2
                // (取消), which starts selected, sends nothing.
                final String[] array = {"已解决","未解决","取消"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("是否已解决 " + woNo + " 问题？").setSingleChoiceItems(
                        array, 2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Tapping an item acts at once; the dialog has no confirm button.
                                if (which == 0) {
                                    solveQuestion("1");
                                } else if (which == 1) {
                                    solveQuestion("2");
                                }
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();alert.show();
                break;
            case R.id.ask_requestion_send_bt:
                content = contentInput.getText().toString().trim();
                // Whitespace-only input is rejected. The content was trimmed above, so the server
                // never receives leading or trailing spaces.
                if(!StringUtils.isBlank(content)){
                    sendMessage();
                }else{
                    Toast.makeText(activity, "请输入内容！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts the outcome as woSolve, with the order id under the key "id".
     */
    private void solveQuestion(String solveResult){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", woId);
        params.addBodyParameter("woSolve", solveResult);

        HBXHttpClient.post(ApiUrls.finishWorkOrderUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CustomProgressDialog.dismissDialog(loadingDialog);
                HBXHttpResponseWithObject hbxHttpResponse = JSON.parseObject(data, HBXHttpResponseWithObject.class);
                // Success hides the close button so the order cannot be closed twice from this
                // screen, then reloads the thread.
                if(hbxHttpResponse.getCode().equals("0")){
                    Toast.makeText(activity, "完结成功！", Toast.LENGTH_SHORT).show();
                    rightBt.setVisibility(View.GONE);
                    loadMessages();
                }else{
                    Toast.makeText(activity, "完结失败！", Toast.LENGTH_SHORT).show();
                    titleTv.setText(titleTv.getText()+hbxHttpResponse.getCode());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(activity, R.string.network_out, Toast.LENGTH_SHORT).show();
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

    /**
     * Sends the stored content. On success it clears the input and reloads the thread, so the new
     * message appears as the server stored it.
     */
    private void sendMessage(){

        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("woId", woId);
        params.addBodyParameter("content", content);

        HBXHttpClient.post(ApiUrls.workOrderRecordsSendUrl, params, new HBXHttpCommonCallback<String>(){

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CustomProgressDialog.dismissDialog(loadingDialog);
                // Parsed as a generic JSONObject, because only code and msg are read.
                JSONObject jsonObject = JSON.parseObject(data);
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                if("0".equals(code)){
                    Toast.makeText(activity, "发送成功！", Toast.LENGTH_SHORT).show();
                    contentInput.setText("");
                    loadMessages();
                }else{
                    // On failure the server's msg is shown and the typed text is kept for another
                    // try.
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(activity, R.string.network_out, Toast.LENGTH_SHORT).show();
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
