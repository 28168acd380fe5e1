/*
 * Shows the about screen: on creation it fills the version label from the installed package info
 * and keeps the numeric version code, which checkUpdate later posts to the update-check endpoint.
 * getEvent routes taps on the back button and three rows, either closing the screen, starting the
 * update check, or opening WebBaseActivity on a privacy or service page built from
 * ApiUrls.rootUrl. The update check parses the reply into a Chack and answers only with a dialog
 * or a toast.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.model.common.Chack;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.about_us_layout)
public class AboutUsActivity extends BaseActivity2 {
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.version)
	private TextView versionView;
	
	private Chack checkResult;
	/**
	 * Package version code sent by checkUpdate; it stays 0 if the package lookup in onCreate
	 * fails.
	 */
	int versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		titleView.setText("关于我们");

		PackageManager packageManager = activity.getPackageManager();
		// Any failure here leaves the version label untouched and versionCode at 0, and the
		// exception is dropped.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					activity.getPackageName(), 0);
			// Every occurrence of the literal "demoapp_beta" is removed before display, so
			// "2.1demoapp_beta" shows as "2.1".
			versionView.setText(packageInfo.versionName.replace("demoapp_beta", ""));
			versionCode=packageInfo.versionCode;
		} catch (Exception e) {
		}
	}

	@Event(value = { R.id.back_left,
			R.id.rl_layout_1, R.id.rl_layout_2, R.id.rl_layout_3})
	private void getEvent(View view) {

		switch (view.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.rl_layout_1:
			checkUpdate();
			break;
		case R.id.rl_layout_2: {
			Intent intent = new Intent();
            intent.setClass(context, WebBaseActivity.class);
            // The page URL is passed under the "web_url" extra; only the path differs from the
            // service row below.
            intent.putExtra("web_url", ApiUrls.rootUrl+"/app/privacy");
			startActivity(intent);
			break;
		}
		case R.id.rl_layout_3: {
			Intent intent = new Intent();
            intent.setClass(context, WebBaseActivity.class);
            intent.putExtra("web_url",ApiUrls.rootUrl+"/app/service");
			startActivity(intent);
			break;
		}
		}
	}
	
	public void checkUpdate(){
    	RequestParams params = new RequestParams();
		params.addBodyParameter("appType","1");
		// appType is always "1", and the version code goes as its decimal string, for example "0"
		// after a failed lookup.
		params.addBodyParameter("versionCode", versionCode + "");
		HBXHttpClient.post(ApiUrls.checkAppUpdateUrl, params, new HBXHttpCommonCallback<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					checkResult=JSON.parseObject(result, Chack.class);
					// The status is read from the reply's msg field and compared with "200" and
					// "415"; any other value is itself shown as the toast text.
					String code=checkResult.getMsg();
    				if("200".equals(code)){
    					// For "200", an empty update title opens a message dialog and a non-empty
    					// one shows a long toast; a null AppUpdateVO throws and lands in the catch
    					// below.
    					if(StringUtils.isEmpty(checkResult.getAppUpdateVO().getMsgTitle())){
    						CustomProgressDialog.showMessageDialog(context, "App版本已更新，请到应用宝下载最新版本App", false);
    					}else{
    						Toast.makeText(context, "当前app版本已是最新版本，无需更新", Toast.LENGTH_LONG).show();
    					}
    				}else if("415".equals(code)){//当前版已是最新版本，无需更新
    					Toast.makeText(context, "当前app版本已是最新版本，无需更新", Toast.LENGTH_LONG).show();
    				}else{//其他方式错误
    					Toast.makeText(context, checkResult.getMsg(), Toast.LENGTH_LONG).show();
    				}
				} catch (Exception e) {
					 // Parse failures and missing fields end here with the same retry message used
					 // for network errors.
					 Toast.makeText(context, "服务出错请稍后重试", Toast.LENGTH_LONG).show();
				}
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				 Toast.makeText(context, "服务出错请稍后重试", Toast.LENGTH_LONG).show();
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
