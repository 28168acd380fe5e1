/*
 * Runs the pickup inspection screen for one order: the user sets switches, attaches up to 5
 * photos, an optional recorded video and an optional sign-abnormality photo, then submits them in
 * a single POST. Values from the starting Intent prefill the switches and the photo grid. Each
 * photo or video is uploaded as soon as it is chosen, and the returned URL is kept in imageModels,
 * packVideoUrl or abnormalSignImgUrl. submitPickUp then joins the grid's uploaded URLs in grid
 * order. Request codes decide where a result goes: permissions 95 and 103, pickers 1, 2, 1433,
 * 1002, 1009 and 1010, and uploads 1008.
 */
package com.app.redshirt.activity.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.adapter.ImagePickerAdapter;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.constants.ShortCodes;
import com.app.redshirt.model.common.ImageModel;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.permission.PermissionUtil;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.UploadImagePOP;
import com.app.redshirt.views.uploadImg.CapturePhoto;
import com.app.redshirt.views.uploadImg.PicConvertUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
 * 提货验货页面
 *
 */
@ContentView(R.layout.pick_up_layout)
public class PickUpActivity extends BaseActivity implements af {
    @ViewInject(R.id.title)
    TextView titleView;

    /**
     * Master switch for the extra checks: while off, switch rows 1 to 3, the remark box and the
     * sign layout are all hidden, and submitPickUp sends fixed flag values.
     */
    @ViewInject(R.id.pick_up_switch1)
    Switch packSwitch;
    @ViewInject(R.id.pick_up_switch2)
    Switch goodsAbnormalSwitch;
    @ViewInject(R.id.pick_up_switch3)
    Switch pickupSwitch;
    @ViewInject(R.id.pick_up_switch4)
    Switch signAbnormalSwitch;



    /**
     * Rows holding the inner switches; their visibility is driven only by the switch listeners and
     * the pgPack prefill below.
     */
    @ViewInject(R.id.rl_switch_1)
    RelativeLayout switch1Layout;

    @ViewInject(R.id.rl_switch_2)
    RelativeLayout switch2Layout;
    @ViewInject(R.id.rl_switch_3)
    RelativeLayout switch3Layout;

    @ViewInject(R.id.sign_layout)
    LinearLayout signLayout;

    @ViewInject(R.id.remark_layout)
    LinearLayout remarkLayout;
    @ViewInject(R.id.remark)
    EditText remarkInput;

    @ViewInject(R.id.pick_up_submit)
    TextView submitView;

    @ViewInject(R.id.add_video)
    ImageView addVideoView;

    @ViewInject(R.id.pick_video_videoview)
    VideoView videoView;

    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;

    View rootView;
    /**
     * Replaced by a new popup, with a new PhotoSourceListener, every time it is shown; that
     * listener dismisses it after a source is chosen.
     */
    private UploadImagePOP uploadImagePopup;
    private CapturePhoto capturePhoto;
    private String photoPath;
    // 订单ID
    String orderId;
    /**
     * Mirrors imageItems: every change to imageItems is followed by clear, addAll and
     * notifyDataSetChanged on this adapter.
     */
    ImagePickerAdapter imageAdapter;
    @ViewInject(R.id.gridview)
    ImagePickerView imagePickerView;

    // 是否有整件货物 1是 0否
    String pgPack;
    // 签收是否异常 1是 0否
    String signAbnormalFlag;

    // 是否物品异常 1是 0否
    String goodsAbnormalFlag;


    /**
     * Comma-separated local image keys from the Intent, paired by index with takeImgUrls to
     * prefill the grid as already-uploaded images.
     */
    String pickImgs;

    /**
     * Comma-separated uploaded URLs matching pickImgs entry for entry; entry i becomes the newUri
     * of the ImageModel for pickImgs entry i.
     */
    String takeImgUrls;
    @ViewInject(R.id.abnormal_img)
    ImageView abnormalImgView;


