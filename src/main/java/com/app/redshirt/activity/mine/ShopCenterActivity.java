/*
 * Profile screen that loads the shop's details from the server and fills text fields and auth
 * badges from them. Taps on its rows open edit screens, web pages, the deposit screen or the
 * worker list. Views are bound through xUtils annotations, and clicks reach getEvent through the
 * @Event id list. initData runs on creation and again on every resume, so values edited on another
 * screen show on return. The parsed ShopDetail is kept in shopDetail so the edit screens can be
 * prefilled from it.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.activity.user.UpdatePersonDataActivity;
import com.app.redshirt.dispatch.UserInfoField;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.mine.ShopDetail;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心
 */
@ContentView(R.layout.shop_center_layout)
public class ShopCenterActivity extends BaseActivity{
	

	@ViewInject(R.id.title)
	private TextView titleText;
	@ViewInject(R.id.my_authon_1)
	private ImageView servIdAuthBadge;
	@ViewInject(R.id.my_authon_2)
	private ImageView spotAuthBadge;
	@ViewInject(R.id.my_authon_3)
	private ImageView mobileAuthBadge;
	@ViewInject(R.id.my_authon_4)
	private ImageView netAuthBadge;
	@ViewInject(R.id.my_authon_5)
	private ImageView netAuthBadge2;
	@ViewInject(R.id.header_img)
	ImageView headerImage;
	@ViewInject(R.id.header_contacts)
	TextView contactsText;
	@ViewInject(R.id.header_username)
	TextView usernameText;
	@ViewInject(R.id.servearnestmoney)
	TextView earnestMoneyText;
	@ViewInject(R.id.servsacc)
	TextView serviceCountText;
	@ViewInject(R.id.praise_rate)
	TextView praiseRateText;
	@ViewInject(R.id.serv_score)
	TextView serviceScoreText;
	@ViewInject(R.id.good_eval)
	TextView goodEvalText;
	@ViewInject(R.id.no_eval)
	TextView noEvalText;
	@ViewInject(R.id.serv_class)
	TextView servClassText;
	@ViewInject(R.id.serv_type)
	TextView servTypeText;
	@ViewInject(R.id.worker_num)
	TextView workerNumText;
	@ViewInject(R.id.car_number)
	TextView carNumberText;
	@ViewInject(R.id.storage)
	TextView storageText;
	@ViewInject(R.id.region)
	TextView regionText;
	@ViewInject(R.id.city_name)
	TextView cityNameText;

	
	/**
	 * Null until the first successful load and replaced on each load after that. getEvent puts an
	 * empty instance here if a click comes before any data.
	 */
	ShopDetail shopDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleText.setText("个人中心");
		
