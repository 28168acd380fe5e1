/*
 * Shows a two-tab study screen in which the training and assessment tabs swap the visible panel,
 * and each button opens ExamActivity with a page URL and a title. Every onResume calls initData,
 * which posts the token to the shop-auth check. On success it greys out the exam buttons the user
 * has already passed. On code -1 it opens the password login screen, and for any other code or a
 * network failure it shows a toast.
 */
package com.app.redshirt.activity.study;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.user.Authon;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.study_layout)
public class StudyActivity extends BaseActivity implements View.OnClickListener {
    private TextView trainingActive;
    private TextView assessActive;
    private LinearLayout trainingLayout;
    private LinearLayout assessLayout;
    private View onlineLayout;
    private View earmarkedLayout;

    private TextView onlineTab;
    private TextView assessTab;
    @ViewInject(R.id.std_btn_online)
    private TextView stdOnlineButton;

    @ViewInject(R.id.study_ru_online)
    private TextView studyOnlineButton;

    @ViewInject(R.id.dbtn_ruzhu_earmark)
    private TextView earmarkButton;

    @ViewInject(R.id.pinpai_online)
    private TextView brandOnlineButton;

    @ViewInject(R.id.weixiu_btn)
    private TextView maintainButton;

    @ViewInject(R.id.k_goldbtn)
    private TextView goldButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trainingActive = (TextView) findViewById(R.id.training_active);
        assessActive = (TextView) findViewById(R.id.assess_active);
        trainingLayout = (LinearLayout) findViewById(R.id.click_training);
        assessLayout = (LinearLayout) findViewById(R.id.click_assess);
        onlineLayout = findViewById(R.id.online_layout);
        earmarkedLayout = findViewById(R.id.earmarked_layout);
        onlineTab = (TextView) findViewById(R.id.tab_online);
        assessTab = (TextView) findViewById(R.id.tab_assess);
        goldButton = (TextView) findViewById(R.id.k_goldbtn);

        // Both tab containers and all six buttons send their clicks to onClick, which tells them
        // apart by view id.
        trainingLayout.setOnClickListener(this);
        assessLayout.setOnClickListener(this);
        stdOnlineButton.setOnClickListener(this);
        studyOnlineButton.setOnClickListener(this);

        earmarkButton.setOnClickListener(this);
        brandOnlineButton.setOnClickListener(this);
        maintainButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab case sets the indicator, the panel and the label colour for both tabs together,
        // so after any tab tap exactly one indicator and one panel are visible.
        switch (v.getId()) {
            case R.id.click_training:
                trainingActive.setVisibility(View.VISIBLE);
                assessActive.setVisibility(View.INVISIBLE);
                onlineLayout.setVisibility(View.VISIBLE);
                earmarkedLayout.setVisibility(View.GONE);
                onlineTab.setTextColor(getResources().getColor(R.color.black));
                assessTab.setTextColor(getResources().getColor(R.color.c666));
                break;
            case R.id.click_assess:
                trainingActive.setVisibility(View.INVISIBLE);
                assessActive.setVisibility(View.VISIBLE);
                onlineLayout.setVisibility(View.GONE);
                earmarkedLayout.setVisibility(View.VISIBLE);
                onlineTab.setTextColor(getResources().getColor(R.color.c666));
                assessTab.setTextColor(getResources().getColor(R.color.black));
                break;
            // Each button case stores a fresh Intent in the inherited intent field. Only the two
            // exam cases add the token to the URL, and the other pages load without it.
            case R.id.std_btn_online:
                intent = new Intent();
                intent.setClass(activity, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/newHandle");
                intent.putExtra("title", "新手必读");
                startActivity(intent);
                break;
            case R.id.study_ru_online:
                intent = new Intent();
                intent.setClass(activity, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/start");
                intent.putExtra("title", "学习");
                startActivity(intent);
                break;
            case R.id.dbtn_ruzhu_earmark:
                intent = new Intent();
                intent.setClass(activity, ExamActivity.class);
                // This title must match the string ExamActivity checks, or the exam page shows its
                // header. The gold exam below loads the same page with rank 2.
                intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/settledExam?token=" + token + "&rank=1");
                intent.putExtra("title", "入驻考试");
                startActivity(intent);
                break;
            case R.id.pinpai_online:
                intent = new Intent();
                intent.setClass(activity, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/studyCenter");
                intent.putExtra("title", "学习");
                startActivity(intent);
                break;
            case R.id.weixiu_btn:
                intent = new Intent();
                intent.setClass(activity, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/maintain");
                intent.putExtra("title", "维修技巧");
                startActivity(intent);
                break;
            // rank=2 here, against rank=1 for the entry exam, picks the exam level. initData greys
            // out this button only when assessLevel is above 1.
            case R.id.k_goldbtn:
                intent = new Intent();
                intent.setClass(activity, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/settledExam?token=" + token + "&rank=2");
                intent.putExtra("title", "黄金战士考试");
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the token to checkShopInfoAuthUrl, and the callback acts on the code field of the JSON
     * response. Code "1" carries an Authon object as a JSON string in data.
     */
    public void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.checkShopInfoAuthUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                ResponseData responseData = JSON.parseObject(result, ResponseData.class);

                // A missing code does not match "1" or "-1", so it falls through to the
                // server-error toast.
                if ("1".equals(responseData.getCode())) {

                    Authon authon = JSON.parseObject(responseData.getData(), Authon.class);

                    // assessLevel is read as an integer. Level 1 greys out only the entry exam
                    // button, level 2 or more greys out both, and 0 or below leaves both active.
                    // For example, level 2 passes both checks. A null or non-numeric level throws
                    // from parseInt.
                    if (Integer.parseInt(authon.getAssessLevel()) > 0) {
                        earmarkButton.setText("已通过");
                        earmarkButton.setBackgroundResource(R.drawable.shape_gray_button);
                        earmarkButton.setTextColor(Color.parseColor("#808080"));
                    }
                    if (Integer.parseInt(authon.getAssessLevel()) > 1) {
                        goldButton.setText("已通过");
                        goldButton.setBackgroundResource(R.drawable.shape_gray_button);
                        goldButton.setTextColor(Color.parseColor("#808080"));
                    }

                } else if ("-1".equals(responseData.getCode())) {
                    // Code -1 opens the password login screen. This activity is not finished and
                    // stays below it.
                    StudyActivity.this.intent = new Intent();
                    StudyActivity.this.intent.setClass(StudyActivity.this.activity, PasswordLoginActivity.class);
                    startActivity(StudyActivity.this.intent);
                } else {
                    Toast.makeText(StudyActivity.this.context, "服务器出错", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network or request failure shows the network_out string and leaves every
                // button as it was.
                Toast.makeText(StudyActivity.this.context, R.string.network_out, Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    /**
     * Running initData on every resume refreshes the passed-exam state after the user comes back
     * from an exam page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
