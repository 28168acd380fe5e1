/*
 * Runs the order-completion screen for orders closed with a completion code. The screen collects
 * finish photos (at least two, up to six), optional return photos (up to three), one paper
 * sign-off photo, the return logistics name and number, and optional abnormal flags, then posts
 * everything to the finish endpoint. Each photo is uploaded as soon as it is picked or taken, and
 * the server address it gets back is stored in uploadedImages against its local path. On submit,
 * the local lists are turned back into comma-joined server addresses in grid order. Whether a code
 * must be typed is decided in onCreate, either from the intent flag or by the deposit lookup in
 * init.
 */
package com.app.redshirt.activity.order.finish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.ImagePickerAdapter;
import com.app.redshirt.constants.ShortCodes;
import com.app.redshirt.model.common.ImageModel;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.other.Timer;
import com.app.redshirt.utils.permission.PermissionUtil;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.UploadImagePOP;
import com.app.redshirt.views.uploadImg.CapturePhoto;
import com.app.redshirt.views.uploadImg.PicConvertUtil;
import com.app.redshirt.views.uploadImg.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagePickerView;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 完工码完工页
 */
@ContentView(R.layout.finish_order4_layout)
public class FinishOrder4Activity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    //参数传值部分
    String ordNo;
    /**
     * Sent as orderId by getCode and submitFinishOrder, and forwarded on the switch to
     * FinishOrder2Activity.
     */
    String recId;
    /**
     * Read from the "ordTmallflag" extra; when it equals "7", the code field is hidden and init is
     * never called.
     */
    String tmallFlag;
    //视图
    View finishOrderView;
    @ViewInject(R.id.finish_order_button)
    Button finishButton;
    //完工照片
    ImagePickerAdapter finishImgAdapter;
    @ViewInject(R.id.gridview)
    ImagePickerView finishGridView;
    @ViewInject(R.id.add_finish_img)
    private SmartImageView addFinishImg;
    //完工码输入框父布局
    @ViewInject(R.id.finish_code_layout)
    RelativeLayout finishCodeLayout;
    //完工码输入框
    @ViewInject(R.id.et_finish_code)
    private EditText finishCodeInput;
    //发送完工码
    @ViewInject(R.id.tv_get_finish)
    private TextView getCodeButton;
    //订单异常选择
    @ViewInject(R.id.order_switch1)
    private Switch abnormalSwitch;
    @ViewInject(R.id.order_switch2)
    private Switch secondLevelSwitch;
    @ViewInject(R.id.order_switch3)
    private Switch thirdLevelSwitch;
    @ViewInject(R.id.ll_switch_group)
    private LinearLayout switchGroup;
    /**
     * A new popup is built for each add-photo tap, and UploadClickListener dismisses it after
     * starting the camera or a picker.
     */
    private UploadImagePOP uploadPopup;
    /**
     * Holds the path of the last camera shot, which onActivityResult reads back for request codes
     * 1, 11 and 12.
     */
    private CapturePhoto photoCapture;
    //存储图片
    List<ImageItem> finishImages = new ArrayList<>();
    //保证重复上传时使用服务器地址
    List<ImageModel> uploadedImages = new ArrayList<>();
    //预览大图用的图片路径
    List<String> selectedPaths = new ArrayList<>();
    //当前选择照片的路径
    private String photoPath;
    //用于判断是否需要完工码
    String money;
    /**
     * Starts true and is cleared either by the "7" flag or by a deposit of 10000 or more; submit
     * demands a typed code only while it is true.
     */
    boolean finishCodeRequired = true;
    //退货照片
    ImagePickerAdapter returnImgAdapter;
    @ViewInject(R.id.gridview1)
    ImagePickerView returnGridView;
    @ViewInject(R.id.add_return_img)
    SmartImageView addReturnImg;
    //存储图片
    List<ImageItem> returnImages = new ArrayList<>();
    //物流信息
    @ViewInject(R.id.trunk_name)
    EditText trunkName;
    @ViewInject(R.id.trunk_no)
    EditText trunkNo;
    //纸质签收照
    @ViewInject(R.id.add_sign_img)
    SmartImageView addSignImg;
    /**
     * Server address of the sign-off photo, set only when an upload of type 3 succeeds; submit
     * refuses to send while it is empty.
     */
    String signImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("完工码完工");
        progressDialog= CustomProgressDialog.getProgressDialog(context,"加载中...");
        ordNo = getIntent().getStringExtra("ordNo");
        recId = getIntent().getStringExtra("recId");
        tmallFlag = getIntent().getStringExtra("ordTmallflag");
        // Photos taken by CapturePhoto come back through this activity's onActivityResult.
        photoCapture = new CapturePhoto(this);
        //用于弹窗定位的布局
        finishOrderView = getWindow().getDecorView();
        //监听订单异常选择
        abnormalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The second- and third-level switches are only shown while the abnormal switch is
                // on. Hiding them does not uncheck them, but submit reads them only when the
                // abnormal switch is checked.
                if (isChecked) {
                    switchGroup.setVisibility(View.VISIBLE);
                } else {
                    switchGroup.setVisibility(View.GONE);
                }
            }
        });
        //处理完工照片
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The screen width is handed to both photo adapters.
        finishImgAdapter = new ImagePickerAdapter(context, width, 3);
        finishGridView.setAdapter(finishImgAdapter);
        //查看大图
        finishGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos2, long id) {
                // Preview request 1002 brings back the paths the user kept, and onActivityResult
                // passes them to removeFinishImages.
                selectedPaths.clear();
                for (ImageItem item : finishImages) {
                    selectedPaths.add(item.path);
                }
                Intent intent = new Intent(context, PreviewDelActivity.class);
                intent.putExtra("images", (Serializable) selectedPaths);
                intent.putExtra("position", pos2);
                startActivityForResult(intent, 1002);
            }
        });
        //判断是否需要输入完工码
        if ("7".equals(tmallFlag)) {
            // With flag "7", no code is needed and the deposit request is skipped. Otherwise init
            // may clear the requirement later, so until its answer arrives submit still asks for a
            // code.
            finishCodeLayout.setVisibility(View.GONE);
            finishCodeRequired = false;
        } else {
            init();
        }
        //处理退货照片
        returnImgAdapter = new ImagePickerAdapter(context, width, 3);
        // The return grid mirrors the finish grid, using its own list and adapter.
        returnGridView.setAdapter(returnImgAdapter);
        returnGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos2, long id) {
                // 1003 routes the preview result to removeReturnImages for return photos.
                selectedPaths.clear();
                for (ImageItem item : returnImages) {
                    selectedPaths.add(item.path);
                }
                Intent intent = new Intent(context, PreviewDelActivity.class);
                intent.putExtra("images", (Serializable) selectedPaths);
                intent.putExtra("position", pos2);
                startActivityForResult(intent, 1003);
            }
        });
    }

    /**
     * xUtils binds these view ids to this handler. Each of the three photo buttons opens the
     * picker popup only when camera permission is held; otherwise it asks for it with request code
     * 95, and the user has to tap again after granting.
     */
    @Event(value = {R.id.finish_order_button, R.id.switch_finish0, R.id.tv_get_finish, R.id.back_left, R.id.add_finish_img, R.id.add_return_img, R.id.add_sign_img})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.add_finish_img:
                if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    // The listener is built with the tapped view's id so it knows which list the
                    // new photo belongs to.
                    uploadPopup = new UploadImagePOP(activity, new UploadClickListener(R.id.add_finish_img));
                    uploadPopup.showAtLocation(finishOrderView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 95);
                }
                break;
            case R.id.finish_order_button:
                // Disabled before submitting to block repeated taps. On success the activity
                // finishes; every other response and network errors re-enable it.
                finishButton.setEnabled(false);
                submitFinishOrder();
                break;
            case R.id.tv_get_finish:
                getCode();
                break;
            case R.id.switch_finish0:
                // Hands the order over to FinishOrder2Activity and closes this screen, so Back
                // does not return here.
                pendingIntent = new Intent();
                pendingIntent.setClass(context, FinishOrder2Activity.class);
                pendingIntent.putExtra("ordNo", ordNo);
                pendingIntent.putExtra("recId", recId);
                startActivity(pendingIntent);
                finish();
                break;
            case R.id.add_return_img:
                if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    uploadPopup = new UploadImagePOP(activity, new UploadClickListener(R.id.add_return_img));
                    uploadPopup.showAtLocation(finishOrderView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 95);
                }
                break;
            case R.id.add_sign_img:
                if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    uploadPopup = new UploadImagePOP(activity, new UploadClickListener(R.id.add_sign_img));
                    uploadPopup.showAtLocation(finishOrderView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 95);
                }
                break;

        }
    }

    /**
     * Posts the token to the deposit endpoint. This response counts as success on code "0", unlike
     * the "1" used by the other requests here. Example: money "12000.5" parses to 12000.5, which
     * is 10000 or more, so the code field is hidden and no longer required; "9999" leaves it in
     * place. A missing or non-numeric money value throws inside the try, which shows the
     * network-error toast and leaves the code required.
     */
    public void init(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",token);
        HBXHttpClient.post(ApiUrls.serveEarnestMoneyUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    if (String.valueOf(jsonObj.get("code")).equals("0")) {
                        money=jsonObj.getString("money");
                        if (Float.parseFloat(money)>=10000){
                            finishCodeLayout.setVisibility(View.GONE);
                            finishCodeRequired = false;
                        }
                    } else {
                        Toast.makeText(activity, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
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

    //发送完工码
    public void getCode() {
        // The URL is given both to the params and to HBXHttpClient.post, and the connect timeout
        // is set to 30 000 ms.
        RequestParams params = new RequestParams(ApiUrls.sendOrderCheckCodeUrl);
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("orderId", recId);
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.sendOrderCheckCodeUrl, params, new HBXHttpCommonCallback<String>() {
            public void onStart() {
                // Skips showing the dialog if the activity is already closing, so no dialog is
                // shown on a dying window.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject res = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // Code "1" means the code was sent, and the button is handed to Timer with
                    // 180000 and 1000. Code "-1" opens LoginActivity. On any other code and on
                    // errors, this method re-enables getCodeButton.
                    if ("1".equals(res.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "完工码已发送");
                        new Timer(getCodeButton, 180000, 1000).start();
                    } else if ("-1".equals(res.getCode())) {
                        pendingIntent = new Intent();
                        pendingIntent.setClass(context, LoginActivity.class);
                        startActivity(pendingIntent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, res.getMsg());
                        getCodeButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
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

    //单张上传
    public void uploadImage(String imgPath, final int uploadType) {
        if (StringUtils.isEmpty(imgPath)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", PicConvertUtil.Scal(imgPath, context));
        params.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.uploadImgUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData resp = JSON.parseObject(result, ResponseData.class);
                // On success, the returned address is linked to the local path in uploadedImages,
                // or becomes signImg for type 3. A photo whose upload is refused stays in its grid
                // with no link, so it adds nothing to the address string built at submit.
                if ("1".equals(resp.getCode())) {
                    //2为退货照片，3为纸质签收照，其余为完工照片
                    if (uploadType==2) {
                        ImageModel im = new ImageModel(imgPath, resp.getData(), uploadedImages.size());
                        uploadedImages.add(im);
                    }else if (uploadType==3){
                        signImg=resp.getData();
                    }else{
                        ImageModel im = new ImageModel(imgPath, resp.getData(), finishImages.size());
                        uploadedImages.add(im);
                    }
                } else if ("-1".equals(resp.getCode())) {
                    pendingIntent = new Intent();
                    pendingIntent.setClass(context, LoginActivity.class);
                    startActivity(pendingIntent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, resp.getMsg());
                }
            }

            // The user is told, and a finish or return photo that got no server address is taken
            // off its list.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                // Builds a keep-list of every path except the failed one and reuses the
                // preview-delete routine, which keeps only listed paths. Example: finish photos a,
                // b, c and b fails, so the list is a, c and the grid is rebuilt with those two.
                // The sign-off photo has no list, so type 3 only shows the toast.
                if (uploadType != 3) {
                    List<String> remaining = new ArrayList<>();
                    for (ImageItem item : uploadType == 2 ? returnImages : finishImages) {
                        if (!item.path.equals(imgPath)) {
                            remaining.add(item.path);
                        }
                    }
                    if (uploadType == 2) {
                        removeReturnImages(remaining);
                    } else {
                        removeFinishImages(remaining);
                    }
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

    /**
     * Checks run in this order: network, typed code (only if required), at least two finish
     * photos, sign-off address, then the logistics name and number once the params are built. Each
     * failed check re-enables finishButton and returns without sending anything.
     */
    public void submitFinishOrder() {
        if (!isNetworkConnected(this)) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        String finishCode = finishCodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(finishCode) && finishCodeRequired) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入完工码");
            return;
        }
        if (finishImages.size()<2){
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传两张完工图");
            return;
        }
        if (StringUtils.isEmpty(signImg)){
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请上传纸质签收照");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recId);
        // Abnormal example: with both levels on, secondLevel is "只送未装" and thirdLevel and remark
        // are "只送未装、商品破损". With only the second, thirdLevel and remark are "只送未装". With only the
        // third, remark is "商品破损" and no level params are sent. With neither, remark is empty.
        if (abnormalSwitch.isChecked()) {
            params.addBodyParameter("endabnormalflag", "1");
            String abnormalText = "";
            if (secondLevelSwitch.isChecked()) {
                abnormalText += "只送未装";
                params.addBodyParameter("secondLevel", "只送未装");
                if (thirdLevelSwitch.isChecked()) {
                    abnormalText += "、商品破损";
                }
                params.addBodyParameter("thirdLevel", abnormalText);
            } else if (thirdLevelSwitch.isChecked()) {
                abnormalText += "商品破损";
            }
            params.addBodyParameter("remark", abnormalText);
        } else {
            params.addBodyParameter("endabnormalflag", "0");
            params.addBodyParameter("remark", "");
        }
        //上传照片到服务器时，数据需要按原顺序
        StringBuffer allImgs = new StringBuffer();
        //用以校验上传照片的位置
        for (int i = 0; i < finishImages.size(); i++) {
            String s = finishImages.get(i).path;
            for (ImageModel im : uploadedImages) {
                if (s.equals(im.getOldUri())) {
                    if (i != 0) {
                        allImgs.append(",");
                    }
                    allImgs.append(im.getNewUri());
                    break;
                }
            }
        }
        // These logistics checks come after params are built, but they still return before any
        // request is sent.
        String trunkNameText = trunkName.getText().toString();
        if (StringUtils.isEmpty(trunkNameText)){
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入返货物流公司");
            return;
        }
        String trunkNoText = trunkNo.getText().toString();
        if (StringUtils.isEmpty(trunkNoText)){
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入返货物流单号");
            return;
        }
        params.addBodyParameter("finishImgs", allImgs.toString());
        params.addBodyParameter("ordwkCheck", finishCode);
        params.addBodyParameter("from", "2");
        params.addBodyParameter("token", token);
        params.addBodyParameter("returnLogisticsname", trunkNameText);
        params.addBodyParameter("returnLogisticsno", trunkNoText);
        params.addBodyParameter("signImg", signImg);
        // The same join is done for return photos into ordReturnImgs. Return photos are optional,
        // and none gives an empty string.
        allImgs = new StringBuffer();
        for (int i = 0; i < returnImages.size(); i++) {
            String s = returnImages.get(i).path;
            for (ImageModel im : uploadedImages) {
                if (s.equals(im.getOldUri())) {
                    if (i != 0) {
                        allImgs.append(",");
                    }
                    allImgs.append(im.getNewUri());
                    break;
                }
            }
        }
        //返货照片
        params.addBodyParameter("ordReturnImgs", allImgs.toString());
        HBXHttpClient.post(ApiUrls.orderDotFinishUrl, params, new HBXHttpCommonCallback<String>() {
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
                // Only code "1" closes the screen. The "-1" and other branches re-enable the
                // button so the user can try again after logging in or fixing the input.
                if ("1".equals(responseData.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "完工成功");
                    finish();
                } else if ("-1".equals(responseData.getCode())) {
                    finishButton.setEnabled(true);
                    pendingIntent = new Intent();
                    pendingIntent.setClass(context, LoginActivity.class);
                    startActivity(pendingIntent);
                } else {
                    finishButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                finishButton.setEnabled(true);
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

    //处理拍照、相册选择及预览删除的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request codes: 1433/1434 for multi-pick of finish/return
        // photos, 1/11/12 for camera shots of finish/return/sign-off photos, 2/21/22 for single
        // gallery picks of the same, and 1002/1003 for preview deletions.
        if (resultCode == Activity.RESULT_OK) {
            //完工码照片从相册获取
            if (requestCode == 1433) {
                // The picked images are added to the list and adapter before the batch upload
                // starts, so that upload's error path can find them and strip them again.
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                finishImages.addAll(images);
                finishImgAdapter.addAll(images);
                finishImgAdapter.notifyDataSetChanged();
                finishGridView.refreshDrawableState();
                uploadImages(images,1);
                // Six finish photos hide the add button; removeFinishImages shows it again below six.
                if (finishImages.size() >= 6) {
                    addFinishImg.setVisibility(View.GONE);
                }
            }else if (requestCode == 1434) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                returnImages.addAll(images);
                returnImgAdapter.addAll(images);
                returnImgAdapter.notifyDataSetChanged();
                returnGridView.refreshDrawableState();
                uploadImages(images,2);
                if (returnImages.size() >= 3) {
                    addReturnImg.setVisibility(View.GONE);
                }
            }else if (requestCode == 1) {
                // The camera writes to the path CapturePhoto prepared, so the result intent's data
                // is not used here.
                photoPath= photoCapture.getmCurrentPhotoPath();
                ImageItem item = new ImageItem(photoPath, "", 0);
                finishImages.add(item);
                finishImgAdapter.add(item);
                finishImgAdapter.notifyDataSetChanged();
                finishGridView.refreshDrawableState();
                uploadImage(photoPath,1);
                if (finishImages.size() >= 6) {
                    addFinishImg.setVisibility(View.GONE);
                }
            }else if (requestCode == 11) {
                photoPath= photoCapture.getmCurrentPhotoPath();
                ImageItem item = new ImageItem(photoPath, "", 0);
                returnImages.add(item);
                returnImgAdapter.add(item);
                returnImgAdapter.notifyDataSetChanged();
                returnGridView.refreshDrawableState();
                uploadImage(photoPath,2);
                if (returnImages.size() >= 3) {
                    addReturnImg.setVisibility(View.GONE);
                }
            }
            //从相册中获取
            else if (requestCode == 2) {
                // The gallery returns a content Uri that PicConvertUtil turns into a file path. A
                // null Uri adds nothing.
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    photoPath= PicConvertUtil.getPath(activity, photoUri);
                    ImageItem item = new ImageItem(photoPath, "", 0);
                    finishImages.add(item);
                    finishImgAdapter.add(item);
                    finishImgAdapter.notifyDataSetChanged();
                    finishGridView.refreshDrawableState();
                    uploadImage(photoPath,1);
                    if (finishImages.size() >= 6) {
                        addFinishImg.setVisibility(View.GONE);
                    }
                }
            }else if (requestCode == 21) {
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    photoPath= PicConvertUtil.getPath(activity, photoUri);
                    ImageItem item = new ImageItem(photoPath, "", 0);
                    returnImages.add(item);
                    returnImgAdapter.add(item);
                    returnImgAdapter.notifyDataSetChanged();
                    returnGridView.refreshDrawableState();
                    uploadImage(photoPath,2);
                    if (returnImages.size() >= 3) {
                        addReturnImg.setVisibility(View.GONE);
                    }
                }
            }
            //查看大图删除
            else if (requestCode == 1002) {
                // 获取返回的图片列表
                List<String> pathList = data.getStringArrayListExtra("images");
                removeFinishImages(pathList);
            }else if (requestCode == 1003) {
                // 获取返回的图片列表
                List<String> pathList = data.getStringArrayListExtra("images");
                removeReturnImages(pathList);
            }else if(requestCode==12){
                // The sign-off photo replaces whatever the box showed and is displayed from its
                // local file. signImg changes only when its upload succeeds.
                photoPath = photoCapture.getmCurrentPhotoPath();
                uploadImage(photoPath,3);
                ImageLoader.getInstance().displayImage(String.format("file://%s", photoPath), addSignImg, new DisplayImageOptions.Builder()
                        //设置下载的图片是否缓存在内存中
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build());
            }else if (requestCode==22){
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    photoPath = PicConvertUtil.getPath(activity, photoUri);
                    uploadImage(photoPath,3);
                    ImageLoader.getInstance().displayImage(String.format("file://%s", photoPath), addSignImg, new DisplayImageOptions.Builder()
                            //设置下载的图片是否缓存在内存中
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .build());
                }
            }
        }
    }

    //拍照/相册选择弹窗的点击处理
    class UploadClickListener implements View.OnClickListener {
        private int requestCode;

        UploadClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    // A null image file location stops the camera before any request code is
                    // chosen.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    // Return maps to 11, sign-off to 12 and anything else to 1, matching the
                    // camera branches in onActivityResult.
                    if (requestCode == R.id.add_return_img){
                        requestCode=11;
                    }else if (requestCode==R.id.add_sign_img){
                        requestCode=12;
                    }else{
                        requestCode=1;
                    }
                    photoCapture.dispatchTakePictureIntent(1, requestCode);
                    uploadPopup.dismiss();
                    break;
                case R.id.tv_photo:
                    //非vivo/oppo且不是签收照时可以选择多张
                    if (!OtherUtils.getVivoAndOppo()&&requestCode!=R.id.add_sign_img){
                        pendingIntent = new Intent();
                        //多选模式
                        AndroidImagePicker.getInstance().setSelectMode(1);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        if (requestCode == R.id.add_return_img) {
                            requestCode = 1434;
                            // The limit leaves room up to the cap. Example: with one return photo
                            // the picker allows 2, and with four finish photos it allows 2.
                            AndroidImagePicker.getInstance().setSelectLimit(3-returnImages.size());
                        } else {
                            requestCode = 1433;
                            AndroidImagePicker.getInstance().setSelectLimit(6-finishImages.size());
                        }
                        pendingIntent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(pendingIntent, requestCode);
                        uploadPopup.dismiss();
                    }else{
                        //判断并设置相应的requestCode
                        if (requestCode == R.id.add_return_img) {
                            // These single-pick codes are 21 for return, 22 for sign-off and 2 for
                            // finish, matching the gallery branches in onActivityResult.
                            requestCode = 21;
                        } else if (requestCode==R.id.add_sign_img){
                            requestCode=22;
                        }else{
                            requestCode=2;
                        }
                        photoCapture.dispatchTakePictureIntent(2, requestCode);
                        uploadPopup.dismiss();
                    }
                    break;
            }
        }
    }
    //批量上传
    public void uploadImages(final List<ImageItem> images,final int uploadType) {
        // Sends every scaled file under the same "file" key in one request. A null or empty list
        // returns at once.
        if (images == null || images.size() <= 0) {
            return;
        }
        RequestParams params = new RequestParams();
        for (ImageItem im : images) {
            params.addBodyParameter("file", PicConvertUtil.Scal(im.path, context));
        }
        params.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.batchUploadImgUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData resp = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(resp.getCode())) {
                    // The returned addresses are paired with images by position. Example: three
                    // images and data "X,Y" link only the first two; any address beyond the image
                    // count is ignored.
                    String[] arr = resp.getData().split(",");
                    for (int i = 0; i < arr.length; i++) {
                        if (i < images.size()) {
                            if (uploadType == 2) {
                                ImageModel im = new ImageModel(images.get(i).path, arr[i], uploadedImages.size());
                                uploadedImages.add(im);
                            } else {
                                ImageModel im = new ImageModel(images.get(i).path, arr[i], finishImages.size());
                                uploadedImages.add(im);
                            }
                        }
                    }
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, resp.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                // Keeps every item in the matching list that is not part of this batch, so the
                // whole failed batch is dropped from the grid.
                List<String> remaining = new ArrayList<>();
                for (ImageItem item : uploadType == 2 ? returnImages : finishImages) {
                    if (!images.contains(item)) {
                        remaining.add(item.path);
                    }
                }
                if (uploadType == 2) {
                    removeReturnImages(remaining);
                } else {
                    removeFinishImages(remaining);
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
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //95 为自定义的相机权限请求码
        if (requestCode == 95) {
            // An empty result array or a first result that is not granted counts as a refusal.
            // Nothing is retried; the user must tap the add button again.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //删除照片(根据pathList长度判断)
    public void removeFinishImages(List<String> pathList) {
        // pathList holds the paths to keep. When its size equals the current count, nothing is
        // changed. Otherwise the list keeps its own order with only the listed items, and the
        // adapter is cleared and refilled from it so both stay aligned. Example: four photos and
        // three kept paths rebuild the grid with three and show the add button, since that is
        // below six. Entries in uploadedImages are left as they are; submit only looks up paths
        // still in this list.
        if(pathList.size()!=finishImages.size()){
            List<ImageItem> still=new ArrayList<>();
            for(ImageItem item:finishImages){
                if(pathList.contains(item.path)){
                    still.add(item);
                }
            }
            finishImgAdapter.clear();
            finishImages.clear();
            finishImages.addAll(still);
            finishImgAdapter.addAll(finishImages);
            finishImgAdapter.notifyDataSetChanged();
            finishGridView.refreshDrawableState();
            if (finishImages.size() < 6) {
                addFinishImg.setVisibility(View.VISIBLE);
            }
        }
    }
    //删除退货照片(根据pathList长度判断)
    public void removeReturnImages(List<String> pathList) {
        // Same rule as removeFinishImages, applied to return photos, with the add button shown
        // again below three.
        if(pathList.size()!=returnImages.size()){
            List<ImageItem> still=new ArrayList<>();
            for(ImageItem item:returnImages){
                if(pathList.contains(item.path)){
                    still.add(item);
                }
            }
            returnImgAdapter.clear();
            returnImages.clear();
            returnImages.addAll(still);
            returnImgAdapter.addAll(returnImages);
            returnImgAdapter.notifyDataSetChanged();
            returnGridView.refreshDrawableState();
            if (returnImages.size() < 3) {
                addReturnImg.setVisibility(View.VISIBLE);
            }
        }
    }
}
