/*
 * Shows a user's daily sign-in screen: a seven-day strip with a status for each day, the red bean
 * total and the consecutive-sign count, a paged history list, and a button that signs in for
 * today. Three POST requests drive it: initData fills the strip and counters, getSignDetail
 * appends one page of history into detailList, and sign submits the sign-in and opens a result
 * dialog. Each response is parsed with fastjson into ResponseData, where code "1" means success,
 * "-1" opens LoginActivity and any other code shows the server message as a toast. The
 * pull-to-refresh listeners and the history callbacks share currentPage and totalPage, advancing
 * or rolling them back.
 */
package com.app.redshirt.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.LoginRedirectActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.SignDetailAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.mine.SignDetail;
import com.app.redshirt.model.mine.SignDetailDetail;
import com.app.redshirt.model.mine.SignDetailModel;
import com.app.redshirt.model.mine.SignModel;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sign_in_layout)
public class SignInActivity extends LoginRedirectActivity {
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    /**
     * The seven week labels take the week text of signList entries 0 to 6 in order, one label per
     * index.
     */
    @ViewInject(R.id.tv_day_text1)
    TextView dayOneWeek;
    @ViewInject(R.id.tv_day_text2)
    TextView dayTwoWeek;
    @ViewInject(R.id.tv_day_text3)
    TextView dayThreeWeek;
    @ViewInject(R.id.tv_day_text4)
    TextView dayFourWeek;
    @ViewInject(R.id.tv_day_text5)
    TextView dayFiveWeek;
    @ViewInject(R.id.tv_day_text6)
    TextView daySixWeek;
    @ViewInject(R.id.tv_day_text7)
    TextView daySevenWeek;
    /**
     * The status views tv_2 to tv_8 pair with the week labels: tv_2 shows entry 0 and tv_8 shows
     * entry 6.
     */
    @ViewInject(R.id.tv_2)
    TextView dayOneStatus;
    @ViewInject(R.id.tv_3)
    TextView dayTwoStatus;
    @ViewInject(R.id.tv_4)
    TextView dayThreeStatus;
    @ViewInject(R.id.tv_5)
    TextView dayFourStatus;
    @ViewInject(R.id.tv_6)
    TextView dayFiveStatus;
    @ViewInject(R.id.tv_7)
    TextView daySixStatus;
    @ViewInject(R.id.tv_8)
    TextView daySevenStatus;
    /**
     * Both counters are filled from the summary response with String.valueOf.
     */
    @ViewInject(R.id.red_bean_number)
    TextView redBeanNumber;
    @ViewInject(R.id.sign_day_number)
    TextView signDayNumber;
    /**
     * Disabled on each tap and re-enabled only on the failure paths of sign, so a successful
     * sign-in leaves it disabled.
     */
    @ViewInject(R.id.sign_button)
    TextView signButton;
    @ViewInject(R.id.back_left)
    ImageView backButton;
    /**
     * Opens the sign rules page in a web view screen.
     */
    @ViewInject(R.id.right_btn)
    TextView rightButton;
    /**
     * Week entries from the latest summary response, replaced on each successful initData.
     */
    ArrayList<SignDetail> signList;
    /**
     * Backing list for the history adapter; the code changes it in place with clear and addAll and
     * then notifies the adapter, rather than assigning a new list.
     */
    ArrayList<SignDetailDetail> detailList;
    SignDetailAdapter adapter;
    /**
     * 1-based history page last requested or loaded; the request body reads this field, so callers
     * set it before calling getSignDetail.
     */
    int currentPage = 1;
    /**
     * Total pages reported by the last successful history response; 0 until one arrives.
     */
    int totalPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailList = new ArrayList<>();
        // The adapter is built before any request, so each loaded page can be appended straight
        // into detailList.
        adapter = new SignDetailAdapter(context, detailList);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The proxy for (true, false) covers only the top header, so these three labels apply to
        // pull-down.
        listView.getLoadingLayoutProxy(true, false).setPullLabel(
                getResources().getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                getResources().getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                getResources().getString(R.string.pull_to_refresh_release_label));
        // The proxy for (false, true) covers only the bottom footer, giving pull-up its own
        // labels.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(
                getResources().getString(R.string.pull_to_refresh_more_pull_label));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getResources().getString(R.string.pull_to_refresh_more_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getResources().getString(R.string.pull_to_refresh_more_release_label));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, abbreviated, as the header's last-updated text.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Old rows are cleared and the list redrawn before the request, so a reload never
                // mixes old and new pages; if the request fails the list stays empty.
                detailList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getSignDetail(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The page is advanced before the request; onError steps it back on failure, and
                // onSuccess clamps it to totalPage when paging past the end.
                currentPage++;
                getSignDetail(currentPage);
            }
        });
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot start a second sign-in while
                // one is in flight.
                signButton.setEnabled(false);
                sign();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intent is a shared field that every navigation in this class reuses.
                intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                // The rules address is ApiUrls.rootUrl with a fixed path appended.
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("app/h5/signRule"));
                intent.putExtra("title", "签到规则");
                startActivity(intent);
            }
        });

        // The summary and the first history page are requested one after the other, and each
        // request shows progressDialog when it starts.
        initData();
        getSignDetail(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Posts the token to the summary endpoint and, on code "1", writes the red bean total, the
     * consecutive count and the seven-day strip. Entries past index 6 are skipped, and columns
     * with no entry keep whatever they showed before.
     */
    public void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.findUserSignInfoUrl, params,
                new HBXHttpCommonCallback<String>(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog opens here and is dismissed in onSuccess or onError.
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        CustomProgressDialog.dismissDialog(progressDialog);
                        ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                        if("1".equals(responseData.getCode())) {
                            // The data field is itself JSON text, so it is parsed a second time,
                            // into SignModel.
                            SignModel signModel = JSON.parseObject(responseData.getData(), SignModel.class);
                            signList = signModel.getSignList();
                            redBeanNumber.setText(String.valueOf(signModel.getRedBeanNumber()));
                            signDayNumber.setText(String.valueOf(signModel.getContinuitySign()));

                            // Each index fills one column in one of three states: a signed day
                            // shows the success image with no text; an unsigned day with a
                            // positive red bean count shows that count on a circle, so a count of
                            // 5 shows "5"; an unsigned day with a count of 0 or less shows the
                            // error image.
                            for(int i = 0; i < signList.size(); i++) {
                                SignDetail signDetail = signList.get(i);
                                if(i == 0) {
                                    dayOneWeek.setText(signDetail.getWeek());
                                    // The signed check comes first, so a signed day never shows
                                    // its bean count, even a positive one.
                                    if(signDetail.isHasSign()) {
                                        // Text is cleared in the image states so a number left by
                                        // an earlier load does not stay on top of the image.
                                        dayOneStatus.setText("");
                                        dayOneStatus.setBackgroundResource(R.drawable.sign_success);
                                    } else {
                                        if(signDetail.getRedBeanCount() > 0) {
                                            dayOneStatus.setText(String.valueOf(signDetail.getRedBeanCount()));
                                            dayOneStatus.setBackgroundResource(R.drawable.shape_circle_sign);
                                        } else {
                                            dayOneStatus.setText("");
                                            dayOneStatus.setBackgroundResource(R.drawable.sign_error);
                                        }
                                    }
                                } else if(i == 1) {
                                    dayTwoWeek.setText(signDetail.getWeek());
                                    if(signDetail.isHasSign()) {
                                        dayTwoStatus.setText("");
                                        dayTwoStatus.setBackgroundResource(R.drawable.sign_success);
                                    } else {
                                        if(signDetail.getRedBeanCount() > 0) {
                                            dayTwoStatus.setText(String.valueOf(signDetail.getRedBeanCount()));
                                            dayTwoStatus.setBackgroundResource(R.drawable.shape_circle_sign);
                                        } else {
                                            dayTwoStatus.setText("");
                                            dayTwoStatus.setBackgroundResource(R.drawable.sign_error);
                                        }
                                    }
                                } else if(i == 2) {
                                    dayThreeWeek.setText(signDetail.getWeek());
                                    if(signDetail.isHasSign()) {
                                        dayThreeStatus.setText("");
                                        dayThreeStatus.setBackgroundResource(R.drawable.sign_success);
                                    } else {
                                        if(signDetail.getRedBeanCount() > 0) {
                                            dayThreeStatus.setText(String.valueOf(signDetail.getRedBeanCount()));
                                            dayThreeStatus.setBackgroundResource(R.drawable.shape_circle_sign);
                                        } else {
                                            dayThreeStatus.setText("");
                                            dayThreeStatus.setBackgroundResource(R.drawable.sign_error);
                                        }
                                    }
                                } else if(i == 3) {
                                    dayFourWeek.setText(signDetail.getWeek());
                                    if(signDetail.isHasSign()) {
                                        dayFourStatus.setText("");
                                        dayFourStatus.setBackgroundResource(R.drawable.sign_success);
                                    } else {
                                        if(signDetail.getRedBeanCount() > 0) {
                                            dayFourStatus.setText(String.valueOf(signDetail.getRedBeanCount()));
                                            dayFourStatus.setBackgroundResource(R.drawable.shape_circle_sign);
                                        } else {
                                            dayFourStatus.setText("");
                                            dayFourStatus.setBackgroundResource(R.drawable.sign_error);
                                        }
                                    }
                                } else if(i == 4) {
                                    dayFiveWeek.setText(signDetail.getWeek());
                                    if(signDetail.isHasSign()) {
                                        dayFiveStatus.setText("");
                                        dayFiveStatus.setBackgroundResource(R.drawable.sign_success);
                                    } else {
                                        if(signDetail.getRedBeanCount() > 0) {
                                            dayFiveStatus.setText(String.valueOf(signDetail.getRedBeanCount()));
                                            dayFiveStatus.setBackgroundResource(R.drawable.shape_circle_sign);
                                        } else {
                                            dayFiveStatus.setText("");
                                            dayFiveStatus.setBackgroundResource(R.drawable.sign_error);
                                        }
                                    }
                                } else if(i == 5) {
                                    daySixWeek.setText(signDetail.getWeek());
                                    if(signDetail.isHasSign()) {
                                        daySixStatus.setText("");
                                        daySixStatus.setBackgroundResource(R.drawable.sign_success);
                                    } else {
                                        if(signDetail.getRedBeanCount() > 0) {
                                            daySixStatus.setText(String.valueOf(signDetail.getRedBeanCount()));
                                            daySixStatus.setBackgroundResource(R.drawable.shape_circle_sign);
                                        } else {
                                            daySixStatus.setText("");
                                            daySixStatus.setBackgroundResource(R.drawable.sign_error);
                                        }
                                    }
                                } else if(i == 6) {
                                    daySevenWeek.setText(signDetail.getWeek());
                                    if(signDetail.isHasSign()) {
                                        daySevenStatus.setText("");
                                        daySevenStatus.setBackgroundResource(R.drawable.sign_success);
                                    } else {
                                        if(signDetail.getRedBeanCount() > 0) {
                                            daySevenStatus.setText(String.valueOf(signDetail.getRedBeanCount()));
                                            daySevenStatus.setBackgroundResource(R.drawable.shape_circle_sign);
                                        } else {
                                            daySevenStatus.setText("");
                                            daySevenStatus.setBackgroundResource(R.drawable.sign_error);
                                        }
                                    }
                                }
                            }

                        } else if("-1".equals(responseData.getCode())) {
                            // Opens the login screen without finishing this one; onResume reloads
                            // the summary when the user comes back.
                            intent = new Intent();
                            intent.setClass(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Only the dialog is dismissed on error; the strip and counters keep their
                        // last values.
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

                } ,
                true);
    }

    /**
     * Requests one history page and appends its items to detailList. page is the page being loaded
     * and decides how currentPage is set or rolled back when the response arrives. Example: with
     * totalPage 3, pulling up from page 3 requests page 4; on success currentPage becomes 4 and is
     * then stepped back to 3, and on error it is also set to 3.
     */
    public void getSignDetail(final int page) {
        RequestParams params = new RequestParams(ApiUrls.findUserSignListUrl);
        // 30 * 1000 milliseconds gives a 30 second connect timeout.
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        // Sends the field, not the argument; each caller shown sets currentPage to the same value
        // as page before calling.
        params.addBodyParameter("currentPage", currentPage + "");
        // The fixed value "5" is sent as pageNumber on every request.
        params.addBodyParameter("pageNumber", "5");
        HBXHttpClient.post(ApiUrls.findUserSignListUrl, params,
                new HBXHttpCommonCallback<String>(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        CustomProgressDialog.dismissDialog(progressDialog);
                        ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                        if("1".equals(responseData.getCode())) {
                            SignDetailModel detailModel = JSON.parseObject(responseData.getData(), SignDetailModel.class);
                            ArrayList<SignDetailDetail> tempList = detailModel.getRedBeantails();
                            // A null or empty page adds no rows, but the page counters below are
                            // still updated.
                            if(tempList != null && tempList.size() != 0) {
                                detailList.addAll(tempList);
                            }

                            // Records the page that actually loaded before it is compared with the
                            // new totalPage.
                            currentPage = page;
                            totalPage = detailModel.getPage().getTotalPage();
                            // stay on the last page when paging past the end
                            if(currentPage > totalPage) {
                                currentPage--;
                            }
                        } else if("-1".equals(responseData.getCode())) {
                            intent = new Intent();
                            intent.setClass(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                        }
                        // Runs after every response code, so the list redraws and the refresh
                        // indicator stops even when the server rejects the call.
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if(listView != null) {
                            // onRefreshComplete returns the header or footer to idle; without it
                            // the refreshing indicator would stay on screen.
                            listView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        CustomProgressDialog.dismissDialog(progressDialog);
                        // A failed page 1 leaves currentPage at 1; a failed later page falls back
                        // one, so a failed page 3 sets 2 and the next pull-up asks for 3 again.
                        if(page > 1) {
                            currentPage = page - 1;
                        }
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if(listView != null) {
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

                } ,
                true);
    }

    /**
     * Checks connectivity first and only then posts the token to the sign endpoint. On code "1" it
     * shows a success dialog with the returned data, and every other outcome re-enables the
     * button.
     */
    public void sign() {
        if(!isNetworkConnected(this)) {
            OtherUtils.showShortToastInAnyThread(context, R.string.check_network);
            // Re-enabled here because no request is sent, so no callback would do it.
            signButton.setEnabled(true);
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", token);
            HBXHttpClient.post(ApiUrls.userSignUrl, params,
                    new HBXHttpCommonCallback<String>(){
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            CustomProgressDialog.dismissDialog(progressDialog);
                            ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                            if("1".equals(responseData.getCode())) {
                                // The data string goes into the dialog's red bean field exactly as
                                // the server sent it.
                                String redbeanNumber = responseData.getData();
                                final Dialog dialog = CustomProgressDialog.getSignSuccessDialog(activity);
                                TextView goButton = (TextView)dialog.findViewById(R.id.go_button);
                                // Go opens the wallet screen and finishes this one, so pressing
                                // back does not return to this screen.
                                goButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        intent = new Intent();
                                        intent.setClass(activity, MyWalletActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                ImageView close = (ImageView)dialog.findViewById(R.id.close);
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Close reloads the summary and restarts history from page
                                        // 1 with an emptied list, so the new day's status appears;
                                        // signButton stays disabled.
                                        initData();
                                        currentPage = 1;
                                        detailList.clear();
                                        adapter.notifyDataSetChanged();
                                        getSignDetail(currentPage);
                                        dialog.dismiss();
                                    }
                                });
                                TextView redBeanNumberTv = (TextView)dialog.findViewById(R.id.redbean_number);
                                redBeanNumberTv.setText(redbeanNumber);
                                dialog.show();
                            } else if("-1".equals(responseData.getCode())) {
                                // On "-1" the button is re-enabled so the user can sign after
                                // logging in. onResume reloads the summary when the user comes back.
                                signButton.setEnabled(true);
                                intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                signButton.setEnabled(true);
                                OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            // A failed request re-enables the button so the user can try again.
                            signButton.setEnabled(true);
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

                    } ,
                    true);
        }
    }
}