    /**
     * Backing list of the photo grid, in display order, including the add tile while fewer than 5
     * photos are shown.
     */
    List<ImageItem> imageItems = new ArrayList<>();
    /**
     * Pairs a local path (oldUri) with its uploaded URL (newUri); entries are only added, never
     * removed, and submitPickUp uses only those whose oldUri is still in imageItems.
     */
    List<ImageModel> imageModels = new ArrayList<>();

    /**
     * Scratch list of photo paths handed to the preview screen; cleared on every grid tap.
     */
    List<String> selectedPaths = new ArrayList<>();
    /**
     * One shared add-tile instance whose name and path are both "add"; submitPickUp finds it with
     * contains, the other methods by the name "add".
     */
    ImageItem addPlaceholderItem;

    /**
     * Uploaded video URL, set by a code-1008 upload and reset to "" by close_video; sent as
     * packVideo.
     */
    String packVideoUrl;
    /**
     * Uploaded URL of the sign-abnormality photo, set by uploads with code 1009 or 1010; sent as
     * abnormalPickSignImg.
     */
    String abnormalSignImgUrl;
    /**
     * Built once at the end of onCreate and passed to ai.with(...).setConfig in both the add_video
     * click and the code-103 permission grant.
     */
    ah pickerConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("提货检查");
        // The order id arrives under the extra "recId" and is sent as orderId on submit.
        orderId = getIntent().getStringExtra("recId");

