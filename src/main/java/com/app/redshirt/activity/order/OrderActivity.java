/*
 * Shows a dashboard of order counts for the logged-in account and opens filtered order lists from
 * it. Each onResume, when a network is available, initData posts three requests with the inherited
 * token. Totals per status fill the badges, the month request marks days on the calendar, and the
 * day request fills the rows under the calendar. Picking a calendar day re-runs only the day
 * request, and paging to another month re-runs only the month request. The fields selectedDay,
 * currentYear and currentMonth carry those choices between calls, so returning to the screen
 * reloads the same day and month.
 */
package com.app.redshirt.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.lists.AbnormalListActivity;
import com.app.redshirt.activity.lists.ComplaintListActivity;
import com.app.redshirt.activity.lists.FinishListActivity;
import com.app.redshirt.activity.lists.OrderListActivity;
import com.app.redshirt.activity.lists.QuoteListActivity;
import com.app.redshirt.activity.lists.RefundListActivity;
import com.app.redshirt.activity.lists.ServeListActivity;
import com.app.redshirt.activity.lists.SettleListActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.OrderNum;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.calendar.GetCalendar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils annotations tie this screen to order_layout and each field below to the view with the
 * given id; the code here reads those fields but never assigns them.
 */
@ContentView(R.layout.order_layout)
public class OrderActivity extends BaseActivity {
    /**
     * Day whose counts are shown and whose lists the day rows open, written as year, two-digit
     * month and two-digit day joined by hyphens, so month 9 and day 5 appear as 09 and 05. It is
     * null until getDayOrder first runs.
     */
    String selectedDay;
    /**
     * The seven *Num views are status badges filled only by getOrderNum; the *Day views further
     * down are labels of the per-day rows filled only by getDayOrder.
     */
    @ViewInject(R.id.quoted_num)
    TextView quotedNum;
    @ViewInject(R.id.appointment_num)
    TextView appointmentNum;
    @ViewInject(R.id.complaint_num)
    TextView complaintNum;
    @ViewInject(R.id.complete_num)
    TextView completeNum;
    @ViewInject(R.id.exception_num)
    TextView exceptionNum;
    @ViewInject(R.id.refund_num)
    TextView refundNum;
    @ViewInject(R.id.service_num)
    TextView serviceNum;
    /**
     * getDayOrder writes each of these labels as fixed text followed by the count in parentheses.
     */
    @ViewInject(R.id.appointment_day)
    TextView appointmentDay;
    @ViewInject(R.id.complaint_day)
    TextView complaintDay;
    @ViewInject(R.id.complete_day)
    TextView completeDay;
    @ViewInject(R.id.refund_day)
    TextView refundDay;
    @ViewInject(R.id.service_day)
    TextView serviceDay;
    @ViewInject(R.id.settle_day)
    TextView settleDay;
    /**
     * Containers of the six per-day rows; getDayOrder shows or hides these containers, while the
     * label views above only receive new text.
     */
    @ViewInject(R.id.item_1)
    LinearLayout appointmentItem;
    @ViewInject(R.id.item_2)
    LinearLayout serviceItem;
    @ViewInject(R.id.item_3)
    LinearLayout complaintItem;
    @ViewInject(R.id.item_4)
    LinearLayout refundItem;
    @ViewInject(R.id.item_5)
    LinearLayout settleItem;
    @ViewInject(R.id.item_6)
    LinearLayout completeItem;

    @ViewInject(R.id.tv_month)
    private TextView monthTitle;
    @ViewInject(R.id.calendarView)
    private CalendarView calendarView;

    /**
     * Panel wrapping the six per-day rows; it is shown only when at least one day count is above
     * zero, so a day without orders leaves no empty panel.
     */
    @ViewInject(R.id.calendar_detail)
    LinearLayout calendarDetail;

