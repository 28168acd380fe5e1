/*
 * Runs the returned-goods completion screen for one order: the user attaches proof photos and an
 * optional short video, may mark the return as abnormal, and sends everything with a finish code.
 * Each photo or video is uploaded as soon as it is chosen, and the server URL is stored.
 * imageItems drives the grid, uploadedImages maps local paths to server URLs, and videoUrl holds
 * the video URL. submitFinishOrder reads all three, so a photo whose upload has not returned yet
 * is left out of the request. Whether a finish code is needed is decided at start-up from the
 * incoming tmall flag or, through init, from the server's money value.
 */
package com.app.redshirt.activity.order.finish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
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
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.ImagePickerAdapter;
import com.app.redshirt.constants.ShortCodes;
import com.app.redshirt.dispatch.ProductExceptionType;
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
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.Util;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagePickerView;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;
import com.sharry.lib.album.af;
import com.sharry.lib.album.ah;
import com.sharry.lib.album.ai;
import com.sharry.lib.album.s;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Activity for finishing a return. Views are injected from finish_order2_layout. Clicks arrive
 * through getEvent and the grid listener, and every network result comes back on the
 * HBXHttpCommonCallback instances created in each request method.
 */
@ContentView(R.layout.finish_order2_layout)
public class FinishOrder2Activity extends BaseActivity implements af {
    /**
     * When on, shows switchGroup1 and makes submitFinishOrder send ABNORMAL_RETURN in
     * abnormalLabel.
     */
    @ViewInject(R.id.order_switch2)
    private Switch abnormalReturnSwitch;
    /**
     * Read only at submit time, and only while abnormalReturnSwitch is on: off adds NOT_PICK_UP,
     * on adds nothing.
     */
    @ViewInject(R.id.order_switch3)
    private Switch pickedUpSwitch;
    @ViewInject(R.id.abnormal_remark1)
    EditText abnormalRemarkEdit;
    @ViewInject(R.id.finish_code_layout)
    RelativeLayout finishCodeLayout;
    /**
     * Sent as ordwkCheck, trimmed. It may be empty only when codeRequired is false.
     */
    @ViewInject(R.id.et_finish_code)
    EditText finishCodeEdit;
    @ViewInject(R.id.finish_order_button)
    Button finishOrderButton;
    @ViewInject(R.id.title)
    TextView titleView;
    /**
     * Set in onCreate and used only to find the popup's anchor view.
     */
    View rootView;

    /**
     * Starts true. It is cleared in onCreate when tmallFlag is "7", or in init when money is at
     * least 10000. In both cases finishCodeLayout is hidden at the same time.
     */
    boolean codeRequired = true;
    ImagePickerAdapter imageAdapter;
    /**
     * Backing list for the grid, in display order. It holds the chosen photos, followed by addItem
     * whenever fewer than five photos are present. Every change is mirrored into imageAdapter by
     * clearing and re-adding the whole list.
     */
    List<ImageItem> imageItems = new ArrayList<>();
    /**
     * Local-path to server-URL pairs, filled by the upload callbacks. Entries are only appended,
     * never removed. A deleted photo's pair stays here but is not sent, because submit looks up
     * only the paths still in imageItems.
     */
    List<ImageModel> uploadedImages = new ArrayList<>();
    /**
     * Rebuilt on every tap of a photo in the grid. It holds the non-tile paths in grid order for
     * the preview screen.
     */
    List<String> previewPaths = new ArrayList<>();
    /**
     * The tile that opens the add-photo popup. It is recognised everywhere by its name "add", not
     * by identity.
     */
    ImageItem addItem;

    @ViewInject(R.id.gridview)
    ImagePickerView imageGridView;

    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;
    @ViewInject(R.id.videoview)
    VideoView videoView;
    @ViewInject(R.id.add_video_img)
    SmartImageView addVideoImage;
    @ViewInject(R.id.ll_switch_group1)
    LinearLayout switchGroup1;

