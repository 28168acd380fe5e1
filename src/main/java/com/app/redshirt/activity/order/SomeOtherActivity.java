/*
 * Lets the user reschedule an order's visit. It reads the order id, the current visit date and
 * slot, and other values from the launching intent, and shows the current slot in the time field.
 * It then loads the amendment reasons from a string array and posts for the order's past
 * appointment records, which fill a read-only list. The time field opens a wheel-picker dialog
 * whose three slot buttons set endDate and endAmpm, and the reason field opens a select dialog
 * that writes into reasonInput. The submit button disables itself before submit() validates and
 * posts; each failure path in submit() re-enables it, and server success finishes the activity.
 */
package com.app.redshirt.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.RecordListAdapter;
import com.app.redshirt.model.common.MyTime;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.common.SelectModel;
import com.app.redshirt.model.order.Record;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.HomeListView;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The injected view fields below are first read in onCreate, after super.onCreate returns.
 */
@ContentView(value = R.layout.some_other_layout)
public class SomeOtherActivity extends BaseActivity {

    /**
     * Order id from the "recId" extra; both getRecord() and submit() send it as orderId.
     */
    String recId;
    /**
     * Value of the "isPhone" extra, forwarded unchanged as the isPhone parameter in submit().
     */
    private String phoneSource;
    @ViewInject(R.id.appointment_button)
    TextView appointmentButton;
    String workName;
    String workPhone;

    @ViewInject(R.id.listview)
    HomeListView listView;
    RecordListAdapter adapter;
    /**
     * Backing list handed to the adapter once in onCreate; getRecord() clears and refills this
     * same instance so the adapter keeps seeing it.
     */
    ArrayList<Record> records = new ArrayList<>();

    @ViewInject(R.id.amendment_reason)
    EditText reasonInput;
    /**
     * Filled by loadAmendmentReasons() and passed to the select dialog that writes the chosen
     * reason into reasonInput.
     */
    ArrayList<SelectModel> reasons = new ArrayList<>();
    @ViewInject(R.id.dispatch_history)
    LinearLayout historyLayout;
    @ViewInject(R.id.remark)
    EditText remarkInput;

    @ViewInject(R.id.appointment_time)
    private EditText timeInput;//上门时间
    /**
     * endDate and endAmpm start as the intent extras, are replaced by a picker choice, and are the
     * values submit() sends; an empty endDate blocks submission.
     */
    String endDate;
    String endAmpm;//上门时间

    @ViewInject(R.id.title)
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneSource = getIntent().getStringExtra("isPhone");
        recId = getIntent().getStringExtra("recId");
        endDate = getIntent().getStringExtra("ordEnddate");
        endAmpm = getIntent().getStringExtra("ordEndampm");
        workName = getIntent().getStringExtra("wkName");
        workPhone = getIntent().getStringExtra("wkPhone");

        titleText.setText("另约");
        adapter = new RecordListAdapter(this, records);
        listView.setAdapter(adapter);
        // Consuming every touch and disabling the list makes the history display-only: no
        // scrolling or item clicks reach it.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        listView.setEnabled(false);

