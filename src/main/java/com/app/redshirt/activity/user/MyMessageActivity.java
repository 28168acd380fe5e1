/*
 * Profile screen that fetches the user-centre record with the stored token and shows the avatar,
 * contact, sex, birthday and a shortened delivery address. initData runs on create and again on
 * every resume, so values edited in UpdatePersonDataActivity are reloaded on return. Tapping
 * address, birthday or sex opens UpdatePersonDataActivity with the field name and current value;
 * tapping the avatar opens HeadPhotoActivity for a result. A returned image path goes first to
 * uploadImage, which posts the scaled file. uploadPhoto then saves the returned URL on the profile
 * and reloads through initData.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.constants.ShortCodes;
import com.app.redshirt.dispatch.UserInfoField;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.user.UserCenter;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CircleImageView;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.uploadImg.PicConvertUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人信息
 */
@ContentView(R.layout.my_message_layout)
public class MyMessageActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleText;
    @ViewInject(R.id.header_img)
    CircleImageView headerImage;
    @ViewInject(R.id.contacts)
    TextView contactsText;
    @ViewInject(R.id.sex)
    TextView sexText;
    @ViewInject(R.id.birthday)
    TextView birthdayText;
    @ViewInject(R.id.address)
    TextView addressText;
    /**
     * Null until the first successful load; while it is null, taps on address, birthday and sex
     * are ignored.
     */
    UserCenter userCenter;

    String imagePath;
    /**
     * Avatar URL from the last load, passed to HeadPhotoActivity; it is still null before any load
     * succeeds.
     */
    String headUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same dialog is reused by all three requests on this screen.
        progressDialog = CustomProgressDialog.getProgressDialog(context,"加载中...");
        titleText.setText("个人信息");
        initData();
    }
    @Override
    protected void onResume() {
        // Reloads whenever the screen returns to the foreground, which picks up edits made in the
        // screens opened from here.
        super.onResume();
        initData();
    }
    public void initData(){
        RequestParams params = new RequestParams();
        // Only the token is sent; it comes from the base class.
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.userCenterUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(final String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData resp = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(resp.getCode())) {
                    userCenter = JSON.parseObject(resp.getData(), UserCenter.class);
                    headUrl = userCenter.getSpSxpopic1();
                    // The avatar is replaced only when a URL is present, so an empty URL leaves
                    // the image that is already shown.
                    if (StringUtils.isNotEmpty(headUrl)) {
                        ImageUtils.withHeaderImage(context,headUrl,headerImage);
                    }
                    contactsText.setText(userCenter.getContacts());
                    birthdayText.setText(userCenter.getBirthday());
                    sexText.setText(userCenter.getSex());
                    if (StringUtils.isNotEmpty(userCenter.getDeliveryAddress())){
                        // Addresses longer than 11 characters are cut to the first 10 plus "...".
                        // A 12-character address shows 10 characters and the ellipsis; an
                        // 11-character address is shown whole.
                        if (userCenter.getDeliveryAddress().length()>11){
                            addressText.setText(userCenter.getDeliveryAddress().substring(0,10)+"...");
                        }else {
                            addressText.setText(userCenter.getDeliveryAddress());
                        }
                    }else {
                        addressText.setText("");
                    }
                } else if ("-1".equals(resp.getCode())){
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, resp.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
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
     * 获取控件的事件
     * @param view
     */
    @Event({R.id.back_left,R.id.person_head,R.id.person_sex,R.id.person_birthday,R.id.person_address})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.person_address:
                if (userCenter == null) break;
                intent = new Intent();
                intent.setClass(context, UpdatePersonDataActivity.class);
                // Each edit screen receives the field name from UserInfoField as type and the
                // current value as content.
                intent.putExtra("type",UserInfoField.deliveryAddress.getName());
                intent.putExtra("content",userCenter.getDeliveryAddress());
                startActivity(intent);
                break;
            case R.id.person_birthday:
                if (userCenter == null) break;
                intent = new Intent();
                intent.setClass(context, UpdatePersonDataActivity.class);
                intent.putExtra("type",UserInfoField.birthday.getName());
                intent.putExtra("content",userCenter.getBirthday());
                startActivity(intent);
                break;
            case R.id.person_head:
                // This case has no null check; headUrl may still be null and is passed as it is.
                intent = new Intent();
                intent.setClass(context, HeadPhotoActivity.class);
                intent.putExtra("head",headUrl);
                // Request code 7 must match the case handled in onActivityResult.
                startActivityForResult(intent, 7);
                break;
            case R.id.person_sex:
                if (userCenter == null) break;
                intent = new Intent();
                intent.setClass(context, UpdatePersonDataActivity.class);
                intent.putExtra("type",UserInfoField.sex.getName());
                intent.putExtra("content",userCenter.getSex());
                startActivity(intent);
                break;
           default:
                break;
        }
    }
    /**
     * 上传图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                if (resultCode == RESULT_OK && data != null) {
                    imagePath = data.getStringExtra("path");
                    // The path needs a non-empty part after its last dot. "a/b.jpg" passes with
                    // "jpg" and "a/b." is skipped. A path with no dot passes, because lastIndexOf
                    // returns -1 and substring(0) is the whole path.
                    if (imagePath != null && !TextUtils.isEmpty(imagePath.substring(imagePath.lastIndexOf(".") + 1))) {// 后缀名非空
                        uploadImage(imagePath);
                    }
                }
                break;
        }
    }

    public void uploadImage(String imagePath) {
        if (StringUtils.isEmpty(imagePath))
            return;
        RequestParams params = new RequestParams();
        // PicConvertUtil.Scal builds the file part from the picked path; imgType takes
        // ShortCodes.code4.
        params.addBodyParameter("file", PicConvertUtil.Scal(imagePath, context));
        params.addBodyParameter("imgType", ShortCodes.code4);
        HBXHttpClient.post(ApiUrls.uploadImgUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(final String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData resp = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(resp.getCode())) {
                    // On success the response data is the uploaded image URL, which uploadPhoto
                    // then writes to the profile.
                    String photoUrl = resp.getData();
                    uploadPhoto(photoUrl);
                } else if ("-1".equals(resp.getCode())){
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }else {
                    OtherUtils.showShortToastInAnyThread(activity, resp.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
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

    public void uploadPhoto(String photoUrl) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("spSxpopic1", photoUrl);
        // setUp is sent as "9", alongside the new avatar URL in spSxpopic1.
        params.addBodyParameter("setUp", "9");
        HBXHttpClient.post(ApiUrls.updateShopUserInfoUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(final String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                try {
                    ResponseData resp = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(resp.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "上传头像成功");
                        // Reloads the profile so the new avatar and current fields are shown.
                        initData();
                    }else {
                        OtherUtils.showShortToastInAnyThread(activity, "上传头像失败");
                    }
                } catch (Exception e) {
                    OtherUtils.showShortToastInAnyThread(activity, "上传头像失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, "上传头像失败");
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