    /**
     * Path of the last camera capture, read back from capturePhoto when request 1 returns.
     */
    private String currentPhotoPath;
    @ViewInject(R.id.label_switch)
    TextView labelSwitch;
    /**
     * Read from the launch intent. recId is sent as orderId by getCode and submitFinishOrder.
     */
    String recId, ordNo, guestName, guestPhone;
    /**
     * Money string returned by init. It is compared against 10000 to decide whether the finish
     * code is needed.
     */
    String money;
    private UploadImagePOP uploadImagePop;
    private CapturePhoto capturePhoto;
    /**
     * Server URL of the uploaded video. It is null until an upload succeeds and is set to "" by
     * close_video. The value is sent as ordFinishVideo in either case.
     */
    String videoUrl;

    /**
     * Passed to the builder in onCreate together with relativePath.
     */
    private String authority = "com.app.redshirt.provider";
    private String relativePath = "SAlbum";
    /**
     * Built once at the end of onCreate. The add_video_img click and the 103 permission grant both
     * pass this same config.
     */
    ah albumConfig;

    /**
     * Overwritten by the ordTmallflag extra, which may be null. "7".equals handles null, so a
     * missing flag falls through to init.
     */
    String tmallFlag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("返货完工");
        launchIntent = getIntent();
        loadingDialog = CustomProgressDialog.getProgressDialog(context, "加载中...");
        // All order details come from extras. Nothing here checks them for null.
        ordNo = getIntent().getStringExtra("ordNo");
        recId = getIntent().getStringExtra("recId");
        guestName = getIntent().getStringExtra("ordGuestname");
        guestPhone = getIntent().getStringExtra("ordGuestphone");
        tmallFlag = getIntent().getStringExtra("ordTmallflag");
        // Created before the grid listener and the tile insertion below, both of which rely on it.
        addItem = new ImageItem("add", "add", 0L);