    /**
     * Year and month the calendar shows, used by initData for the month request. These starting
     * values are replaced in onCreate before onResume first reads them.
     */
    int currentYear=2020;
    int currentMonth=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before any request starts, because each request's onStart shows
        // it; onResume, which starts the requests, runs only after onCreate.
        progressDialog=CustomProgressDialog.getProgressDialog(this,"请稍候...");
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Builds the day string the day request expects, for example day 5 of month 9 ends
                // in -09-05. It is stored before the request so the day rows clicked later pass
                // exactly the value the counts were fetched for. isClick is not checked, so
                // selections not made by a tap also reload the day.
                selectedDay=calendar.getYear()+"-"+String.format("%02d",calendar.getMonth())+"-"+String.format("%02d",calendar.getDay());
                getDayOrder(selectedDay);
            }
        });

        // This listener updates the title and the month marks only; it does not reload the per-day
        // rows, which keep showing selectedDay.
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                String text = year + "年" + String.format("%02d" , month) + "月";
                monthTitle.setText(text);
                // Keeping the viewed month here lets initData on the next onResume request the
                // marks for the month last shown rather than the current one.
                currentYear=year;
                currentMonth=month;
                getCalendar(year,month);
            }
        });

        // Starts on the month DateUtils reports, so the first initData requests that month's
        // marks.
        monthTitle.setText(DateUtils.getCNMonth());
        currentYear= DateUtils.getYear();
        currentMonth=DateUtils.getMonth();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume fetches every count again whenever the screen returns to the
        // foreground, including after closing a list screen opened from here.
        initData();
    }
    public void initData(){
        // Without a network the method only shows a toast and returns, so the views keep what they
        // last displayed and selectedDay stays unchanged.
        if(!isNetworkConnected(this))     {
            OtherUtils.showShortToastInAnyThread(context,R.string.check_network);
            return;
        }
        // The three requests start one after another without waiting, so their callbacks can
        // arrive in any order; each fills only its own views, and they share the progress dialog.
        getOrderNum();
       getCalendar(currentYear,currentMonth);
       getDayOrder(selectedDay);
    }

    /**
     * Fetches the total per status for the token and updates the seven badges on success.
     */
    public void getOrderNum() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        // All three requests check the server code the same way: "1" applies the data, "-1" opens
        // the password login screen, and any other code shows the server message as a toast.
        HBXHttpClient.post(ApiUrls.findEntreOrderStatisticsByStatusUrl,params,new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CustomProgressDialog.dismissDialog(progressDialog);
                // The data field is itself a JSON string, so it is parsed a second time into
                // OrderNum.
                ResponseData responseData=JSON.parseObject(response,ResponseData.class);
                if("1".equals(responseData.getCode())){
                     OrderNum orderNum=JSON.parseObject(responseData.getData(),OrderNum.class);
                    // Counts above zero show their badge. A zero count hides that badge.
                    if(orderNum.getQuoted()>0){
                        quotedNum.setText(String.valueOf(orderNum.getQuoted()));
                        quotedNum.setVisibility(View.VISIBLE);
                    }else{
                        quotedNum.setVisibility(View.GONE);
                    }
                    if(orderNum.getException()>0){
                        exceptionNum.setText(String.valueOf(orderNum.getException()));
                        exceptionNum.setVisibility(View.VISIBLE);
                    }else{
                        exceptionNum.setVisibility(View.GONE);
                    }
                    if(orderNum.getFinished()>0){
                        completeNum.setText(String.valueOf(orderNum.getFinished()));
                        completeNum.setVisibility(View.VISIBLE);
                    }else{
                        completeNum.setVisibility(View.GONE);
                    }
                    if(orderNum.getRefund()>0){
                        refundNum.setText(String.valueOf(orderNum.getRefund()));
                        refundNum.setVisibility(View.VISIBLE);
                    }else{
                        refundNum.setVisibility(View.GONE);
                    }
                    if(orderNum.getWaitAppointment()>0){
                        appointmentNum.setText(String.valueOf(orderNum.getWaitAppointment()));
                        appointmentNum.setVisibility(View.VISIBLE);
                    }else{
                        appointmentNum.setVisibility(View.GONE);
                    }
                    if(orderNum.getWaitService()>0){
                        serviceNum.setText(String.valueOf(orderNum.getWaitService()));
                        serviceNum.setVisibility(View.VISIBLE);
                    }else{
                        serviceNum.setVisibility(View.GONE);
                    }
                    if(orderNum.getClaimsComplain()>0){
                        complaintNum.setText(String.valueOf(orderNum.getClaimsComplain()));
                        complaintNum.setVisibility(View.VISIBLE);
                    }else{
                        complaintNum.setVisibility(View.GONE);
                    }

                }else if("-1".equals(responseData.getCode())){
                    // The login screen is started without calling finish, so this screen stays
                    // below it and its onResume runs again if the user comes back here.
                    intent=new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                }else{
                    OtherUtils.showShortToastInAnyThread(context,responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // An error only closes the dialog; the badges keep their earlier values and no
                // message is shown.
                CustomProgressDialog.dismissDialog(progressDialog);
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

    /**
     * One xUtils click handler for fifteen ids. The search id opens the search screen. The eight
     * ll_ ids named after a status open a list screen with a title and a fixed status extra. The
     * ids ll_1 to ll_6 send the day extra instead of a status.
     */
    @Event(value={R.id.search,R.id.ll_appointment,R.id.ll_quoted,R.id.ll_exception,
            R.id.ll_service,R.id.ll_complaint,R.id.ll_refund,R.id.ll_complete,R.id.ll_settle,
            R.id.ll_1,R.id.ll_2,R.id.ll_3,R.id.ll_4,R.id.ll_5,R.id.ll_6},type = View.OnClickListener.class)
    private void getEvent(View view) {
        // Every case first assigns a new Intent to the inherited intent field, so no extra from an
        // earlier click carries over.
        switch (view.getId()){
            case R.id.search:
                intent=new Intent();
                intent.setClass(activity, OrderSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_appointment:
                intent=new Intent();
                intent.setClass(activity, OrderListActivity.class);
                intent.putExtra("title","预约派工列表");
                // The status goes out as a string and reaches the list screen unchanged under the
                // status key.
                intent.putExtra("status","8");
                startActivity(intent);
                break;
            case R.id.ll_quoted:
                intent=new Intent();
                intent.setClass(activity, QuoteListActivity.class);
                intent.putExtra("title","已报价列表");
                intent.putExtra("status","2");
                startActivity(intent);
                break;
            case R.id.ll_exception:
                intent=new Intent();
                intent.setClass(activity, AbnormalListActivity.class);
                intent.putExtra("title","异常列表");
                intent.putExtra("status","0");
                startActivity(intent);
                break;
            case R.id.ll_service:
                intent=new Intent();
                intent.setClass(activity, ServeListActivity.class);
                intent.putExtra("title","待服务列表");
                intent.putExtra("status","9");
                startActivity(intent);
                break;
            case R.id.ll_complaint:
                intent=new Intent();
                intent.setClass(activity, ComplaintListActivity.class);
                intent.putExtra("title","投诉列表");
                intent.putExtra("status","-1");
                startActivity(intent);
                break;
            case R.id.ll_refund:
                intent=new Intent();
                intent.setClass(activity, RefundListActivity.class);
                intent.putExtra("title","退款列表");
                intent.putExtra("status","15");
                startActivity(intent);
                break;
            case R.id.ll_complete:
                intent=new Intent();
                intent.setClass(activity, FinishListActivity.class);
                intent.putExtra("title","已完成列表");
                intent.putExtra("status","10");
                startActivity(intent);
                break;
            case R.id.ll_settle:
                intent=new Intent();
                intent.setClass(activity, SettleListActivity.class);
                intent.putExtra("title","已结算列表");
                intent.putExtra("status","19");
                startActivity(intent);
                break;
            // The day cases pass selectedDay, which is still null if getDayOrder has never run,
            // for example when the network check in initData failed on the first resume.
            case R.id.ll_1:
                intent=new Intent();
                intent.setClass(activity, OrderListActivity.class);
                intent.putExtra("title","待预约");
                intent.putExtra("day",selectedDay);
                startActivity(intent);
                break;
            case R.id.ll_2:
                intent=new Intent();
                intent.setClass(activity, ServeListActivity.class);
                intent.putExtra("title","待服务");
                intent.putExtra("day",selectedDay);
                startActivity(intent);
                break;
            case R.id.ll_3:
                intent=new Intent();
                intent.setClass(activity, ComplaintListActivity.class);
                intent.putExtra("title","投诉");
                intent.putExtra("day",selectedDay);
                startActivity(intent);
                break;
            case R.id.ll_4:
                intent=new Intent();
                intent.setClass(activity, RefundListActivity.class);
                intent.putExtra("title","退款");
                intent.putExtra("day",selectedDay);
                startActivity(intent);
                break;
            case R.id.ll_5:
                intent=new Intent();
                intent.setClass(activity, SettleListActivity.class);
                intent.putExtra("title","已结算");
                intent.putExtra("day",selectedDay);
                startActivity(intent);
                break;
            case R.id.ll_6:
                intent=new Intent();
                intent.setClass(activity, FinishListActivity.class);
                intent.putExtra("title","已完成");
                intent.putExtra("day",selectedDay);
                startActivity(intent);
                break;
            default:break;
        }
    }

    /**
     * Requests the counts for one day, then shows or hides each of the six rows and the panel
     * around them.
     */
    public void getDayOrder(String day) {
        // Falls back to today while no day has been selected yet
        if(StringUtils.isEmpty(selectedDay)){
            // The check reads the field, not the argument. Every caller in this class passes
            // selectedDay itself, or sets it just before the call, so the argument never differs
            // from the field here.
            selectedDay=DateUtils.getDay();
        }else{
            selectedDay=day;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        // This is the same string the day rows pass on click, so a list opened from a row matches
        // the count shown on it.
        params.addBodyParameter("date", selectedDay);
        HBXHttpClient.post(ApiUrls.findEntreOrderStatisticsByDateUrl,params,new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData=JSON.parseObject(response,ResponseData.class);
                if("1".equals(responseData.getCode())){
                    OrderNum orderNum=JSON.parseObject(responseData.getData(),OrderNum.class);
                    // Records whether any of the six counts is above zero. For example, with a
                    // response of only two refunds, the refund label ends in (2), the other five
                    // rows are hidden, and flag turns true so the panel is shown.
                    boolean flag=false;
                    // Like the badges in getOrderNum, each day row is hidden again when its
                    // count is zero. Old rows from a previously selected day therefore never
                    // linger.
                    if(orderNum.getFinished()>0){
                        completeDay.setText("已完成("+String.valueOf(orderNum.getFinished())+")");
                        completeItem.setVisibility(View.VISIBLE);
                        flag=true;
                    }else{
                        completeItem.setVisibility(View.GONE);
                    }
                    if(orderNum.getRefund()>0){
                        refundDay.setText("退款("+String.valueOf(orderNum.getRefund())+")");
                        refundItem.setVisibility(View.VISIBLE);
                        flag=true;
                    }else{
                        refundItem.setVisibility(View.GONE);
                    }
                    if(orderNum.getSettled()>0){
                        settleDay.setText("结算("+String.valueOf(orderNum.getSettled())+")");
                        settleItem.setVisibility(View.VISIBLE);
                        flag=true;
                    }else{
                        settleItem.setVisibility(View.GONE);
                    }
                    if(orderNum.getWaitAppointment()>0){
                        appointmentDay.setText("待预约("+String.valueOf(orderNum.getWaitAppointment())+")");
                        appointmentItem.setVisibility(View.VISIBLE);
                        flag=true;
                    }else{
                        appointmentItem.setVisibility(View.GONE);
                    }
                    if(orderNum.getWaitService()>0){
                        serviceDay.setText("待服务("+String.valueOf(orderNum.getWaitService())+")");
                        serviceItem.setVisibility(View.VISIBLE);
                        flag=true;
                    }else{
                        serviceItem.setVisibility(View.GONE);
                    }
                    if(orderNum.getClaimsComplain()>0){
                        complaintDay.setText("投诉理赔("+String.valueOf(orderNum.getClaimsComplain())+")");
                        complaintItem.setVisibility(View.VISIBLE);
                        flag=true;
                    }else{
                        complaintItem.setVisibility(View.GONE);
                    }
                    if(flag){
                        // The panel is set after all six rows, so its visibility reflects the
                        // whole response and not just the last count checked.
                        calendarDetail.setVisibility(View.VISIBLE);
                    }else{
                        calendarDetail.setVisibility(View.GONE);
                    }

                }else if("-1".equals(responseData.getCode())){
                    intent=new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                }else{
                    OtherUtils.showShortToastInAnyThread(context,responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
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

    /**
     * Requests the days of the given month that have orders and marks them on the calendar.
     */
    public void getCalendar(int year,int month) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        // The month is zero-padded and the day fixed to the first at midnight, so month 3 is sent
        // as the year followed by -03-01 00:00:00.
        params.addBodyParameter("date", year+"-"+String.format("%02d",month)+"-01 00:00:00");
        HBXHttpClient.post(ApiUrls.findEntreOrderStatisticsByMonthUrl,params,new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData=JSON.parseObject(response,ResponseData.class);
                if("1".equals(responseData.getCode())){
                    String data=responseData.getData();
                    if(StringUtils.isNotEmpty(data)){
                        // The data is a JSON array of strings. Only the day of month is read from
                        // each entry through DateUtils.getDay; the year and month come from the
                        // arguments of this call.
                        List<String> calendars=JSONArray.parseArray(data,String.class);
                        Map<String, Calendar> map = new HashMap<>();
                        int day;
                        for(String calendarstr:calendars){
                            day=DateUtils.getDay(calendarstr);
                            // The map is keyed by the calendar's string form, so two entries on
                            // the same day produce a single mark.
                            map.put(GetCalendar.getSchemeCalendarByDay(year, month, day).toString(),
                                    GetCalendar.getSchemeCalendarByDay(year, month, day));
                        }
                        // The marks are handed to the calendar in one call after the loop. When
                        // data is empty this call is skipped and the marks already shown stay as
                        // they were.
                        calendarView.setSchemeDate(map);
                    }

                }else if("-1".equals(responseData.getCode())){
                    intent=new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                }else{
                    // A failing code leaves the current marks untouched and only shows the server
                    // message.
                    OtherUtils.showShortToastInAnyThread(context,responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // As in the other two requests, an error closes the dialog and leaves the calendar
                // marks unchanged.
                CustomProgressDialog.dismissDialog(progressDialog);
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
