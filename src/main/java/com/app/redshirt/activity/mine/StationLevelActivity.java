/*
 * Shows the signed-in station's level: the level background, which benefit icons are lit, and how
 * far the station is on each of four requirements. onCreate sets the title and back button, then
 * calls loadLevelDetail once. That method posts the inherited token and waits for the reply. On
 * success it fills every injected view from one parsed LevelDetail. The shared progressDialog is
 * shown when the request starts and dismissed on success or error.
 */
package com.app.redshirt.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.mine.LevelDetail;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.station_level_layout)
public class StationLevelActivity extends BaseActivity {
    @ViewInject(R.id.back_left)
    ImageView backLeftButton;
    @ViewInject(R.id.rl_level_img)
    RelativeLayout levelLayout;
    @ViewInject(R.id.title)
    TextView titleText;
    @ViewInject(R.id.time)
    TextView validDateText;
    /**
     * Benefit icons. A level only swaps the ones it grants to their *_equity_yes drawable, and the
     * rest keep whatever image the layout gives them.
     */
    @ViewInject(R.id.redbean)
    ImageView redBeanIcon;
    @ViewInject(R.id.birthday)
    ImageView birthdayIcon;
    @ViewInject(R.id.goods)
    ImageView goodsIcon;
    @ViewInject(R.id.mail)
    ImageView mailIcon;
    @ViewInject(R.id.order)
    ImageView orderIcon;
    @ViewInject(R.id.rank)
    ImageView rankIcon;
    @ViewInject(R.id.mention)
    ImageView mentionIcon;
    @ViewInject(R.id.customer)
    ImageView customerIcon;
    @ViewInject(R.id.exempt)
    ImageView exemptIcon;
    @ViewInject(R.id.equipment)
    ImageView equipmentIcon;
    /**
     * imgIcon1 to imgIcon4 are the tick-or-cross marks for the four requirement rows: points,
     * service score, deposit and exam, in that order.
     */
    @ViewInject(R.id.img_icon1)
    ImageView imgIcon1;
    @ViewInject(R.id.img_icon2)
    ImageView imgIcon2;
    @ViewInject(R.id.img_icon3)
    ImageView imgIcon3;
    @ViewInject(R.id.img_icon4)
    ImageView imgIcon4;
    /**
     * tvText4 to tvText7 hold the text for those same four rows.
     */
    @ViewInject(R.id.tv_text4)
    TextView tvText4;
    @ViewInject(R.id.tv_text5)
    TextView tvText5;
    @ViewInject(R.id.tv_text6)
    TextView tvText6;
    @ViewInject(R.id.tv_text7)
    TextView tvText7;
    /**
     * Progress bars exist only for the first two rows, the two that have a numeric target.
     */
    @ViewInject(R.id.pb_1)
    ProgressBar progressBar1;
    @ViewInject(R.id.pb_2)
    ProgressBar progressBar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used right after super.onCreate, so they must already be bound
        // when it returns.
        super.onCreate(savedInstanceState);
        titleText.setText("我的等级");
        backLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //获取等级信息
        loadLevelDetail();
    }

    /**
     * 获取等级信息
     */
    private void loadLevelDetail() {
        // The same URL goes into both the params and the post call. The token is the only body
        // field, so the server picks the station from the session.
        RequestParams params = new RequestParams(ApiUrls.findShopStationInfoUrl);
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.findShopStationInfoUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown on start. Both onSuccess and onError dismiss it, so the dialog closes on
                // either outcome.
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                // The reply is an envelope. Comparing as "1".equals(code) means a missing code
                // counts as failure and cannot throw.
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    // The station's data arrives as a string inside the envelope and is parsed a
                    // second time into LevelDetail.
                    LevelDetail levelDetail = JSON.parseObject(responseData.getData(), LevelDetail.class);
                    //赋值
                    if (levelDetail.getStationType() == 2) {
                        // Each level lights more benefits than the one below it. Type 2 lights six
                        // icons: birthday, goods, mail, order, rank and red bean.
                        levelLayout.setBackgroundResource(R.drawable.level_2);
                        birthdayIcon.setImageResource(R.drawable.biethday_equity_yes);
                        goodsIcon.setImageResource(R.drawable.goods_equity_yes);
                        mailIcon.setImageResource(R.drawable.mail_equity_yes);
                        orderIcon.setImageResource(R.drawable.order_equity_yes);
                        rankIcon.setImageResource(R.drawable.rank_equity_yes);
                        redBeanIcon.setImageResource(R.drawable.red_bean_equity_yes);
                    }else if (levelDetail.getStationType() == 3){
                        // Type 3 lights the six from type 2 plus customer and mention, eight in
                        // all.
                        levelLayout.setBackgroundResource(R.drawable.level_3);
                        birthdayIcon.setImageResource(R.drawable.biethday_equity_yes);
                        goodsIcon.setImageResource(R.drawable.goods_equity_yes);
                        mailIcon.setImageResource(R.drawable.mail_equity_yes);
                        orderIcon.setImageResource(R.drawable.order_equity_yes);
                        rankIcon.setImageResource(R.drawable.rank_equity_yes);
                        redBeanIcon.setImageResource(R.drawable.red_bean_equity_yes);
                        customerIcon.setImageResource(R.drawable.customer_equity_yes);
                        mentionIcon.setImageResource(R.drawable.mention_equity_yes);
                    }else if (levelDetail.getStationType() == 4){
                        // Type 4 lights all ten icons, adding exempt and equipment to the type 3
                        // set.
                        levelLayout.setBackgroundResource(R.drawable.level_4);
                        birthdayIcon.setImageResource(R.drawable.biethday_equity_yes);
                        goodsIcon.setImageResource(R.drawable.goods_equity_yes);
                        mailIcon.setImageResource(R.drawable.mail_equity_yes);
                        orderIcon.setImageResource(R.drawable.order_equity_yes);
                        rankIcon.setImageResource(R.drawable.rank_equity_yes);
                        redBeanIcon.setImageResource(R.drawable.red_bean_equity_yes);
                        customerIcon.setImageResource(R.drawable.customer_equity_yes);
                        mentionIcon.setImageResource(R.drawable.mention_equity_yes);
                        exemptIcon.setImageResource(R.drawable.exempt_equity_yes);
                        equipmentIcon.setImageResource(R.drawable.equipment_equity_yes);
                    }else{
                        // Any other stationType, such as 1 or 0, falls here. It gets the level_1
                        // background and only three icons: birthday, goods and mail.
                        levelLayout.setBackgroundResource(R.drawable.level_1);
                        birthdayIcon.setImageResource(R.drawable.biethday_equity_yes);
                        goodsIcon.setImageResource(R.drawable.goods_equity_yes);
                        mailIcon.setImageResource(R.drawable.mail_equity_yes);
                    }
                    // A null or empty date appends an empty string, so the label reads just the
                    // prefix instead of ending in "null".
                    validDateText.setText("有效期"+(StringUtils.isEmpty(levelDetail.getValidDate())?"":levelDetail.getValidDate()));
                    // Points row. With current 30 and next 50, the text is "30/50" and the bar
                    // gets max 50 and progress 30. With current 50 and next 50, the else branch
                    // runs instead.
                    if(levelDetail.getCurrentFraction()<levelDetail.getNextFraction()){
                        imgIcon1.setImageResource(R.drawable.icon_x);
                        tvText4.setText(levelDetail.getCurrentFraction()+"/"+levelDetail.getNextFraction());
                        progressBar1.setMax(levelDetail.getNextFraction());
                        progressBar1.setProgress(levelDetail.getCurrentFraction());
                    }else{
                        // Target met: the row shows the red tick and the reached text, and the bar
                        // is removed from the layout with GONE.
                        imgIcon1.setImageResource(R.drawable.icon_red_ok);
                        tvText4.setText("已达到");
                        progressBar1.setVisibility(View.GONE);
                    }
                    // Service score row, using the same rule as points. For example, 4 against 5
                    // shows "4/5" with a bar, while 5 against 5 or higher shows as reached.
                    if(levelDetail.getCurrentServiceScore()<levelDetail.getNextServiceScore()){
                        imgIcon2.setImageResource(R.drawable.icon_x);
                        tvText5.setText(levelDetail.getCurrentServiceScore()+"/"+levelDetail.getNextServiceScore());
                        progressBar2.setMax(levelDetail.getNextServiceScore());
                        progressBar2.setProgress(levelDetail.getCurrentServiceScore());
                    }else{
                        imgIcon2.setImageResource(R.drawable.icon_red_ok);
                        tvText5.setText("已达到");
                        progressBar2.setVisibility(View.GONE);
                    }
                    //保证金
                    tvText6.setText(levelDetail.getDeposit()+"");
                    // The deposit amount is always printed. Only the mark next to it depends on
                    // hasDeposit.
                    if(levelDetail.getHasDeposit()){
                        imgIcon3.setImageResource(R.drawable.icon_red_ok);
                    }else{
                        imgIcon3.setImageResource(R.drawable.icon_x);
                    }
                    // The exam row has no number, only a passed or not-passed mark and label.
                    if(levelDetail.getHasExam()){
                        imgIcon4.setImageResource(R.drawable.icon_red_ok);
                        tvText7.setText("已通过");
                    }else{
                        imgIcon4.setImageResource(R.drawable.icon_x);
                        tvText7.setText("未通过");
                    }
                } else {
                    // Any code other than "1" shows the server's message. The dialog was already
                    // dismissed above, so it never stays open.
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network failure only closes the dialog. No message is shown, and the views
                // keep their layout defaults.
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
        }, true);
    }

}
