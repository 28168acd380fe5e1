/*
 * Checks the server for an app update or an announcement and opens the matching screen. onCreate
 * reads the installed versionCode once. A bound client then calls MyBinder.callCheckUpdate, which
 * runs checkUpdate and posts that code with the stored token. The reply leads to either a notice
 * screen or an update screen, and the shared static flag ApiUrls.updateChecked records whether the
 * last check got a parsable reply. The title of the last notice shown is kept in the
 * hongbeixin_config preferences, so the same notice opens only once.
 */
package com.app.redshirt.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.common.NoticeActivity;
import com.app.redshirt.activity.common.UpdateActivity;
import com.app.redshirt.model.common.Chack;
import com.app.redshirt.model.common.UpdateVO;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 版本检查更新 服务
 */
public class UpdateService extends Service {

    /**
     * Parsed reply of the latest check; each successful response overwrites it.
     */
    private Chack chack;

    private PackageManager pm;
    /**
     * Stays 0 if the package lookup below fails, so the server then receives version 0.
     */
    private int currVersionCode;

    @Override
    public void onCreate() {
        pm=getPackageManager();
        try {
            // Flags value 0 asks for the basic package info only, which already contains
            // versionCode.
            PackageInfo info=pm.getPackageInfo(getPackageName(), 0);
            currVersionCode=info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder. The binder holds no state and only forwards to this
        // service's checkUpdate.
        return new MyBinder();
    }

    public class MyBinder extends Binder{
        public void callCheckUpdate(){
            checkUpdate();
        }
    }

    /**
     * 检查版本
     */
    public void checkUpdate() {

        // The token is read from shared preferences each time a check runs.
        String token = SharedPreferencesUtils.getSharedPreferences("token", getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("appType", "1");
        // Concatenating with "" turns the int into its decimal string, e.g. 57 becomes "57".
        params.addBodyParameter("versionCode", currVersionCode + "");
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.checkAppUpdateUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    chack = JSON.parseObject(result, Chack.class);
                    String replyCode = chack.getMsg();
                    // The flag is set before the reply code is tested, so any parsed reply counts
                    // as checked, even one whose code is not "200". Only an exception below or
                    // onError clears it.
                    ApiUrls.updateChecked = true;
                    // The reply code comes from the msg field. Only "200" leads to a screen; any
                    // other code shows nothing.
                    if ("200".equals(replyCode)) {
                        UpdateVO obj = chack.getAppUpdateVO();
                        String msgTitle = obj.getMsgTitle();
                        String msgContent = obj.getMsgContent();
                        // A non-empty title marks the reply as an announcement; otherwise the
                        // update fields are used.
                        if (msgTitle != null && !msgTitle.isEmpty()) {
                            // 通知公告
                            String sp_notice = getSharedPreferences("hongbeixin_config", Context.MODE_PRIVATE).getString("hbx_notice_msg","");
                            // When no title is stored yet, this one is saved and shown. commit
                            // writes synchronously, so the title is stored before the screen
                            // opens.
                            if (sp_notice == null || sp_notice.isEmpty()) {
                                getSharedPreferences("hongbeixin_config", Context.MODE_PRIVATE).edit().putString("hbx_notice_msg", msgTitle).commit();
                                Intent intent = new Intent(UpdateService.this, NoticeActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is
                                // called from a Service context rather than an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("msgTitle", msgTitle);
                                intent.putExtra("msgContent", msgContent);
                                startActivity(intent);
                            } else {
                                // A notice opens only when its title differs from the stored one.
                                // For example, with "A" stored, a reply titled "A" does nothing,
                                // while a reply titled "B" stores "B" and opens the notice.
                                if (!sp_notice.equals(msgTitle)) {
                                    getSharedPreferences("hongbeixin_config", Context.MODE_PRIVATE).edit().putString("hbx_notice_msg", msgTitle).commit();
                                    Intent intent = new Intent(UpdateService.this, NoticeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("msgTitle", msgTitle);
                                    intent.putExtra("msgContent", msgContent);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // 有新版，返回下载地址
                            String url = obj.getUrl();
                            // 获取app描述
                            String desc = obj.getDescription();
                            // renew is passed on unchanged as a string for UpdateActivity to read.
                            String renew = obj.getRenew();
                            Intent intent = new Intent(UpdateService.this, UpdateActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // 下载地址，app描述，app是否强制更新
                            intent.putExtra("desc", desc);
                            intent.putExtra("url", url);
                            intent.putExtra("renew", renew);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, such as unparsable JSON or a missing
                    // appUpdateVO, is logged as a network failure and clears the flag.
                    OtherUtils.logTestInfo("UpdateService","网络异常，检查更新未成功");
                    ApiUrls.updateChecked = false;
                }
            }

            @Override
            public void onError(Throwable e, boolean arg1) {
                super.onError(e, arg1);
                // A transport failure gets the same log entry and flag reset as a parse failure,
                // and no screen opens.
                OtherUtils.logTestInfo("UpdateService","网络异常，检查更新未成功");
                ApiUrls.updateChecked = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, false);
    }
}
