/*
 * Shows the signed-in station's profile summary and links to its sub-screens. Every onResume calls
 * initData, which posts the inherited token to the user-center endpoint. On success it stores the
 * parsed UserCenter in a field, fills the avatar, counters and level, and caches the contact name
 * in shared preferences. It also sets the visibility of the WeChat banner and the deposit image.
 * getEvent sends taps on the listed views to other activities, several of them an ExamActivity
 * given a web URL and a title. The WeChat banner tap reads the stored userCenter, so it does
 * nothing until a load has succeeded, and bandWeixin starts WeChat authorization through the open
 * SDK.
 */
package com.app.redshirt.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.LoginRedirectActivity;
import com.app.redshirt.activity.lists.ComplaintListActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.constants.WechatConfig;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.user.UserCenter;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CircleImageView;
import com.app.redshirt.views.CustomProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.mine_layout)
public class MineActivity extends LoginRedirectActivity {

    @ViewInject(R.id.mine_contacts)
    TextView contactsText;
    @ViewInject(R.id.header_img)
    CircleImageView headerImage;
    @ViewInject(R.id.my_money)
    TextView moneyText;
    @ViewInject(R.id.mine_level)
    TextView levelText;
    @ViewInject(R.id.my_servscore)
    TextView servScoreText;
    @ViewInject(R.id.order_number)
    TextView orderNumberText;
    @ViewInject(R.id.band_wx_layout)
    RelativeLayout bandWxLayout;
    @ViewInject(R.id.wx_text)
    TextView wxText;
    @ViewInject(R.id.mine_center_img)
    ImageView centerImage;