        timeInput.setText(endDate + " " + endAmpm);
        // Runs after the adapter and time field are set up, because the record response writes
        // into records and the adapter.
        loadData();
    }

    private void loadData() {
        loadAmendmentReasons();
        getRecord();
    }

    /**
     * Appends without clearing, so it is meant to run once from loadData(); a second call would
     * duplicate each reason.
     */
    public void loadAmendmentReasons() {
        String[] reasonLabels = getResources().getStringArray(R.array.amendment_reason);
        for (int i = 0; i < reasonLabels.length; i++) {
            reasons.add(new SelectModel(reasonLabels[i]));
        }
    }

    /**
     * 加载记录
     */
    public void getRecord() {
        RequestParams params = new RequestParams();
        // 30-second connect timeout; token comes from BaseActivity.
        params.setConnectTimeout(30000);
        params.addBodyParameter("token",token);
        params.addBodyParameter("orderId", recId);
        HBXHttpClient.post(ApiUrls.findAppointmentRecordUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // The progress dialog is shown only while the activity is not finishing, since a
                // dialog cannot be shown on a closing window.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    // Code "1" is success, "-1" sends the user to LoginActivity, and any other
                    // code shows the server's message.
                    if ("1".equals(data.getCode())) {
                        String js = data.getData();
                        // Clearing before adding means a repeated load replaces the list rather
                        // than appending to it.
                        if (records != null) {
                            records.clear();
                        }
                        List<Record> jsList = JSON.parseArray(js, Record.class);
                        for (Record li : jsList) {
                            records.add(li);
                        }
                        adapter.notifyDataSetChanged();
                        // The history section is only ever made visible here, and only when at
                        // least one record came back; otherwise it keeps its layout visibility.
                        if(records.size() > 0){
                            historyLayout.setVisibility(View.VISIBLE);
                        }
                    }else if ("-1".equals(data.getCode())) {
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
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

    @Event(value = {R.id.back_left, R.id.appointment_time, R.id.amendment_reason,
            R.id.appointment_button})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.appointment_time:
                // Each slot button reads the wheel's position when it is clicked, not when the
                // dialog opens, so it uses whatever date is selected at that moment.
                final Dialog dialog1 = CustomProgressDialog.showNewPicker(activity);
                final WheelPicker picker = (WheelPicker) dialog1.findViewById(R.id.select_time);
                final List times = picker.getData();
                TextView time1 = (TextView) dialog1.findViewById(R.id.time_1);
                TextView time2 = (TextView) dialog1.findViewById(R.id.time_2);
                TextView time3 = (TextView) dialog1.findViewById(R.id.time_3);

                time1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The morning check trips only when the picked date equals today and the
                        // hour is above 11. For example, at hour 12 today is refused and the
                        // dialog stays open; at hour 11 it is accepted. Any other date is always
                        // accepted.
                        MyTime myTime = (MyTime) times.get(picker.getCurrentItemPosition());

                        //选择当天时，当前已过11点不能再选上午，过16点不能再选下午，过21点不能再选晚上
                        if (DateUtils.getDay().equals(myTime.getDate())
                                && DateUtils.getHour() > 11) {
                            OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
                        } else {
                            timeInput.setText(myTime.getDate() + " " + "上午");
                            endDate = myTime.getDate();
                            endAmpm = "上午";
                            dialog1.dismiss();
                        }
                    }
                });

                time2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyTime myTime = (MyTime) times.get(picker.getCurrentItemPosition());

                        // Same rule with 16 as the afternoon cutoff: today at hour 17 is refused,
                        // at hour 16 it is accepted.
                        if (DateUtils.getDay().equals(myTime.getDate())
                                && DateUtils.getHour() > 16) {
                            OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
                        } else {
                            timeInput.setText(myTime.getDate() + " " + "下午");
                            endDate = myTime.getDate();
                            endAmpm = "下午";
                            dialog1.dismiss();
                        }
                    }
                });

                time3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyTime myTime = (MyTime) times.get(picker.getCurrentItemPosition());

                        // Evening cutoff is 21, so today is refused only when the hour is 22 or
                        // 23.
                        if (DateUtils.getDay().equals(myTime.getDate())
                                && DateUtils.getHour() > 21) {
                            OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
                        } else {
                            timeInput.setText(myTime.getDate() + " " + "晚上");
                            endDate = myTime.getDate();
                            endAmpm = "晚上";
                            dialog1.dismiss();
                        }
                    }
                });
                dialog1.show();
                break;
            case R.id.amendment_reason:
                // The false flag and the target field are passed as the select dialog expects;
                // reasons must already be filled by loadAmendmentReasons().
                Dialog dialog=CustomProgressDialog.getSelectDialog(context,reasons,false,reasonInput);
                dialog.show();
                break;
            case R.id.appointment_button:
                // Disabled before submitting to prevent a double post; submit() and its callbacks
                // re-enable it on validation, network and server failures.
                appointmentButton.setEnabled(false);
                submit();
                break;
        }
    }

    public void submit(){
        // Checks run in order: connectivity, then visit date, then reason. Each early return
        // re-enables the button before showing its toast.
        if (!isNetworkConnected(SomeOtherActivity.this)) {
            appointmentButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(SomeOtherActivity.this, "请检查网络");
            return;
        }
        RequestParams params = new RequestParams();
        String path=ApiUrls.orderAppointmentDispatchUrl;
        // Only endDate is checked; endAmpm is sent as it is.
        if(StringUtils.isEmpty(endDate)){
            appointmentButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(SomeOtherActivity.this, "请选择上门时间");
            return;
        }
        params.addBodyParameter("endDate", endDate);
        params.addBodyParameter("endAmpm", endAmpm);
        String reason=reasonInput.getText().toString();
        if(StringUtils.isEmpty(reason)){
            appointmentButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(SomeOtherActivity.this, "请选择改约原因");
            return;
        }
        params.addBodyParameter("delayReason", reason);
        params.addBodyParameter("token", token);
        params.addBodyParameter("isPhone", phoneSource);
        // "from" is always the fixed value "2".
        params.addBodyParameter("from", "2");
        params.addBodyParameter("orderId", recId);
        String remark=remarkInput.getText().toString();
        // The remark is optional and is sent even when empty.
        params.addBodyParameter("remark", remark);

        HBXHttpClient.post(path,params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    // On success the activity closes, so the button is not re-enabled; the "-1"
                    // branch also leaves it disabled while opening the login screen.
                    if ("1".equals(data.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "改约成功");
                        finish();
                    }else if ("-1".equals(data.getCode())) {
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        appointmentButton.setEnabled(true);
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    }
                } catch (Exception e) {
                    // Parse failures and unexpected codes both give the button back so the user
                    // can retry.
                    appointmentButton.setEnabled(true);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                appointmentButton.setEnabled(true);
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
