/*
 * Shows a paged list of balance records for one chosen month. Rows accumulate in details, which
 * the adapter displays. First launch, pull-down and closing the month picker each clear the list
 * and load page 1, while pull-up advances currentPage and appends the next page. query posts the
 * token, the page, a page size of 10, the month read from dateView and incomePayment "1". On code
 * "200" it appends tranceRecords and stores totalPage. currentPage is stepped back when a request
 * fails or asks for a page past the end, so the next pull-up retries the same page.
 */
package com.app.redshirt.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.adapter.WalletDetailAdapter;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.model.mine.WalletDetail;
import com.app.redshirt.model.mine.WalletModel;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class WalletDetailActivity extends BaseActivity implements
		View.OnClickListener {

	TextView titleView, dateView;
	ImageView backButton;
	PullToRefreshListView listView;
	ArrayList<WalletDetail> details;
	WalletDetailAdapter adapter;
	ImageView dateSelectButton;

	Dialog monthPicker;
	/**
	 * One-based page number last requested; query rolls it back when that page did not load.
	 */
	int currentPage = 1;
	/**
	 * Total page count from the most recent successful response; it stays 0 until the first one
	 * arrives.
	 */
	int totalPages = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_detail_layout);

		backButton = (ImageView) findViewById(R.id.back_left);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("余额明细");
		listView = (PullToRefreshListView) findViewById(R.id.listview);

		dateSelectButton = (ImageView) findViewById(R.id.date_select);
		dateView = (TextView) findViewById(R.id.date);
		dateView.setText(CommonUtil.getMonth());
		// dateView is passed to the picker, and dateView's text is what query reads as the month
		// to load.
		monthPicker = CustomProgressDialog.showMonthPicker(mActivity, dateView);

		details = new ArrayList<WalletDetail>();
		adapter = new WalletDetailAdapter(this, details);
		listView.setAdapter(adapter);
		// BOTH enables pull-down to refresh and pull-up to load more; the proxies below set header
		// labels with (true, false) and footer labels with (false, true).
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.getLoadingLayoutProxy(true, false).setPullLabel(
				getResources().getString(R.string.pull_to_refresh_pull_label));
		listView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getResources().getString(
								R.string.pull_to_refresh_refreshing_label));
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getResources().getString(
						R.string.pull_to_refresh_release_label));
		listView.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(
						R.string.pull_to_refresh_more_pull_label));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getResources().getString(
						R.string.pull_to_refresh_more_refreshing_label));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getResources().getString(
						R.string.pull_to_refresh_more_release_label));
		// 下拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Cleared first because onSuccess only ever appends with addAll, so page 1 would
				// otherwise be added after the rows already shown.
				details.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
				query(currentPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 翻页
				currentPage++;
				query(currentPage);
			}

		});
		dateSelectButton.setOnClickListener(this);
		dateView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		monthPicker
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						// Runs on any dismissal of the picker, so the list always reloads from
						// page 1 for whatever month dateView shows afterwards.
						details.clear();
						adapter.notifyDataSetChanged();
						currentPage = 1;
						query(currentPage);
					}
				});
		// The first load uses the month that CommonUtil.getMonth placed in dateView.
		query(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.date_select:
			monthPicker.show();
			break;
		case R.id.date:
			monthPicker.show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void query(final int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", mToken);
		String month = dateView.getText().toString();
		// Sends the currentPage field rather than the page argument. Every caller passes
		// currentPage itself, so the two are equal when the request is built.
		params.addBodyParameter("currentPage", currentPage + "");
		params.addBodyParameter("pageNumber", "10");
		// The displayed month text is converted by the app's own DateUtils, which is written out
		// in full because android.text.format.DateUtils is imported.
		params.addBodyParameter("month",  com.app.redshirt.utils.DateUtils.getMonth(month));
		params.addBodyParameter("incomePayment", "1");

		HBXHttpClient.post(ApiUrls.checkMyWalletTailUrl, params,
				new HBXHttpCommonCallback<String>() {

					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						CustomProgressDialog.dismissDialog(mProgressDialog);
						try {
							WalletModel model = JSON.parseObject(result,
									WalletModel.class);
							// This endpoint reports success as "200", unlike the "1" used by the
							// other requests.
							if ("200".equals(model.getCode())) {
								ArrayList<WalletDetail> tranceRecords = model
										.getTranceRecords();
								details.addAll(tranceRecords);
								totalPages = model.getPage().getTotalPage();
								currentPage = page;
								// For example, with totalPages 3, a pull-up from page 3 requests
								// page 4; the response again reports 3 pages, so currentPage
								// returns to 3 and the next pull-up asks for page 4 again.
								if (currentPage > totalPages) {
									currentPage = currentPage - 1;
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, model.getMsg(), Toast.LENGTH_LONG).show();
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Stops the pull indicator; on a non-200 reply this is the only
							// cleanup performed apart from the toast.
							if (listView != null) {
								listView.onRefreshComplete();
							}

						} catch (Exception e) {
							// For example, if page 2 fails, currentPage goes back to 1 so that a
							// later pull-up requests page 2 again; a failure on page 1 leaves it
							// at 1.
							if (page > 1) {
								currentPage = page - 1;
							}
							Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						CustomProgressDialog.dismissDialog(mProgressDialog);
						if (page > 1) {
							currentPage = page - 1;
						}
						Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
						if (listView != null) {
							listView.onRefreshComplete();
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
