/*
 * Settings screen that sends taps on its rows to other screens, clears the cache, logs out through
 * the server and runs an identity check. On creation it shows the installed version and asks the
 * server for the auth status, hiding the identity row when that status is "1". The identity row
 * runs in order: camera permission, fetchRpToken, the RPSDK flow, then submitAuthResult. The
 * fields authType and ticketId carry values from the token request into the later result
 * submission. A passed check calls loadAuthStatus again so the row can be hidden.
 */
package com.app.redshirt.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.security.rp.RPSDK;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.activity.user.MyMessageActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.user.Authon;
import com.app.redshirt.utils.DataCleanManager;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.permission.PermissionUtil;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SetupActivity extends BaseActivity implements View.OnClickListener {


	RelativeLayout personMessageLayout;
	RelativeLayout accountSecurityLayout;
	RelativeLayout identityAuthLayout;
	RelativeLayout clearCacheLayout;
	RelativeLayout downWorkerLayout;
	RelativeLayout aboutHbxLayout;
	TextView quitLoginText;
	TextView versionText;
	ImageView backButton;
	TextView titleText;
    RelativeLayout msgSetLayout;

    /**
     * Set from the token response in fetchRpToken and sent back by submitAuthResult; it stays null
     * until a token request returns code "1".
     */
    String ticketId;
    /**
     * The RPSDK listener passes this field to submitAuthResult. fetchRpToken sets it to the value
     * it was called with, which is "1" in every call shown.
     */
    String authType="2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_layout);

		personMessageLayout = (RelativeLayout) findViewById(R.id.person_message);
		accountSecurityLayout = (RelativeLayout) findViewById(R.id.account_security);
		identityAuthLayout = (RelativeLayout) findViewById(R.id.message_setup);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache);
		downWorkerLayout = (RelativeLayout) findViewById(R.id.down_worker);
		aboutHbxLayout = (RelativeLayout) findViewById(R.id.about_hbx);
		quitLoginText = (TextView) findViewById(R.id.quit_login);
		versionText = (TextView) findViewById(R.id.version);
		backButton = (ImageView) findViewById(R.id.back_left);
		titleText = (TextView) findViewById(R.id.title);
        msgSetLayout = (RelativeLayout) findViewById(R.id.msg_set);

		titleText.setText("设置");

		PackageManager pm = hostActivity.getPackageManager();
		PackageInfo info;
		try {
			// The package's own entry is looked up, so the version shown is that of the running
			// install.
			info = pm.getPackageInfo(hostActivity.getPackageName(), 0);
			String versionName = info.versionName;
			// Any occurrence of the marker string is removed before display. A null versionName
			// throws here, and the catch leaves the version text as the layout set it.
			versionText.setText(versionName.replace("hongbeixin_beta", ""));
		} catch (Exception e) {
			// 获取不到版本号时不显示
		}
		
		personMessageLayout.setOnClickListener(this);
		accountSecurityLayout.setOnClickListener(this);
		identityAuthLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		downWorkerLayout.setOnClickListener(this);
		aboutHbxLayout.setOnClickListener(this);
		quitLoginText.setOnClickListener(this);
		backButton.setOnClickListener(this);
        msgSetLayout.setOnClickListener(this);

        // Runs once per creation, not on resume. submitAuthResult calls it again after a passed
        // check so the identity row can be hidden.
        loadAuthStatus();
	}

	@Override
	public void onClick(View arg0) {
		// Each case matches one of the views registered above. The screen-opening cases leave this
		// screen on the back stack.
		switch (arg0.getId()) {
		case R.id.person_message:
			intent = new Intent();
			intent.setClass(hostActivity, MyMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.account_security:
			intent = new Intent();
            intent.setClass(hostActivity, AccountActivity.class);
			startActivity(intent);
			break;
			case R.id.back_left:
			finish();
			break;
			case R.id.clear_cache:
			// The toast is shown as soon as the call returns, without checking what was removed.
			DataCleanManager.clearAllCache(this);
			OtherUtils.showShortToastInAnyThread(context, "清理完成");
			break;
		case R.id.quit_login:
			quitLogin();
			break;
			case R.id.about_hbx:
			intent = new Intent();
			intent.setClass(hostActivity, AboutUsActivity.class);
			startActivity(intent);
			break;
			case R.id.down_worker:
            intent = new Intent();
            intent.setClass(hostActivity, ShareWorkerActivity.class);
			startActivity(intent);
			break;

        case R.id.msg_set:
            intent = new Intent();
            intent.setClass(hostActivity, MsgSetActivity.class);
            startActivity(intent);
            break;
        case R.id.message_setup:
            // This row starts the identity flow instead of opening a screen. The token request is
            // only sent once camera permission is held.
            checkCameraPermission();
            break;
		}
	}
	
	/**
	 * 退出登录
	 */
	public void quitLogin(){
		RequestParams params = new RequestParams();
    	// The token comes from the base class; the server is asked to end that session.
    	params.addBodyParameter("token",token);
    	
    	HBXHttpClient.post(ApiUrls.appLoginOutUrl, params, new HBXHttpCommonCallback<String>(){
    		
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
					// On code "1" the stored login data is cleared first. The login screen is then
					// started as a fresh task and this screen finishes.
					if("1".equals(responseData.getCode())) {
						SharedPreferencesUtils.logout(hostActivity);
						Intent intent = new Intent();
						intent.setClass(hostActivity, PasswordLoginActivity.class);
						// 清除任务栈中的所有activity
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					} else if ("-1".equals(responseData.getCode())) {
						// Code "-1" opens LoginActivity on top without clearing the task or
						// finishing this screen. Any other code only shows the server's message.
						intent = new Intent();
						intent.setClass(hostActivity, LoginActivity.class);
						startActivity(intent);
					}else {
							OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
					}
		       }
		       
		       @Override
		       public void onError(Throwable ex, boolean isOnCallback) {
		           super.onError(ex, isOnCallback);
		           // The dialog is also dismissed on error, so a failed request does not leave it
		           // on screen.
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

    /**
     * 加载用户认证状态
     */
    private void loadAuthStatus() {
        // No progress dialog is shown here; problems are reported only by toast.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",token);

        HBXHttpClient.post(ApiUrls.checkShopInfoAuthUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(responseData.getCode())){
                    Authon authon = JSON.parseObject(responseData.getData(),Authon.class);
                    // Only the value "1" hides the row. Any other value leaves it as it was, so a
                    // repeated call after a failed check changes nothing.
                    if ("1".equals(authon.getServidenauthen()))
                        identityAuthLayout.setVisibility(View.GONE);
                }else if ("-1".equals(responseData.getCode())){
                    // Code "-1" sends the user to password login without finishing this screen.
                    intent = new Intent();
                    intent.setClass(hostActivity,PasswordLoginActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(context,"服务器出错",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(context,R.string.network_out,Toast.LENGTH_SHORT).show();
            }

        }, true);
    }



    /**
     *  认证功能相关
     *
     */
    private void checkCameraPermission() {
        // With the permission already granted, the token is fetched at once. Otherwise the result
        // arrives later in onRequestPermissionsResult.
        if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            fetchRpToken("1");
        } else {
            // 95: 相机权限请求码
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    95);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 95: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only one permission was requested, so the first result decides. A grant
                    // leads into the same token request as the direct path.
                    fetchRpToken("1");
                } else {
                    Toast.makeText(context, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
                }
                // Returning here keeps request 95 from also reaching the base handling below.
                return;
            }

            default:
                // Request codes other than 95 go to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * 获取RPSDk token
     *
     * @param authType 认证类型
     */
    private void fetchRpToken(String authType) {

        RequestParams params = new RequestParams(ApiUrls.getRPBasicTokenUrl);
        // 30 * 1000 ms gives a 30-second connect timeout for the token request.
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("authType", authType);
        // Stored before the request is sent. The RPSDK listener runs later with no type of its own
        // and submits this field.
        this.authType = authType;
        HBXHttpClient.post(ApiUrls.getRPBasicTokenUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Parse failures land in the catch and show the network error toast; for example,
                // missing data makes jo null.
                try {
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())) {
                        JSONObject jo = JSON.parseObject(responseData.getData());
                        String rp_token = jo.getString("RPBasicToken");
                        // ticketId is saved even when the token turns out blank. submitAuthResult
                        // sends whatever value was saved last.
                        ticketId = jo.getString("ticketId");
                        // A blank token shows the network error and never starts RPSDK.
                        if (!StringUtils.isBlank(rp_token)){
                            startRpSdk(rp_token);
                        }else {
                            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    } else if ("-1".equals(responseData.getCode())) {
                        intent = new Intent();
                        intent.setClass(hostActivity, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, responseData.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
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

    /**
     * 启动RPSDK认证
     *
     * @param rp_token RPSDK token
     */
    private void startRpSdk(String rp_token) {
        // The listener ignores the audit value and both strings. Every completion, whether passed
        // or not, is reported to the server, which decides the outcome.
        RPSDK.start(rp_token, this,
                new RPSDK.RPCompletedListener() {
                    @Override
                    public void onAuditResult(RPSDK.AUDIT audit, String s, String s1) {
                        submitAuthResult(authType);
                    }
                });
    }

    /**
     * 提交认证状态
     *
     */
    private void submitAuthResult(String authType) {
        final RequestParams params = new RequestParams(ApiUrls.getStatusCodeUrl);
        params.addBodyParameter("token", token);
        // ticketId pairs this submission with the token request that started the flow.
        params.addBodyParameter("ticketId", ticketId);
        // A blank type is left out of the request entirely rather than sent empty.
        if (!StringUtils.isBlank(authType))
            params.addBodyParameter("authType", authType);
        HBXHttpClient.post(ApiUrls.getStatusCodeUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())) {
                        JSONObject jo = JSON.parseObject(responseData.getData());
                        String authen = jo.getString("authen");
                        // authen "1" means the check passed; loadAuthStatus re-reads the status so
                        // the identity row is hidden.
                        if ("1".equals(authen)) {
                            Toast.makeText(context, "认证成功！", Toast.LENGTH_SHORT).show();
                            loadAuthStatus();
                        } else {
                            // authNum is read as the attempts left. "0" shows the 24-hour lock
                            // message, and "2" shows "您还有2次认证机会！". A missing or non-numeric value
                            // makes parseInt throw, and the catch shows the network error.
                            String authNum = jo.getString("authNum");
                            if (Integer.parseInt(authNum) == 0)
                                Toast.makeText(context, "认证失败，您的账号已被锁定，24小时内无法再进行身份认证！", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, "认证失败，您还有" + authNum + "次认证机会！", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("-1".equals(responseData.getCode())) {
                        intent = new Intent();
                        intent.setClass(hostActivity, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Any code other than "1" or "-1" shows the server's message as it was
                        // sent.
                        OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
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