        capturePhoto = new CapturePhoto(this);
        rootView = getWindow().getDecorView();
        // Only shows or hides switchGroup1. The switch state itself is read again at submit time.
        abnormalReturnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {//开
                    switchGroup1.setVisibility(View.VISIBLE);
                } else {
                    switchGroup1.setVisibility(View.GONE);
                }
            }
        });
        pickedUpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {//开
                    labelSwitch.setText("我已提货");
                } else {
                    labelSwitch.setText("我未提货");
                }
            }
        });

        // Screen width in pixels, used both for the adapter and for sizing the video tile below.
        Display display = getWindowManager().getDefaultDisplay();
        int gridWidth = display.getWidth();
        imageAdapter = new ImagePickerAdapter(context, gridWidth, 5);
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setColumnNumber(5);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first so that repeated taps do not pile up old paths.
                previewPaths.clear();
                // A tap on the tile opens the add-photo popup when the camera permission is held.
                // Otherwise it asks with request code 95, whose grant branch does nothing more, so
                // the user has to tap the tile again.
                if ("add".equals(imageItems.get(position).name)) {
                    if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                        uploadImagePop = new UploadImagePOP(activity, new PickerOptionClickListener(0));
                        // rootView is this window's decor view and is used only to look up the
                        // popup's anchor view.
                        uploadImagePop.showAtLocation(rootView.findViewById(R.id.finish_order),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        //请求CAMERA权限
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 95);
                    }
                } else {
                    // The tile is always appended after the photos, so a photo's grid position
                    // equals its index in previewPaths. With [a, b, tile], tapping b sends
                    // position 1 and the list [a, b].
                    for (ImageItem imageItem : imageItems) {
                        if (!"add".equals(imageItem.name)) {
                            previewPaths.add(imageItem.path);
                        }
                    }

                    // The preview returns the kept paths under request 1002, and onActivityResult
                    // passes them to removeImages.
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) previewPaths);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1002);
                }
            }
        });


        // Sizes the video tile like one of five grid cells after 52dp of margins. With a 1080px
        // screen at 3px per dp: (1080 - 156) / 5 = 184px for the image and 184 + 36 = 220px for
        // the video layout.
        int imageWidth = (gridWidth - Util.dp2px(context, 52)) / 5;
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        addVideoImage.setLayoutParams(imageViewParams);
        int videoWidth = imageWidth + Util.dp2px(context, 12);
        LinearLayout.LayoutParams videoViewParams = new LinearLayout.LayoutParams(videoWidth, videoWidth);
        videoLayout.setLayoutParams(videoViewParams);

        // Flag "7" turns the code off at once, without asking the server. Any other flag waits for
        // init's money check, and codeRequired stays true until that check clears it.
        if ("7".equals(tmallFlag)) {
            finishCodeLayout.setVisibility(View.GONE);
            codeRequired = false;
        } else {
            init();
        }

        // Added here so the grid starts with only the add tile. Later list changes keep it as the
        // last entry.
        imageItems.add(addItem);
        imageAdapter.add(addItem);
        imageAdapter.notifyDataSetChanged();
        imageGridView.refreshDrawableState();

        // Assembled once with the provider authority and album folder above. The recording limits
        // in milliseconds are set here.
        albumConfig = ah.Builder()
                .setAuthority(authority)
                .setRelativePath(relativePath)
                .setPreviewAspect(995)
                .setFullScreen(true)
                .setVideoRecord(true) // 是否开启视频录制
                .setJustVideoRecord(true) // 是否只允许视频录制
                .setMaxRecordDuration(15000)// 录制最大时长
                .setMinRecordDuration(3000)// 录制的最小时间
                .setRecordResolution(1920 * 1080) // 视频分辨率
                .setPictureQuality(80)
                .build();
    }

    /**
     * Single click handler for all injected buttons, dispatching on the view id.
     */
    @Event({R.id.add_video_img, R.id.close_video, R.id.back_left, R.id.tv_get_finish, R.id.finish_order_button})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.add_video_img:
                // Recording needs RECORD_AUDIO. If it is missing, request 103 is made, and a grant
                // there starts the same call.
                if (PermissionUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    ai.with(context).setConfig(albumConfig).take(this);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 103);
                }
                break;
            case R.id.close_video:
                // Clearing videoUrl makes submit send an empty ordFinishVideo, and the add-video
                // tile is shown again.
                videoUrl = "";
                videoLayout.setVisibility(View.GONE);
                addVideoImage.setVisibility(View.VISIBLE);
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_get_finish:
                getCode();
                break;
            case R.id.finish_order_button:
                // Disabled up front so repeated taps cannot send the request twice. Every early
                // return in submitFinishOrder, the error callback and any response other than 1
                // turn it back on. A code of 1 closes the screen.
                finishOrderButton.setEnabled(false);
                submitFinishOrder();//返货完工
                break;
        }
    }

    /**
     * 是否要完工码
     */
    public void init() {
        // Sends only the token. The reply's money field decides whether the finish-code row stays
        // visible.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.serveEarnestMoneyUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // String.valueOf lets a numeric 0 or a string "0" both match.
                    if (String.valueOf(jsonObject.get("code")).equals("0")) {
                        money = jsonObject.getString("money");
                        // "10000.00" hides the row and clears codeRequired, while "9999.5" keeps
                        // it. A null or non-numeric money makes parseFloat throw, which lands in
                        // the catch below and leaves codeRequired true.
                        if (Float.parseFloat(money) >= 10000) {
                            finishCodeLayout.setVisibility(View.GONE);
                            codeRequired = false;
                        }
                    } else {
                        Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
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

    /**
     * 获取完工码
     */
    public void getCode() {
        // Posts the order id and token with a 30-second connect timeout to request a finish code
        // for this order.
        RequestParams params = new RequestParams(ApiUrls.sendOrderCheckCodeUrl);
        params.setConnectTimeout(30000);
        params.addBodyParameter("orderId", recId);
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.sendOrderCheckCodeUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                // The dialog is not shown on a screen that is already finishing.
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(loadingDialog);
                    HBXHttpResponseWithObject responseObject = JSON.parseObject(result,
                            HBXHttpResponseWithObject.class);
                    // On code 1, getCodeView is handed to Timer with 180000 and 1000. Every other
                    // outcome, including parse failures and errors, re-enables getCodeView
                    // directly, except code -1.
                    if ("1".equals(responseObject.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "返货确认码已发送");
                        new Timer(getCodeView, 180000, 1000).start();
                    } else if ("-1".equals(responseObject.getCode())) {
                        launchIntent = new Intent();
                        launchIntent.setClass(context, LoginActivity.class);
                        startActivity(launchIntent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity,
                                responseObject.getMsg());
                        getCodeView.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(loadingDialog);
                    getCodeView.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeView.setEnabled(true);
                CustomProgressDialog.dismissDialog(loadingDialog);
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

    @ViewInject(R.id.tv_get_finish)
    TextView getCodeView;

    /**
     * 上传图片
     */
    public void uploadImage(String path, int requestCode) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        RequestParams params = new RequestParams();
        if (requestCode == 1008) {//录制视频
            params.addBodyParameter("file", new File(path));
        } else {
            params.addBodyParameter("file", PicConvertUtil.Scal(path, context));
        }

        // Every upload, single or batch, sends ShortCodes.code3 as imgType.
        params.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.uploadImgUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                ResponseData responseData = JSON.parseObject(result,
                        ResponseData.class);
                // On code 1, the returned data is stored as videoUrl for the video, or paired with
                // the local path in uploadedImages for a photo. The photo is then included in the
                // next submit.
                if ("1".equals(responseData.getCode())) {
                    if (requestCode == 1008) {//录制视频
                        videoUrl = responseData.getData();
                    } else {
                        ImageModel imageModel = new ImageModel(path, responseData.getData(), imageItems.size());
                        uploadedImages.add(imageModel);
                    }

                } else if ("-1".equals(responseData.getCode())) {
                    launchIntent = new Intent();
                    launchIntent.setClass(context, LoginActivity.class);
                    startActivity(launchIntent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                // A failed photo is dropped from the grid. With grid [a, b, c, tile] and b
                // failing, the list [a, c] goes to removeImages, leaving [a, c, tile]. A failed
                // video only shows the toast, and videoUrl keeps its previous value.
                if (requestCode != 1008) {
                    List<String> remaining = new ArrayList<>();
                    for (ImageItem item : imageItems) {
                        if (!"add".equals(item.name) && !item.path.equals(path)) {
                            remaining.add(item.path);
                        }
                    }
                    removeImages(remaining);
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
     * 返货完工
     */
    public void submitFinishOrder() {
        // Checks run in this order: network, photo count, then code. Each failure re-enables the
        // button before returning.
        if (!isNetworkConnected(this)) {
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        // The count includes the add tile while it is shown, so [a, b, tile] passes with 3 and [a,
        // tile] fails with 2.
        if (imageItems.size() < 3) {//至少要上传两张+一张默认图片
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传两提货凭证");
            return;
        }

        String finishCode = finishCodeEdit.getText().toString().trim();
        // An empty code is accepted only when codeRequired has been cleared.
        if (StringUtils.isEmpty(finishCode) && codeRequired) {
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入完工码");
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recId);
        // Walks the grid in order and, for each path, takes the first matching server URL. The
        // tile and any photo without a finished upload are skipped. With [a, b, tile] and a→u1,
        // b→u2, the result is "u1,u2".
        StringBuffer imgUris = new StringBuffer();
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem imageItem = imageItems.get(i);
            String path = imageItem.path;
            for (ImageModel imageModel : uploadedImages) {
                if (path.equals(imageModel.getOldUri())) {
                    if (i != 0) {
                        imgUris.append(",");
                    }
                    imgUris.append(imageModel.getNewUri());
                    break;
                }
            }
        }
        params.addBodyParameter("finishImgs", imgUris.toString());
        params.addBodyParameter("from", "1");
        params.addBodyParameter("token", token);

        // NOT_PICK_UP is added when pickedUpSwitch is off, which is the state its label shows as
        // 我未提货. Both labels are only sent while abnormalReturnSwitch is on. Otherwise an empty
        // string is sent.
        StringBuffer labels = new StringBuffer();
        if (abnormalReturnSwitch.isChecked()) {
            labels.append(ProductExceptionType.ABNORMAL_RETURN);
            if (!pickedUpSwitch.isChecked()) {
                labels.append(",");
                labels.append(ProductExceptionType.NOT_PICK_UP);
            }
        }
        params.addBodyParameter("abnormalLabel", labels.toString());
        // The remark is sent as typed and untrimmed, even when abnormalReturnSwitch is off.
        params.addBodyParameter("returnRemark", abnormalRemarkEdit.getText().toString());
        params.addBodyParameter("ordwkCheck", finishCode);//完工码
        params.addBodyParameter("ordFinishVideo", videoUrl);//完工视频
        HBXHttpClient.post(ApiUrls.orderCustomerFinishUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                ResponseData responseData = JSON.parseObject(result,
                        ResponseData.class);
                // Code 1 shows the success message and closes the screen. The button stays
                // disabled, since the screen is gone.
                if ("1".equals(responseData.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "完工成功，请将货返到物流点再添加返货凭证");
                    finish();
                } else if ("-1".equals(responseData.getCode())) {
                    launchIntent = new Intent();
                    launchIntent.setClass(context, LoginActivity.class);
                    finishOrderButton.setEnabled(true);
                    startActivity(launchIntent);
                } else {
                    finishOrderButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                finishOrderButton.setEnabled(true);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result other than RESULT_OK is ignored, so cancelling the picker, camera or
        // preview leaves the grid unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1433) {//选择图片

                // The picker's selection is appended after the existing photos. The tile is
                // removed first and re-added only while fewer than five entries remain, then the
                // whole batch is uploaded in one request.
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                removeImageAdd();
                imageItems.addAll(images);
                if (imageItems.size() < 5) {
                    imageItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                imageAdapter.notifyDataSetChanged();
                imageGridView.refreshDrawableState();
                uploadImages(images);
            } else if (requestCode == 1) {//拍摄图片

                // The captured file's path is read back from capturePhoto. The new item's name is
                // "", so it can never be mistaken for the tile.
                currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                ImageItem imageItem = new ImageItem(currentPhotoPath, "", 0);
                removeImageAdd();
                imageItems.add(imageItem);
                if (imageItems.size() < 5) {
                    imageItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                imageAdapter.notifyDataSetChanged();
                imageGridView.refreshDrawableState();
                uploadImage(currentPhotoPath, requestCode);
            } else if (requestCode == 1002) {//删除图片回调
                // The preview returns the paths the user kept, and the grid is rebuilt from them.
                List<String> keptPaths = data.getStringArrayListExtra("images");
                removeImages(keptPaths);
            } else if (requestCode == 1008) {//拍摄视频
                // A video path arriving under 1008 is played in videoView and uploaded under the
                // same code, so the result lands in videoUrl.
                String videoUri = data.getStringExtra("text");
                if (!StringUtils.isBlank(videoUri)) {
                    addVideoImage.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(videoUri);
                    videoView.start();
                    uploadImage(videoUri, requestCode);
                }
            }
        }
    }

    /**
     * 批量上传图片
     */
    public void uploadImages(List<ImageItem> images) {
        if (images == null || images.size() <= 0) {
            return;
        }
        RequestParams params = new RequestParams();
        for (ImageItem imageItem : images) {
            params.addBodyParameter("file", PicConvertUtil.Scal(imageItem.path, context));
        }
        params.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.batchUploadImgUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                ResponseData responseData = JSON.parseObject(result,
                        ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    // URLs are matched to images by position. For [a, b] and data "u1,u2", a→u1
                    // and b→u2. Extra URLs are ignored, and if fewer come back, the trailing
                    // images get no URL and are skipped at submit.
                    String data = responseData.getData();
                    String[] urls = data.split(",");
                    for (int i = 0; i < urls.length; i++) {
                        if (i < images.size()) {
                            ImageModel imageModel = new ImageModel(images.get(i).path, urls[i], imageItems.size());
                            uploadedImages.add(imageModel);
                        }
                    }
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                // The whole batch is removed from the grid. contains works on identity here
                // because onActivityResult added these same ImageItem objects to imageItems.
                List<String> remaining = new ArrayList<>();
                for (ImageItem item : imageItems) {
                    if (!"add".equals(item.name) && !images.contains(item)) {
                        remaining.add(item.path);
                    }
                }
                removeImages(remaining);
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
     * Handles the two options of the add-photo popup. The request code given at construction is
     * replaced by 1 or 1433 before onClick uses it.
     */
    class PickerOptionClickListener implements View.OnClickListener {
        private int requestCode;

        PickerOptionClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    // Capture is refused when OtherUtils reports no image file location, and the
                    // popup then stays open.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    this.requestCode = 1;
                    // onActivityResult treats request 1 as this capture and reads the photo path
                    // from the same capturePhoto instance.
                    capturePhoto.dispatchTakePictureIntent(1,
                            this.requestCode);
                    uploadImagePop.dismiss();
                    break;
                case R.id.tv_photo:
                    this.requestCode = 1433;
                    // The picker is a singleton, so its mode, camera option and limit are set
                    // again before every launch.
                    AndroidImagePicker.getInstance().setSelectMode(1);
                    AndroidImagePicker.getInstance().setShouldShowCamera(false);
                    // imageItems still holds the add tile, so the limit adds it back. For example,
                    // two photos plus the tile is 3, so up to 5 - 3 + 1 = 3 more can be picked.
                    AndroidImagePicker.getInstance().setSelectLimit(5 - imageItems.size() + 1);
                    // Reuses launchIntent, which is the intent this screen was started with unless
                    // a -1 response replaced it, and retargets it at the picker grid.
                    launchIntent.setClass(context, ImagesGridActivity.class);
                    startActivityForResult(launchIntent, this.requestCode);
                    uploadImagePop.dismiss();
                    break;
            }
        }
    }

    /**
     * Strips the tile by name so that new photos can be appended before it is added back at the
     * end.
     */
    public void removeImageAdd() {
        for (int i = 0; i < imageItems.size(); i++) {
            if ("add".equals(imageItems.get(i).name)) {
                imageItems.remove(i);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 95 is the camera request from the grid. A grant does nothing further, and a denial
        // only shows a toast.
        if (requestCode == 95) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户授权拍照
            } else {
                //用户拒绝权限
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            // Code 103 is the microphone request from add_video_img. A grant starts recording with
            // the same config and callback as the click does.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户授权麦克风
                ai.with(context).setConfig(albumConfig).take(this);
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权录音哦", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Codes not raised on this screen go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCameraTakeComplete(@NonNull s takeResult) {

        Uri videoUri = takeResult.getContentUri();
        String videoPath = takeResult.getPath();
        if (!StringUtils.isBlank(videoPath)) {
            addVideoImage.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            videoView.setVideoURI(videoUri);
            videoView.start();
            uploadImage(videoPath, 1008);
        }
    }

    @Override
    public void onTakeFailed() {

    }

    /**
     * 只保留预览页返回的图片
     */
    public void removeImages(List<String> keptPaths) {
        if (keptPaths.size() != imageItems.size()) {
            List<ImageItem> imageItemList = new ArrayList<>();
            for (ImageItem itemImage : imageItems) {
                if (keptPaths.contains(itemImage.path)) {
                    imageItemList.add(itemImage);
                }
            }
            imageItems.clear();
            imageItems.addAll(imageItemList);
            if (imageItems.size() < 5) {
                imageItems.add(addItem);
            }
            imageAdapter.clear();
            imageAdapter.addAll(imageItems);
            imageAdapter.notifyDataSetChanged();
            imageGridView.refreshDrawableState();
        }
    }
}
