/*
 * Records the outcome of contacting a customer about one order. It either books a visit (a date
 * with a morning, afternoon or evening slot, plus a worker) or logs a failed appointment with a
 * reason. onCreate reads the intent extras, wires the success/failure switch, fills the reason
 * lists and fetches the worker list, and fetches past appointment records only when the "dispatch"
 * extra is "1". The picker dialog stores endDate, endAmpm and timeIndex, and a worker pick from
 * WorkerListActivity fills workerInput; submit later reads all of these. submitButton is disabled
 * on tap and re-enabled on validation failures, error responses and network errors.
 */
package com.app.redshirt.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.mine.WorkerListActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.RecordListAdapter;
import com.app.redshirt.dispatch.CallFailureReason;
import com.app.redshirt.model.common.MyTime;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.common.SelectModel;
import com.app.redshirt.model.order.Record;
import com.app.redshirt.model.user.Worker;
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

@ContentView(R.layout.appointment_dispatched_layout)
public class DispatchedActivity extends BaseActivity {
	@ViewInject(R.id.select_worker)
	private EditText workerInput;
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.select_reason)
	private EditText reasonInput;
	@ViewInject(R.id.edit_reason)
	private EditText failReasonInput;
	@ViewInject(R.id.appointment_time)
	private EditText appointmentTime;
	@ViewInject(R.id.appointment_success)
	private LinearLayout successLayout;
	@ViewInject(R.id.reason_layout)
	private LinearLayout reasonLayout;
	@ViewInject(R.id.appointment_switch)
	Switch appointmentSwitch;
	@ViewInject(R.id.appointment_button)
	TextView submitButton;
	@ViewInject(R.id.appointmentStatus)
	TextView appointmentStatus;
	@ViewInject(R.id.rl_yanqi)
	RelativeLayout delayLayout;
	@ViewInject(R.id.select_yanqi_reason)
	EditText delayReasonInput;
	@ViewInject(R.id.listview)
	HomeListView recordListView;
	@ViewInject(R.id.dispatch_history)
	LinearLayout historyLayout;
	@ViewInject(R.id.rl_yanqi_remark)
	LinearLayout delayRemarkLayout;
	@ViewInject(R.id.remark)
	EditText remarkInput;

	ArrayList<SelectModel> workerOptions = new ArrayList<SelectModel>();
	/**
	 * Option labels come from a string resource array in loadData; the select dialog writes the
	 * chosen label into reasonInput as its text.
	 */
	ArrayList<SelectModel> reasonOptions = new ArrayList<SelectModel>();
	/**
	 * Delay reasons, also loaded from a resource array; the chosen label lands in
	 * delayReasonInput, which submit requires when timeIndex is above 5.
	 */
	ArrayList<SelectModel> delayReasonOptions = new ArrayList<SelectModel>();
	/**
	 * The adapter holds this same list, so getRecord clears and refills it in place rather than
	 * replacing the reference.
	 */
	ArrayList<Record> records = new ArrayList<Record>();
	RecordListAdapter adapter;

	/**
	 * endDate and endAmpm stay null until a slot button in the picker dialog accepts a choice.
	 * isCall is sent as "isPhone" for failures, while isPhone is sent for dispatches.
	 */
	String orderId, endDate, endAmpm, dispatch, workerName, workerPhone,
			isCall;
	private String isPhone;

	/**
	 * Picker position of the chosen date, 0 until a slot is picked; submit treats any value above
	 * 5 as a delayed visit.
	 */
	int timeIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in the inherited field because the select_worker case reuses it, so this screen's
		// incoming extras also travel to WorkerListActivity.
		intent = getIntent();
		isPhone = getIntent().getStringExtra("isPhone");
		orderId = getIntent().getStringExtra("recId");
		dispatch = getIntent().getStringExtra("dispatch");
		isCall = getIntent().getStringExtra("isCall");
		workerName = getIntent().getStringExtra("wkName");
		workerPhone = getIntent().getStringExtra("wkPhone");
		titleView.setText("预约派工");
		// Checked means "appointment failed": it swaps the time and worker section for the reason
		// section, and submit branches on the same state.
		appointmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							successLayout.setVisibility(View.GONE);
							reasonLayout.setVisibility(View.VISIBLE);
							appointmentStatus.setText("预约失败");
						} else {
							successLayout.setVisibility(View.VISIBLE);
							reasonLayout.setVisibility(View.GONE);
							appointmentStatus.setText("预约成功");
						}
					}
				});
		adapter = new RecordListAdapter(this, records);
		recordListView.setAdapter(adapter);
		// loadData and getRecord both start posts that show the shared progressDialog; each
		// callback dismisses it on its own.
		loadData();
		if ("1".equals(dispatch)) {
			getRecord();
		} else {
			historyLayout.setVisibility(View.GONE);
		}
		// Prefilled as "name phone", the format submit splits on a space to recover the two
		// values.
		if (StringUtils.isNotEmpty(workerName)) {
			workerInput.setText(workerName + " " + workerPhone);
		}
	}

	/**
	 * Fills both reason lists from resources, then posts the token to fetch the workers that can
	 * be dispatched.
	 */
	private void loadData() {
		String[] reasons = this.getResources().getStringArray(
				R.array.appointment_reason_data);
		for (String r : reasons) {
			reasonOptions.add(new SelectModel(r));
		}
		String[] delayReason = this.getResources().getStringArray(
				R.array.delay_reason);
		for (String r : delayReason) {
			delayReasonOptions.add(new SelectModel(r));
		}

		RequestParams params = new RequestParams(ApiUrls.findWorkerListUrl);
		params.setConnectTimeout(30 * 1000);
		params.addBodyParameter("token", token);
		HBXHttpClient.post(ApiUrls.findWorkerListUrl, params,
				new HBXHttpCommonCallback<String>(){
					@Override
					public void onStart() {
						// Showing a dialog on an activity that is closing would fail, so the
						// progress dialog is skipped in that case.
						if (!activity.isFinishing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onSuccess(String result) {
						try {
							CustomProgressDialog.dismissDialog(progressDialog);
							ResponseData responseData = JSON.parseObject(result,ResponseData.class);
							if ("1".equals(responseData.getCode())) {
								List<Worker> workerList = JSON.parseArray(responseData.getData(), Worker.class);
								// Each worker becomes a "name phone" label in workerOptions.
								for (Worker w : workerList) {
									workerOptions.add(new SelectModel(w.getWkName()+ " "+ w.getWkPhone()));
								}
								// Exactly one worker and no worker passed in means that worker is
								// filled in. Two workers, or a name from the intent, leave
								// workerInput as it was.
								if (workerList != null && workerList.size() == 1
										&& StringUtils.isEmpty(workerName)) {
									workerInput.setText(workerList.get(0).getWkName()+ " "+ workerList.get(0).getWkPhone());
									workerName = workerList.get(0).getWkName();
									workerPhone = workerList.get(0).getWkPhone();
								}
							} else if ("-1".equals(responseData.getCode())) {
								intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
							} else {
								OtherUtils.showShortToastInAnyThread(activity,responseData.getMsg());
							}
						} catch (Exception e) {
							CustomProgressDialog.dismissDialog(progressDialog);
							Toast.makeText(activity, R.string.network_error,Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						CustomProgressDialog.dismissDialog(progressDialog);
						OtherUtils.showShortToastInAnyThread(activity,R.string.network_out);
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

	@Event(value = { R.id.select_worker, R.id.back_left, R.id.select_reason,
			R.id.appointment_button, R.id.appointment_time,
			R.id.select_yanqi_reason })
	private void getEvent(View view) {
		// One click handler for all views listed in @Event, chosen by view id.
		switch (view.getId()) {
		case R.id.back_left:
			this.finish();
			break;
		case R.id.select_worker:
			// The result comes back in onActivityResult under request code 1.
			intent.putExtra("flag", "dispatch");
			intent.setClass(context, WorkerListActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.select_reason:// 预约失败原因
			CustomProgressDialog.getSelectDialog(this.context, reasonOptions,
					false, reasonInput).show();
			break;
		case R.id.select_yanqi_reason:// 延期原因
			CustomProgressDialog.getSelectDialog(this.context,
					delayReasonOptions, false, delayReasonInput).show();
			break;
		case R.id.appointment_button:
			// Disabled before submitting so a second tap cannot post twice; submit re-enables it
			// on each early return.
			submitButton.setEnabled(false);
			this.submit();
			break;
		case R.id.appointment_time:
			// The dialog's wheel lists MyTime dates, and the three text views pick morning,
			// afternoon or evening for the selected date.
			Dialog dialog = CustomProgressDialog.showNewPicker(this.activity);
				final WheelPicker picker = (WheelPicker) dialog.findViewById(R.id.select_time);
				final List<MyTime> times = picker.getData();
				TextView time1 = (TextView) dialog.findViewById(R.id.time_1), 
						 time2 = (TextView) dialog.findViewById(R.id.time_2),
						 time3 = (TextView) dialog.findViewById(R.id.time_3);
				
				time1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MyTime mt = times.get(picker.getCurrentItemPosition());
						int hour = DateUtils.getHour();
						// Today's morning slot is refused from 12:00 on: at hour 12, picking today
						// shows the toast and keeps the dialog open with no fields changed.
						if (DateUtils.getDay().equals(mt.getDate()) && hour > 11){
							OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
						}else {
							appointmentTime.setText(mt.getDate() + " 上午");
							// Positions 6 and above show the delay reason and remark rows; any
							// earlier position hides them again, so picking a nearer date clears
							// the requirement.
							if (picker.getCurrentItemPosition() > 5) {
								delayLayout.setVisibility(View.VISIBLE);
								delayRemarkLayout.setVisibility(View.VISIBLE);
							} else {
								delayLayout.setVisibility(View.GONE);
								delayRemarkLayout.setVisibility(View.GONE);
							}
							endDate = mt.getDate();
							endAmpm = "上午";
							// Saved for submit, which checks it against 5 instead of rereading the
							// picker.
							timeIndex = picker.getCurrentItemPosition();
							dialog.dismiss();
						}
					}
				});
				time2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MyTime mt = times.get(picker.getCurrentItemPosition());
						int hour = DateUtils.getHour();
						// Today's afternoon slot is refused from 17:00 on, since the check is hour
						// > 16.
						if (DateUtils.getDay().equals(mt.getDate()) && hour > 16){
							OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
						}else {
							appointmentTime.setText(mt.getDate() + " 下午");
							if (picker.getCurrentItemPosition() > 5) {
								delayLayout.setVisibility(View.VISIBLE);
								delayRemarkLayout.setVisibility(View.VISIBLE);
							} else {
								delayLayout.setVisibility(View.GONE);
								delayRemarkLayout.setVisibility(View.GONE);
							}
							endDate = mt.getDate();
							endAmpm = "下午";
							timeIndex = picker.getCurrentItemPosition();
							dialog.dismiss();
						}
					}
				});
				time3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view){
						MyTime mt = times.get(picker.getCurrentItemPosition());
						int hour = DateUtils.getHour();
						// Today's evening slot is refused from 22:00 on, since the check is hour >
						// 21.
						if (DateUtils.getDay().equals(mt.getDate()) && hour > 21){
							OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
						}else {
							appointmentTime.setText(mt.getDate() + " 晚上");
							if (picker.getCurrentItemPosition() > 5) {
								delayLayout.setVisibility(View.VISIBLE);
								delayRemarkLayout.setVisibility(View.VISIBLE);
							} else {
								delayLayout.setVisibility(View.GONE);
								delayRemarkLayout.setVisibility(View.GONE);
							}
							endDate = mt.getDate();
							endAmpm = "晚上";
							timeIndex = picker.getCurrentItemPosition();
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the worker pick started from select_worker.
		switch (requestCode) {
		case 1:
			String workerName = data.getStringExtra("wkName");
			// An empty returned name keeps the earlier selection, along with its phone.
			if (StringUtils.isNotEmpty(workerName)) {
				this.workerName = workerName;
				workerPhone = data.getStringExtra("wkPhone");
				workerInput.setText(this.workerName + " " + workerPhone);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the network, validates the branch chosen by the switch, builds the body parameters
	 * and posts to the fail or dispatch URL. Every early return re-enables submitButton.
	 */
	public void submit() {
		if (!isNetworkConnected(this)) {
			submitButton.setEnabled(true);
			OtherUtils.showShortToastInAnyThread(this, "请检查网络");
			return;
		}
		RequestParams params = new RequestParams();
		params.setConnectTimeout(30 * 1000);
		String url = null;
		// Failure branch: the reason is required, and the free-text description is also required
		// unless the reason is the shutdown value.
		if (appointmentSwitch.isChecked()) {
			url = ApiUrls.orderAppointmentFailUrl;
			String reason = reasonInput.getText().toString();
			if (StringUtils.isEmpty(reason)) {
				submitButton.setEnabled(true);
				OtherUtils.showShortToastInAnyThread(this, "请选择预约失败原因");
				return;
			}
			String failReason = failReasonInput.getText().toString();
			if (!CallFailureReason.shutdown.getValue().equals(reason) && StringUtils.isEmpty(failReason)) {
				submitButton.setEnabled(true);
				OtherUtils.showShortToastInAnyThread(this, "请填写预约失败描述");
				return;
			}
			// The server gets the enum name that CallFailureReason maps from the displayed label,
			// not the label itself.
			params.addBodyParameter("dispatchFailType",
					CallFailureReason.getNameByValue(reason));
			params.addBodyParameter("remark", failReason);
			params.addBodyParameter("isPhone", isCall);
		} else {
			String workerText = workerInput.getText().toString();
			url = ApiUrls.orderAppointmentDispatchUrl;
			// The check fails only when both time and worker are empty, so either one alone is
			// accepted; a missing time posts a null endDate and endAmpm.
			if (StringUtils.isEmpty(endDate) && StringUtils.isEmpty(workerText)) {
				submitButton.setEnabled(true);
				OtherUtils.showShortToastInAnyThread(this, "请选择上门时间或派工工人");
				return;
			}
			params.addBodyParameter("endDate", endDate);
			params.addBodyParameter("endAmpm", endAmpm);
			String wkName = "", wkPhone = "";
			// Text like "name phone" splits into two parts, which are sent as wkName and wkPhone.
			// Text without a space yields one part, and no worker parameters are added.
			String[] workers = workerText.split(" ");
			if (workers.length > 1) {
				wkName = workers[0];
				wkPhone = workers[1];
				params.addBodyParameter("wkName", wkName);
				params.addBodyParameter("wkPhone", wkPhone);
			}
			// A date past position 5 needs a delay reason. With one, the reason and remark are
			// both sent; nearer dates send an empty delayReason and no remark.
			if (StringUtils.isEmpty(delayReasonInput.getText().toString())
					&& timeIndex > 5) {
				submitButton.setEnabled(true);
				OtherUtils.showShortToastInAnyThread(this, "请选择延期原因");
				return;
			} else if (timeIndex > 5) {
				params.addBodyParameter("delayReason", delayReasonInput.getText()
						.toString());
				params.addBodyParameter("remark", remarkInput.getText().toString());
			} else {
				params.addBodyParameter("delayReason", "");
			}
			params.addBodyParameter("isPhone", isPhone);
		}
		params.addBodyParameter("token", token);
		// Fixed value sent with every submit, whichever branch was taken.
		params.addBodyParameter("from", "2");
		params.addBodyParameter("orderId", orderId);
		HBXHttpClient.post(url, params, new HBXHttpCommonCallback<String>() {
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
					ResponseData responseData = JSON.parseObject(result,
							ResponseData.class);
					if ("1".equals(responseData
							.getCode())) {
						OtherUtils.showShortToastInAnyThread(activity,"操作成功");
						// On success the screen closes, so the button is left disabled.
						finish();
					} else if ("-1"
							.equals(responseData.getCode())) {
						// After a "-1" code the button is re-enabled, so the user can submit again
						// after logging in.
						submitButton.setEnabled(true);
						intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
					} else {
						submitButton.setEnabled(true);
						OtherUtils.showShortToastInAnyThread(activity,
								responseData.getMsg());
					}
				} catch (Exception e) {
					submitButton.setEnabled(true);
					CustomProgressDialog.dismissDialog(progressDialog);
					Toast.makeText(activity, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				submitButton.setEnabled(true);
				CustomProgressDialog.dismissDialog(progressDialog);
				OtherUtils.showShortToastInAnyThread(activity,
						R.string.network_out);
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

	// 预约记录查询
	public void getRecord() {
		// Asks for the order's past appointment records, which are shown in the history list.
		RequestParams params = new RequestParams();
		params.setConnectTimeout(30 * 1000);
		params.addBodyParameter("token", token);
		params.addBodyParameter("orderId", orderId);
		HBXHttpClient.post(ApiUrls.findAppointmentRecordUrl, params,
				new HBXHttpCommonCallback<String>() {
					@Override
					public void onStart() {
						if (!activity.isFinishing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onSuccess(String result) {
						try {
							CustomProgressDialog.dismissDialog(progressDialog);
							ResponseData responseData = JSON.parseObject(result,
									ResponseData.class);
							if ("1"
									.equals(responseData.getCode())) {
								String recordData = responseData.getData();
								// Clearing first keeps repeat calls from duplicating entries.
								if (records != null)
									records.clear();
								List<Record> recordList = JSON.parseArray(
										recordData, Record.class);
								for (Record r : recordList) {
									records.add(r);
								}
								adapter.notifyDataSetChanged();
								// The history section is only shown here, and only when at least
								// one record came back; an empty result leaves its visibility
								// unchanged.
								if (records.size() > 0) {
									historyLayout.setVisibility(View.VISIBLE);
								}
							} else if ("-1"
									.equals(responseData.getCode())) {
								intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
							} else {
								OtherUtils.showShortToastInAnyThread(
										activity, responseData.getMsg());
							}
						} catch (Exception e) {
							CustomProgressDialog.dismissDialog(progressDialog);
							Toast.makeText(activity, R.string.network_error,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						CustomProgressDialog.dismissDialog(progressDialog);
						OtherUtils.showShortToastInAnyThread(activity,
								R.string.network_out);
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