		initData();
	}
	
	
	/**
	 * Click ids that xUtils binds to getEvent. R.id.right_servscore is listed twice; the repeat
	 * is kept as it was.
	 */
	@Event(value={R.id.back_left, R.id.right_deposit, R.id.right_servclass, R.id.right_servscore, R.id.right_servtype, R.id.right_wordernum, R.id.right_carnumber,
			R.id.right_storage, R.id.right_city, R.id.right_region, R.id.right_servscore, R.id.set_service_promis})
	private void getEvent(View view){
		
		// A click before the first load then passes null content to the edit screens instead of
		// failing on a null shopDetail.
		if(shopDetail == null){
			shopDetail = new ShopDetail();
		}
		
		
		switch (view.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.right_deposit:
			intent = new Intent();
			intent.setClass(hostActivity, DepositActivity.class);
			startActivity(intent);
			break;
		case R.id.right_servclass:
			intent = new Intent();
			intent.setClass(hostActivity, UpdatePersonDataActivity.class);
			// The UserInfoField name tells the edit screen which value it changes, and "content"
			// prefills it with the current value.
			intent.putExtra("type", UserInfoField.spServclass.getName());
			intent.putExtra("content", shopDetail.getSpServclass());
			startActivity(intent);
			break;
		case R.id.right_servscore:
					intent = new Intent();
					intent.setClass(hostActivity, WebBaseActivity.class);
					// The session token is put in the query string of the web page URL.
					intent.putExtra("web_url", ApiUrls.rootUrl + "app/h5/servscore?token=" + token);
					intent.putExtra("title", "我的服务分");
					startActivity(intent);
			break;
		case R.id.right_servtype:
			intent = new Intent();
			intent.setClass(hostActivity, UpdatePersonDataActivity.class);
			intent.putExtra("type", UserInfoField.spServtype.getName());
			intent.putExtra("content", shopDetail.getSpServtype());
			startActivity(intent);
			break;
		case R.id.right_wordernum:
			intent = new Intent();
			intent.setClass(hostActivity, WorkerListActivity.class);
			startActivity(intent);
			break;
			case R.id.set_service_promis:
			intent = new Intent();
			intent.setClass(hostActivity, ExamActivity.class);
			intent.putExtra("title", "服务承诺");
			intent.putExtra("web_url", ApiUrls.rootUrl.concat("app/h5/setServicePromise?token=").concat(token));
			startActivity(intent);
			break;
		// right_carnumber, right_storage, right_city and right_region are bound but have no case,
		// so taps on them do nothing.
		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate, so the first start requests the data twice.
		// Later resumes pick up values changed on the edit screens.
		initData();
	}
	
	public void initData(){
		RequestParams params = new RequestParams();
    	params.addBodyParameter("token",token);

    	HBXHttpClient.post(ApiUrls.getShopDetailInfoUrl, params, new HBXHttpCommonCallback<String>(){
    		
		       @Override
		       public void onStart() {
		           super.onStart();
		           // The dialog is dismissed in onSuccess and onError.
		           progressDialog.show();
		       }
		       
		       @Override
		       public void onSuccess(String result) {
		           super.onSuccess(result);
		           CustomProgressDialog.dismissDialog(progressDialog);

					ResponseData responseData = JSON.parseObject(result, ResponseData.class);
					
					if("1".equals(responseData.getCode())){
						shopDetail = JSON.parseObject(responseData.getData(), ShopDetail.class);
						
						// The header image is only loaded when a URL is present; otherwise the
						// current image stays.
						if(StringUtils.isNotEmpty(shopDetail.getSpSxpopic1())){
							ImageUtils.withHeaderImage(hostActivity, shopDetail.getSpSxpopic1(), headerImage);
						}
						
						contactsText.setText(shopDetail.getContacts());
						usernameText.setText(shopDetail.getSpUsername());
						
						// Each badge shows only when its flag is exactly "1"; any other value,
						// null included, hides it.
						if("1".equals(shopDetail.getSpServidenauthen())){
							servIdAuthBadge.setVisibility(View.VISIBLE);
						} else {
							servIdAuthBadge.setVisibility(View.GONE);
						}
						
						if("1".equals(shopDetail.getSpServspotauthen())){
							spotAuthBadge.setVisibility(View.VISIBLE);
						} else {
							spotAuthBadge.setVisibility(View.GONE);
						}
						
						if("1".equals(shopDetail.getSpServmobileauthen())){
							mobileAuthBadge.setVisibility(View.VISIBLE);
						} else {
							mobileAuthBadge.setVisibility(View.GONE);
						}
						
						// This badge is shown on "9" rather than "1".
						if("9".equals(shopDetail.getSpServsignedauthen())){
							netAuthBadge.setVisibility(View.VISIBLE);
						} else {
							netAuthBadge.setVisibility(View.GONE);
						}
						
						if("1".equals(shopDetail.getSpServnetauthen())){
							netAuthBadge2.setVisibility(View.VISIBLE);
						} else {
							netAuthBadge2.setVisibility(View.GONE);
						}
						
						// Server values get a unit suffix: "500" shows as "500元" and "12" as
						// "12次".
						earnestMoneyText.setText(shopDetail.getSpServearnestmoney() + "元");
						serviceCountText.setText(shopDetail.getSpServsacc() + "次");
						// The percent sign is added only when a rate is present, so "98" shows as
						// "98%". Otherwise the earlier text stays.
						if(StringUtils.isNotEmpty(shopDetail.getPraiseRat())){
							praiseRateText.setText(shopDetail.getPraiseRat() + "%");
						}
						serviceScoreText.setText(shopDetail.getSsServscore());
						
						// evalInfo is a JSON string nested inside the details. A null parse is
						// swapped for an empty object, so both getString calls return null and the
						// two counts keep their text.
						JSONObject jo = JSON.parseObject(shopDetail.getEvalInfo());
						if(jo == null){
							jo = new JSONObject();
						}
						String everyoneElseSaidYes = jo.getString("everyoneElseSaidYes");
						String everyoneElseSaidNo = jo.getString("everyoneElseSaidNo");
						if(StringUtils.isNotEmpty(everyoneElseSaidYes)){
							goodEvalText.setText(everyoneElseSaidYes);
						}
						
						if(StringUtils.isNotEmpty(everyoneElseSaidNo)){
							noEvalText.setText(everyoneElseSaidNo);
						}
							
						
						servClassText.setText(shopDetail.getSpServclass());
						servTypeText.setText(shopDetail.getSpServtype());
						workerNumText.setText(shopDetail.getWorkerNumber());
						carNumberText.setText(shopDetail.getScCarNumber());
						storageText.setText(shopDetail.getScStorage());
						regionText.setText(shopDetail.getScBindRegion());
						cityNameText.setText(shopDetail.getSsCityName());
						
					} else if ("-1".equals(responseData.getCode())) {
						// Code "-1" opens LoginActivity on top of this screen without finishing
						// it.
						intent = new Intent();
						intent.setClass(hostActivity, LoginActivity.class);
						startActivity(intent);
					} else {
						OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
					}
		       }
		       
		       @Override
		       public void onError(Throwable ex, boolean isOnCallback) {
		           super.onError(ex, isOnCallback);
		           // Errors only dismiss the dialog; no message is shown and the fields keep their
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
    	}, true);
	}
	
}