    /**
     * Null until the first successful initData and replaced on each later success. The WeChat
     * banner tap reads it to choose between the follow screen and binding.
     */
    UserCenter userCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No data is loaded here; onResume starts the load, and it also runs on the first start.
        super.onCreate(savedInstanceState);
    }

    public void initData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        // Each call sends a new request, and because onResume calls it, returning from any
        // sub-screen refreshes the figures.
        HBXHttpClient.post(ApiUrls.userCenterUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                CustomProgressDialog.dismissDialog(progressDialog);

                ResponseData response = JSON.parseObject(content, ResponseData.class);
                if ("1".equals(response.getCode())) {
                    userCenter = JSON.parseObject(response.getData(), UserCenter.class);
                    // The avatar is loaded only when a URL is present, so an empty value keeps
                    // whatever image the layout or an earlier load set.
                    if(StringUtils.isNotEmpty(userCenter.getSpSxpopic1())){
                        ImageUtils.withHeaderImage(activityContext, userCenter.getSpSxpopic1(), headerImage);
                    }
                    contactsText.setText(userCenter.getContacts());
                    // The contact name is written to shared preferences under "ss_contacts" on
                    // every successful load, replacing the previous value.
                    SharedPreferencesUtils.setSharedPreferences("ss_contacts", userCenter.getContacts(), activityContext);
                    levelText.setText(userCenter.getStationType());
                    servScoreText.setText(userCenter.getSsServscore());
                    // Income and order count are skipped when empty, so the layout's default text
                    // or the last loaded value stays in place.
                    if(StringUtils.isNotEmpty(userCenter.getTotalIncome())){
                        moneyText.setText(userCenter.getTotalIncome());
                    }
                    if(StringUtils.isNotEmpty(userCenter.getSpServsacc())){
                        orderNumberText.setText(userCenter.getSpServsacc());
                    }
                    // The banner has three states. With no mobile openid it shows the bind prompt.
                    // With a mobile openid but no public-account openid it shows the follow
                    // prompt. With both it is hidden. The tap handler checks the same
                    // mobile-openid flag.
                    if(userCenter.isHasMobileOpenId()){
                        if (userCenter.isHasPubOpenid()) {
                            bandWxLayout.setVisibility(View.GONE);
                        }else{
                            wxText.setText("关注红背心微信公众号");
                            bandWxLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        wxText.setText("账号绑定微信");
                        bandWxLayout.setVisibility(View.VISIBLE);
                    }

                    // The deposit image is hidden only when the earnest money is positive. A value
                    // of 0 or below shows it, and tapping it opens DepositActivity.
                    if(userCenter.getSpServearnestmoney() > 0){
                        centerImage.setVisibility(View.GONE);
                    } else {
                        centerImage.setVisibility(View.VISIBLE);
                    }

                } else if ("-1".equals(response.getCode())) {
                    // A "-1" code opens the password login screen without finishing this one. Any
                    // other code that is not "1" only toasts the server message.
                    intent = new Intent();
                    intent.setClass(activityContext, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                super.onError(arg0, arg1);
                CustomProgressDialog.dismissDialog(progressDialog);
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

    @Event({R.id.mine_set, R.id.header_img, R.id.mine_msg_icon,
            R.id.mine_list_go1,R.id.mine_list_go2, R.id.mine_list_go3, R.id.mine_list_go4, R.id.mine_list_go5,
            R.id.mine_list_go6, R.id.mine_list_go7, R.id.rl_layout_1, R.id.rl_layout_2, R.id.rl_layout_3, R.id.ll_mine_level,
            R.id.right_center, R.id.band_wx_layout, R.id.mine_center_img })
    private void getEvent(View view) {
        switch (view.getId()) {
            // Tapping the avatar opens ShopCenterActivity, the same screen as right_center.
            case R.id.header_img:
                intent = new Intent();
                intent.setClass(activityContext, ShopCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.right_center:
                intent = new Intent();
                intent.setClass(activityContext, ShopCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_msg_icon:
                intent = new Intent();
                intent.setClass(activityContext, SignInActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_set:
                intent = new Intent();
                intent.setClass(activityContext, SetupActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_mine_level:
                intent = new Intent();
                intent.setClass(activityContext, StationLevelActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_center_img:
                intent = new Intent();
                intent.setClass(activityContext, DepositActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_layout_3:
                intent = new Intent();
                intent.setClass(activityContext, ExamActivity.class);
                // The service-score page gets the token appended as a query parameter, and so does
                // the mall page below. The manual, help and activity pages are opened without it.
                intent.putExtra("web_url", ApiUrls.rootUrl+"/app/h5/servscore?token="+token);
                intent.putExtra("title", "我的服务分");
                startActivity(intent);
                break;
            case R.id.mine_list_go1:
                intent = new Intent();
                intent.setClass(activityContext, MyWalletActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_list_go2:
                intent = new Intent();
                intent.setClass(activityContext, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl+"/app/h5/serviceManual");
                intent.putExtra("title", "服务手册");
                startActivity(intent);

                break;
            case R.id.mine_list_go3:
                intent = new Intent();
                intent.setClass(activityContext, ComplaintListActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_list_go4:
                intent = new Intent();
                intent.setClass(activityContext, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl+"/app/h5/helpCenter");
                intent.putExtra("title", "帮助中心");
                startActivity(intent);

                break;
            case R.id.mine_list_go5:
                intent = new Intent();
                intent.setClass(activityContext, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl+"/app/h5/activtyCenter");
                intent.putExtra("title", "活动中心");
                startActivity(intent);

                break;
            case R.id.mine_list_go6:
                intent = new Intent();
                intent.setClass(activityContext, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl+"/app/h5/gradeMall?token="+token);
                intent.putExtra("title", "红豆商城");
                startActivity(intent);
                break;
            case R.id.mine_list_go7:
                intent = new Intent();
                intent.setClass(activityContext, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.band_wx_layout:
                // userCenter is set only after a successful load, so a tap before then is ignored
                // instead of reading a null field.
                if (userCenter == null) break;
                // With a mobile openid the banner is showing the follow prompt, so the tap opens
                // WeixinPublicActivity; without one the tap starts binding.
                if(userCenter.isHasMobileOpenId()){
                    intent = new Intent();
                    intent.setClass(activityContext, WeixinPublicActivity.class);
                    startActivity(intent);
                } else {
                    bandWeixin();
                }

                break;
            default:
                break;
        }
    }

    public void bandWeixin(){
        // The third argument asks the SDK to check the app signature.
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WechatConfig.appId, true);
        // When WeChat is not installed, only a toast is shown, and no receiver or request is set
        // up.
        if( wxApi != null && wxApi.isWXAppInstalled() ) {
            // The receiver registers the app id with WeChat again each time WeChat broadcasts its
            // refresh action.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp(WechatConfig.appId);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            // The request asks for the snsapi_userinfo scope, and WeChat returns the state string
            // with its response. The authorization result arrives later through the SDK, not as a
            // return value of sendReq.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }else{
            OtherUtils.showShortToastInAnyThread(context, "未安装微信不能绑定");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the summary current after visits to the wallet, deposit
        // or settings screens.
        initData();
    }
}