        pgPack = getIntent().getStringExtra("pgPack");
        signAbnormalFlag = getIntent().getStringExtra("ordSignAbnormal");
        goodsAbnormalFlag = getIntent().getStringExtra("ordGoodsAbnormal");
        pickImgs = getIntent().getStringExtra("picimgs");
        takeImgUrls = getIntent().getStringExtra("takeImgUrl");
        addPlaceholderItem = new ImageItem("add", "add", 0);
        capturePhoto = new CapturePhoto(this);
        // The window's decor view is used only to look up the anchor passed to showAtLocation.
        rootView = getWindow().getDecorView();
        //设置switch监听事件
        packSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rows 1, 2 and the remark box follow this switch. Row 3 also needs pickupSwitch
                // on, and the sign layout needs both pickupSwitch and signAbnormalSwitch on, so
                // re-checking restores the nested state instead of showing everything.
                if (isChecked) {
                    switch1Layout.setVisibility(View.VISIBLE);
                    switch2Layout.setVisibility(View.VISIBLE);
                    remarkLayout.setVisibility(View.VISIBLE);
                    if (pickupSwitch.isChecked()) {
                        switch3Layout.setVisibility(View.VISIBLE);
                        if (signAbnormalSwitch.isChecked()) {
                            signLayout.setVisibility(View.VISIBLE);
                        } else {
                            signLayout.setVisibility(View.GONE);
                        }

                    } else {
                        switch3Layout.setVisibility(View.GONE);
                        signLayout.setVisibility(View.GONE);

                    }
                } else {
                    switch1Layout.setVisibility(View.GONE);
                    switch2Layout.setVisibility(View.GONE);
                    switch3Layout.setVisibility(View.GONE);
                    remarkLayout.setVisibility(View.GONE);
                    signLayout.setVisibility(View.GONE);
                }
            }
        });
        pickupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The sign layout is shown only when this switch and signAbnormalSwitch are both
                // on; turning this off hides it regardless of signAbnormalSwitch.
                if (isChecked) {
                    switch3Layout.setVisibility(View.VISIBLE);
                    if (signAbnormalSwitch.isChecked()) {
                        signLayout.setVisibility(View.VISIBLE);
                    } else {
                        signLayout.setVisibility(View.GONE);
                    }
                } else {
                    switch3Layout.setVisibility(View.GONE);
                    signLayout.setVisibility(View.GONE);
                }
            }
        });

        signAbnormalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signLayout.setVisibility(View.VISIBLE);
                } else {
                    signLayout.setVisibility(View.GONE);
                }
            }
        });
        //如果有整件
        if ("1".equals(pgPack)) {
            // setChecked fires the listener only when the state changes, so the rows are also
            // shown explicitly below for a switch that starts checked; disabling it stops the user
            // from turning the prefilled value off.
            packSwitch.setChecked(true);
            packSwitch.setEnabled(false);
            //整件异常是否展示
            switch1Layout.setVisibility(View.VISIBLE);
            switch2Layout.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);

        }

        //如果有物品异常
        if ("1".equals(goodsAbnormalFlag)) {
            // A prefilled goods abnormality is locked on the same way, so submit always sends
            // ordGoodsAbnormal=1 while packSwitch is on.
            goodsAbnormalSwitch.setChecked(true);
            goodsAbnormalSwitch.setEnabled(false);
        }


        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The adapter and the grid both use 5 columns, the same 5 that caps the number of photos
        // elsewhere in this class.
        imageAdapter = new ImagePickerAdapter(context, width, 5);
        imagePickerView.setAdapter(imageAdapter);
        imagePickerView.setColumnNumber(5);
        imagePickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPaths.clear();
                // Tapping the add tile opens the photo-source popup with source 0 (grid photo)
                // once CAMERA is granted; otherwise it requests CAMERA with code 95, whose grant
                // reopens the same popup.
                if ("add".equals(imageItems.get(i).name)) {
                    if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                        uploadImagePopup = new UploadImagePOP(activity, new PhotoSourceListener(0));
                        uploadImagePopup.showAtLocation(rootView.findViewById(R.id.pick_up_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA}, 95);
                    }

                } else {
                    // Tapping a photo collects every non-add path in grid order and opens the
                    // preview-delete screen at the tapped position; the kept paths come back under
                    // request code 1002.
                    for (ImageItem item : imageItems) {
                        if (!"add".equals(item.name)) {
                            selectedPaths.add(item.path);
                        }
                    }
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) selectedPaths);
                    intent.putExtra("position", i);
                    startActivityForResult(intent, 1002);
                }
            }
        });

        // Sizes the video, add-video and abnormal tiles to match a grid cell. Example: width 1080
        // px at density 3 gives (1080 - 156) / 5 = 184 px per tile, and the video frame gets 184 +
        // 36 = 220 px.
        int childItemWidth = (width - Util.dp2px(context, 52)) / 5;
        LinearLayout.LayoutParams childItemParams = new LinearLayout.LayoutParams(childItemWidth, childItemWidth);
        addVideoView.setLayoutParams(childItemParams);
        int videoWidth = childItemWidth + Util.dp2px(context, 12);
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(videoWidth, videoWidth);
        videoLayout.setLayoutParams(videoParams);

        abnormalImgView.setLayoutParams(childItemParams);


        // Prefill needs both lists non-empty; entry i of each becomes a grid item and an
        // ImageModel, so prefilled images count toward the two-photo minimum and join pickupImgs
        // without another upload.
        if (StringUtils.isNotEmpty(pickImgs) && StringUtils.isNotEmpty(takeImgUrls)) {
            String[] imgs = pickImgs.split(",");
            String[] imgeUrls = takeImgUrls.split(",");
            for (int i = 0; i < imgs.length; i++) {
                String img = imgs[i];
                String takeUrl = imgeUrls[i];
                imageItems.add(new ImageItem(img, "", 0));
                imageModels.add(new ImageModel(img, takeUrl, i));
            }
            // With prefilled images, the add tile is appended only when fewer than 5 came in.
            if (imgs.length < 5) {
                imageItems.add(addPlaceholderItem);
            }
            imageAdapter.addAll(imageItems);
            imageAdapter.notifyDataSetChanged();

        } else {
            imageItems.add(addPlaceholderItem);
            imageAdapter.addAll(imageItems);
            imageAdapter.notifyDataSetChanged();
        }

        // Settings passed to ai for video capture; 15 * 1000L and 3 * 1000L evaluate to 15000 and
        // 3000, and 1920 * 1080 to the single int 2073600.
        pickerConfig = ah.Builder()
                // authority
                .setAuthority(authority)
                // 文件夹名称
                .setRelativePath(albumPath)
                .setPreviewAspect(995)
                // 沉浸式状态栏
                .setFullScreen(true)
                // 开启视频录制模式
                .setVideoRecord(true)
                // 只会有摄像一个选项
                .setJustVideoRecord(true)
                // 最大录制时长
                .setMaxRecordDuration(15 * 1000L)
                // 最小录制时长
                .setMinRecordDuration(3 * 1000L)
                // 录制的分辨率（整型）
                .setRecordResolution(1920 * 1080)
                // 质量
                .setPictureQuality(80)
                .build();
    }

    /**
     * Field initializers run when the object is constructed, so both values are set before
     * onCreate reads them even though they are declared below it.
     */
    private String authority = "com.app.redshirt.provider";
    private String albumPath = "SAlbum";


    @Event(value = {R.id.back_left, R.id.pick_up_submit, R.id.add_video, R.id.abnormal_img, R.id.close_video}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.add_video:
                // Video capture needs RECORD_AUDIO; without it, code 103 is requested and
                // onRequestPermissionsResult starts the capture on grant.
                if (PermissionUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    ai.with(context)
                            .setConfig(pickerConfig)
                            .take(this);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 103);
                }
                break;
            case R.id.close_video:
                // Clearing the URL means a later submit sends an empty packVideo, even if an
                // upload finished earlier.
                packVideoUrl = "";
                videoLayout.setVisibility(View.GONE);
                addVideoView.setVisibility(View.VISIBLE);
                break;
            case R.id.pick_up_submit:
                // Disabled at once to block double submits; submitPickUp re-enables it on every
                // path except success, which finishes the screen.
                submitView.setEnabled(false);
                submitPickUp();
                break;
            case R.id.abnormal_img:
                if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    uploadImagePopup = new UploadImagePOP(activity, new PhotoSourceListener(R.id.abnormal_img));
                    uploadImagePopup.showAtLocation(rootView.findViewById(R.id.pick_up_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 95);
                }

                break;
        }
    }

    /**
     * Uploads one file and routes the returned URL by requestCode: 1008 to packVideoUrl, 1009 or
     * 1010 to abnormalSignImgUrl, anything else to a new ImageModel keyed by filePath. An empty
     * path returns before any request.
     */
    public void uploadImage(final String filePath, final int requestCode) {

        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        RequestParams params = new RequestParams();
        // Code 1008 is the video and is sent as the raw file; every other code sends the image
        // after PicConvertUtil.Scal processes it.
        if (requestCode == 1008) {
            File file = new File(filePath);
            params.addBodyParameter("file", file);
        } else {
            params.addBodyParameter("file", PicConvertUtil.Scal(filePath, context));
        }
        params.addBodyParameter("imgType", ShortCodes.code3);

        HBXHttpClient.post(ApiUrls.uploadImgUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String jsonData) {
                super.onSuccess(jsonData);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData = JSON.parseObject(jsonData, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    if (requestCode == 1008) {
                        packVideoUrl = responseData.getData();
                    } else if (requestCode == 1009 || requestCode == 1010) {
                        abnormalSignImgUrl = responseData.getData();
                    } else {
                        ImageModel imageModel = new ImageModel(filePath, responseData.getData(), imageItems.size());
                        imageModels.add(imageModel);
                    }
                } else if ("-1".equals(responseData.getCode())) {
                    // A code of "-1" opens LoginActivity and stores nothing from the response.
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, "网络出错");
                // For grid photos (codes 1 and 2), a failed upload takes the photo off the grid by
                // passing removeImages every other non-add path, so no image is left on screen
                // without an uploaded URL.
                if (requestCode == 1 || requestCode == 2) {
                    List<String> remaining = new ArrayList<>();
                    for (ImageItem item : imageItems) {
                        if (!"add".equals(item.name) && !item.path.equals(filePath)) {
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
     * 提交提货信息
     */
    public void submitPickUp() {

        // Each early return re-enables the submit button, which getEvent disabled before calling
        // here.
        if (!isNetworkConnected(this)) {
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        // The add placeholder, when present, is not a photo.
        if (imageItems.size() - (imageItems.contains(addPlaceholderItem) ? 1 : 0) < 2) {
            // Example: a grid of [photo, add] counts 2 - 1 = 1 photo and is rejected; [photo,
            // photo, add] counts 2 and passes.
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传两张提货照片");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", orderId);

        // With packSwitch on, the three flags come from the switches, and ordSignAbnormal is
        // forced to "0" unless pickupSwitch is also on.
        if (packSwitch.isChecked()) {
            params.addBodyParameter("pgPack", "1");
            params.addBodyParameter("ordGoodsAbnormal", goodsAbnormalSwitch.isChecked() ? "1" : "0");
            params.addBodyParameter("pgIspick", pickupSwitch.isChecked() ? "1" : "0");
            if(pickupSwitch.isChecked()) {
                params.addBodyParameter("ordSignAbnormal", signAbnormalSwitch.isChecked() ? "1" : "0");
            } else {
                params.addBodyParameter("ordSignAbnormal", "0");
            }
        } else {
            // Without the pack check the request still sends every flag, with pgIspick fixed at
            // "1" and the others at "0".
            params.addBodyParameter("pgPack", "0");
            params.addBodyParameter("ordSignAbnormal", "0");
            params.addBodyParameter("pgIspick", "1");
            params.addBodyParameter("ordGoodsAbnormal", "0");
        }


        // Builds pickupImgs in grid order: for each item, the first ImageModel whose oldUri equals
        // its path adds its newUri. Items with no match, such as the add tile or a photo whose
        // upload has not finished, add nothing.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < imageItems.size(); i++) {
            String oldUri = imageItems.get(i).path;
            for (ImageModel imageModel : imageModels) {
                if (oldUri.equals(imageModel.getOldUri())) {
                    // A comma is written before each match except at grid index 0.
                    if (i != 0) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(imageModel.getNewUri());
                    break;
                }
            }
        }

        params.addBodyParameter("pickupImgs", stringBuffer.toString());
        params.addBodyParameter("from", "1");
        params.addBodyParameter("token", token);
        // Both URLs are sent whether or not the video or the abnormal photo was uploaded.
        params.addBodyParameter("packVideo", packVideoUrl);
        params.addBodyParameter("abnormalRemark", remarkInput.getText().toString());
        params.addBodyParameter("abnormalPickSignImg", abnormalSignImgUrl);

        HBXHttpClient.post(ApiUrls.orderPickupUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                //点击提交时需要转圈的方法
                progressDialog.show();
            }

            @Override
            public void onSuccess(String jsonData) {
                super.onSuccess(jsonData);
                // Code "1" shows a toast and closes the screen; "-1" and other codes re-enable
                // submit and either open LoginActivity or show the server message.
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData = JSON.parseObject(jsonData, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "保存成功");
                    finish();
                } else if ("-1".equals(responseData.getCode())) {
                    submitView.setEnabled(true);
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    submitView.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only re-enables submit and hides the progress dialog; no
                // message is shown here.
                super.onError(ex, isOnCallback);
                submitView.setEnabled(true);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored; nothing changes unless resultCode is
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            // Multi-select result: the chosen images are appended after the add tile, the tile is
            // removed and re-appended at the end only while fewer than 5 items remain, and the
            // batch is then uploaded.
            if (requestCode == 1433) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                imageItems.addAll(images);
                removeImageAdd();
                if (imageItems.size() < 5) {
                    imageItems.add(addPlaceholderItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
                uploadImages(images);
            } else if (requestCode == 1) {
                // Camera result for the grid: capturePhoto's current photo path is added like a
                // picked image and uploaded with code 1, which is how uploadImage's error path
                // knows to remove it from the grid.
                photoPath = capturePhoto.getmCurrentPhotoPath();
                ImageItem imageItem = new ImageItem(photoPath, "", 0);
                imageItems.add(imageItem);
                removeImageAdd();
                if (imageItems.size() < 5) {
                    imageItems.add(addPlaceholderItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
                uploadImage(photoPath, requestCode);
            } else if (requestCode == 2) {
                // Single gallery pick for the grid: the content Uri is resolved to a file path and
                // uploaded with code 2.
                Uri uri = data.getData();
                if (uri != null) {
                    photoPath = PicConvertUtil.getPath(activity, uri);
                    ImageItem imageItem = new ImageItem(photoPath, "", 0);
                    imageItems.add(imageItem);
                    removeImageAdd();
                    if (imageItems.size() < 5) {
                        imageItems.add(addPlaceholderItem);
                    }
                    imageAdapter.clear();
                    imageAdapter.addAll(imageItems);
                    imageAdapter.notifyDataSetChanged();
                    imagePickerView.refreshDrawableState();
                    uploadImage(photoPath, requestCode);
                }
            } else if (requestCode == 1002) {
                // The preview screen returns the paths the user kept; removeImages rebuilds the
                // grid from them.
                ArrayList<String> images = data.getStringArrayListExtra("images");
                removeImages(images);
            } else if (requestCode == 1008) {
                // A path delivered under the extra "text" is played in videoView and uploaded as
                // video code 1008; a blank path is ignored.
                String path = data.getStringExtra("text");
                if (!StringUtils.isBlank(path)) {
                    addVideoView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(path);
                    videoView.start();
                    uploadImage(path, requestCode);
                }
            } else if (requestCode == 1009) {
                // Camera and gallery results for the sign-abnormality photo, codes 1009 and 1010,
                // only upload the file and show it in abnormalImgView; they never touch the grid.
                photoPath = capturePhoto.getmCurrentPhotoPath();
                uploadImage(photoPath, requestCode);
                ImageLoader.getInstance().displayImage(String.format("file://%s", photoPath), abnormalImgView, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).build());
            } else if (requestCode == 1010) {
                Uri uri = data.getData();
                if (uri != null) {
                    photoPath = PicConvertUtil.getPath(activity, uri);
                    uploadImage(photoPath, requestCode);
                    ImageLoader.getInstance().displayImage(String.format("file://%s", photoPath), abnormalImgView, new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .considerExifParams(true).build());
                }
            }
        }
    }

    /**
     * Uploads a batch in one request by adding one "file" part per image, then pairs the
     * comma-split URLs in the response with the images by index. URLs beyond images.size() are
     * ignored; an empty or null list sends nothing.
     */
    public void uploadImages(final List<ImageItem> images) {
        if (images != null && images.size() > 0) {
            RequestParams params = new RequestParams();
            for (ImageItem imageItem : images) {
                params.addBodyParameter("file", PicConvertUtil.Scal(imageItem.path, context));
            }

            params.addBodyParameter("imgType", ShortCodes.code3);
            HBXHttpClient.post(ApiUrls.batchUploadImgUrl, params, new HBXHttpCommonCallback<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String jsonData) {
                    super.onSuccess(jsonData);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData responseData = JSON.parseObject(jsonData, ResponseData.class);
                    if ("1".equals(responseData.getCode())) {
                        // Example: two images and data "u1,u2" produce ImageModels (path0, u1) and
                        // (path1, u2).
                        String[] arr = responseData.getData().split(",");
                        for (int i = 0; i < arr.length; i++) {
                            if (i < images.size()) {
                                ImageModel imageModel = new ImageModel(images.get(i).path, arr[i], imageItems.size());
                                imageModels.add(imageModel);
                            }

                        }
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    OtherUtils.showShortToastInAnyThread(activity, R.string.network_error);
                    // On failure, the grid keeps only the non-add items outside this batch, so
                    // none of the batch's images stay shown without a URL.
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
    }

    /**
     * Handles the popup's camera and photo buttons. pickSource starts as 0 for the grid or
     * R.id.abnormal_img for the sign photo and is overwritten with the code that onActivityResult
     * tests (1, 2, 1009, 1010 or 1433).
     */
    class PhotoSourceListener implements View.OnClickListener {

        private int pickSource;

        PhotoSourceListener(int pickSource) {
            this.pickSource = pickSource;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_camera:
                    // The camera path stops with a toast when OtherUtils.getImageFileLocation
                    // returns null.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    // The sign-abnormality photo maps to 1009 from the camera and 1010 from the
                    // gallery; grid photos map to 1.
                    if (pickSource == R.id.abnormal_img) {
                        pickSource = 1009;
                        capturePhoto.dispatchTakePictureIntent(1, pickSource);
                        uploadImagePopup.dismiss();
                    } else {
                        pickSource = 1;
                        capturePhoto.dispatchTakePictureIntent(1, pickSource);
                        uploadImagePopup.dismiss();
                    }

                    break;
                case R.id.tv_photo:
                    if (pickSource == R.id.abnormal_img) {
                        pickSource = 1010;
                        capturePhoto.dispatchTakePictureIntent(2, pickSource);
                        uploadImagePopup.dismiss();
                    } else {
                        // For grid photos from the gallery, getVivoAndOppo chooses the single-pick
                        // flow (code 2) over the multi-select ImagesGridActivity (code 1433).
                        if (OtherUtils.getVivoAndOppo()) {
                            pickSource = 2;
                            capturePhoto.dispatchTakePictureIntent(2, pickSource);
                            uploadImagePopup.dismiss();
                        } else {
                            intent = new Intent();
                            pickSource = 1433;
                            AndroidImagePicker.getInstance().setSelectMode(1);
                            AndroidImagePicker.getInstance().setShouldShowCamera(false);
                            // The limit counts the add tile in imageItems, so it is raised by one.
                            // Example: 2 photos plus the tile gives 5 - 3 + 1 = 3, bringing the
                            // grid to 5 photos.
                            AndroidImagePicker.getInstance().setSelectLimit(5 - imageItems.size() + 1);
                            intent.setClass(context, ImagesGridActivity.class);
                            startActivityForResult(intent, pickSource);
                            uploadImagePopup.dismiss();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A CAMERA grant always reopens the popup with source 0, the grid photo source.
        if (requestCode == 95) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadImagePopup = new UploadImagePOP(activity, new PhotoSourceListener(0));
                uploadImagePopup.showAtLocation(rootView.findViewById(R.id.pick_up_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ai.with(context)
                        .setConfig(pickerConfig)
                        .take(this);
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权录音哦", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCameraTakeComplete(@NonNull s media) {
        // The content Uri drives playback and the plain path drives the upload, both only when the
        // Uri is non-null; the upload uses code 1008 so its URL goes to packVideoUrl.
        Uri uri = media.getContentUri();
        String originPath = media.getPath();
        if (uri != null) {
            addVideoView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.start();
            uploadImage(originPath, 1008);
        }
    }

    @Override
    public void onTakeFailed() {

    }


    /**
     * Keeps only grid items whose path appears in lists, then restores the add tile while fewer
     * than 5 remain. imageModels is left as is, since submitPickUp reads only paths still on the
     * grid.
     */
    public void removeImages(List<String> lists) {
        // Example: grid [a, b, add] with lists [a] rebuilds to [a, add]. With 5 photos and no
        // tile, a list of all 5 paths equals the grid size and nothing is rebuilt.
        if (lists.size() != imageItems.size()) {
            List<ImageItem> tempList = new ArrayList<>();
            for (ImageItem imageItem : imageItems) {
                if (lists.contains(imageItem.path)) {
                    tempList.add(imageItem);
                }
            }
            imageItems.clear();
            imageItems.addAll(tempList);
            removeImageAdd();
            if (imageItems.size() < 5) {
                imageItems.add(addPlaceholderItem);
            }
            imageAdapter.clear();
            imageAdapter.addAll(imageItems);
            imageAdapter.notifyDataSetChanged();
            imagePickerView.refreshDrawableState();
        }
    }

    /**
     * Removes entries named "add" by index; callers run it before deciding whether to re-append
     * the tile, so the tile ends up last.
     */
    public void removeImageAdd() {
        for (int i = 0; i < imageItems.size(); i++) {
            if ("add".equals(imageItems.get(i).name)) {
                imageItems.remove(i);
            }
        }
    }
}
