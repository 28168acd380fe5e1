/*
 * Runs the screen where a worker completes an order: it collects up to five finish photos in a
 * grid, a customer signature image, an optional short video, exception tags and switches, an
 * optional finish code, and the device position, then posts them. Each photo, signature or video
 * is uploaded as soon as it is picked, and the server URL it returns is kept. Grid photos go into
 * uploadedImages keyed by local path, and the signature and video URLs go into signImgUrl and
 * finishVideoUrl. Pickers are opened through PhotoSourceClickListener or the capture call, and
 * their results come back through onActivityResult or onCameraTakeComplete, which update the grid
 * and start the uploads. The location listener keeps latitude and longitude current in the
 * background. submitFinishOrder reads all of this shared state and posts it to one of two
 * endpoints, chosen by the selected tab.
 */
package com.app.redshirt.activity.order.finish;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.adapter.ImagePickerAdapter;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.constants.ShortCodes;
import com.app.redshirt.dispatch.ProductExceptionType;
import com.app.redshirt.dispatch.ServiceType;
import com.app.redshirt.model.common.ImageModel;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.utils.DateUtils;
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
 * The injected views are used straight after super.onCreate in onCreate, so they must already be
 * bound by then.
 */
@ContentView(R.layout.finish_order_layout)
public class FinishOrderActivity extends BaseActivity implements af {

    /**
     * Created in initLocation; onDestroy stops it, unregisters the listener, destroys it and sets
     * it back to null.
     */
    public AMapLocationClient locationClient;
    public AMapLocationListener locationListener;
    AMapLocationClientOption locationOption;
    /**
     * Compared with DateUtils.getDay() at the end of onCreate to decide whether to show the
     * schedule warning toast.
     */
    String endDate;
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.order_switch1)
    private Switch orderSwitch1;
    @ViewInject(R.id.ll_switch_group)
    private LinearLayout switchGroup;
    @ViewInject(R.id.tv_get_finish)
    private TextView getCodeButton;
    @ViewInject(R.id.et_finish_code)
    private EditText finishCodeInput;
    /**
     * After a camera capture, onActivityResult reads the saved file path from this object, for
     * request codes 1 and R.id.add_sign_img.
     */
    private CapturePhoto capturePhoto;
    /**
     * Replaced by a new popup each time a photo source is chosen; PhotoSourceClickListener
     * dismisses whichever one is current.
     */
    private UploadImagePOP uploadPopup;
    /**
     * Written only by the location listener and stays 0.0 until the first fix arrives;
     * submitFinishOrder sends it as "longitude,latitude" in the origins field.
     */
    private double latitude;
    private double longitude;
    /**
     * Holds the path of the last photo taken or picked, which is then passed to uploadImage.
     */
    private String currentPhotoPath;
    /**
     * Sent as orderId both when requesting the finish code and when submitting.
     */
    String recId;
    String ordNo;
    String tmallFlag;
    /**
     * The decor view is used only to find R.id.finish_order, which anchors the photo source popup.
     */
    View rootView;
    @ViewInject(R.id.finish_order_button)
    TextView finishOrderButton;
    /**
     * Mirrors imageItems. Every edit to imageItems is followed by a matching clear/addAll or add
     * on the adapter, so that grid positions index imageItems directly.
     */
    ImagePickerAdapter imageAdapter;
    @ViewInject(R.id.gridview)
    ImagePickerView imageGridView;
    @ViewInject(R.id.finish_code_layout)
    RelativeLayout finishCodeLayout;
    /**
     * Deposit amount returned by init; at 10000 or more the finish code is no longer needed.
     */
    String money;
    /**
     * Placeholder tile named "add". Tapping it opens the photo source popup instead of the
     * preview. It sits at most once, at the end of imageItems, and only while fewer than five
     * items are listed.
     */
    ImageItem addItem;
    @ViewInject(R.id.add_sign_img)
    SmartImageView signImage;
    @ViewInject(R.id.exception_layout)
    LinearLayout exceptionLayout;
    @ViewInject(R.id.tab_finish_1)
    TextView tabSign;
    @ViewInject(R.id.tab_finish_2)
    TextView tabFinish;
    /**
     * Server URL of the uploaded signature image. Submitting from tab 1 is refused while this is
     * empty.
     */
    String signImgUrl;
    /**
     * The grid model: picked photos in display order, plus the trailing placeholder.
     * submitFinishOrder joins the uploaded URLs in this order.
     */
    List<ImageItem> imageItems = new ArrayList<>();
    /**
     * Pairs each uploaded local path (old uri) with the URL the server returned (new uri). Entries
     * are never removed; submit looks up only the paths still in the grid.
     */
    List<ImageModel> uploadedImages = new ArrayList<>();
    /**
     * Scratch list for the preview screen, rebuilt on every tile click.
     */
    List<String> imagePaths = new ArrayList<>();
    boolean finishCodeRequired = true;
    /**
     * 0 selects the electronic signature tab and endpoint; 1 selects the paper signature and
     * finish tab, which also sends the exception fields.
     */
    int tabIndex = 0;
    @ViewInject(R.id.tag_1)
    TextView tag1;
    @ViewInject(R.id.tag_2)
    TextView tag2;
    @ViewInject(R.id.tag_3)
    TextView tag3;
    @ViewInject(R.id.tag_4)
    TextView tag4;
    /**
     * Selection flags for the four exception tags. They toggle on tap and are read only at submit
     * and after a successful submit.
     */
    boolean tag1Selected = false;
    boolean tag2Selected = false;
    boolean tag3Selected = false;
    boolean tag4Selected = false;
    @ViewInject(R.id.abnormal_remark)
    EditText abnormalRemark;
    @ViewInject(R.id.return_layout)
    LinearLayout returnLayout;
    @ViewInject(R.id.order_switch2)
    Switch orderSwitch2;
    @ViewInject(R.id.order_switch3)
    Switch orderSwitch3;
    @ViewInject(R.id.ll_switch_group1)
    LinearLayout switchGroup1;
    String orderType;
    @ViewInject(R.id.add_video_img)
    SmartImageView addVideoImage;
    @ViewInject(R.id.videoview)
    VideoView videoView;
    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;
    /**
     * URL of the uploaded video, sent as ordFinishVideo. close_video resets it to an empty string.
     */
    String finishVideoUrl;


    @ViewInject(R.id.abnormal_remark1)
    EditText returnRemarkEdit;
    /**
     * Reads the order extras, wires the switches and the photo grid, sizes the media tiles,
     * decides whether a finish code is needed, starts location, and builds the capture config.
     * Order matters: the grid placeholder must be added before any tile can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("签收完工");
        // The field intent starts out as the launch intent. PhotoSourceClickListener and the tab 0
        // success path later retarget this same object, so the launch extras travel with it.
        intent = getIntent();
        addItem = new ImageItem("add","add",0);
        ordNo = getIntent().getStringExtra("ordNo");
        recId = getIntent().getStringExtra("recId");
        tmallFlag = getIntent().getStringExtra("ordTmallflag");
        orderType = intent.getStringExtra("ordertype");
        endDate = intent.getStringExtra("ordEnddate");
        capturePhoto = new CapturePhoto(this);
        // This window's decor view is used only to look up the popup anchor
        // R.id.finish_order.
        rootView = getWindow().getDecorView();
        // Shows the exception tag group only while switch 1 is on. Submit also checks this switch
        // to send endabnormalflag "1" together with the tag labels and remark.
        orderSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchGroup.setVisibility(View.VISIBLE);
                } else {
                    switchGroup.setVisibility(View.GONE);
                }
            }
        });
        // Shows the second switch group while switch 2 is on. Submit adds the return label only
        // when orderSwitch2 is checked, and the not-picked-up label only when orderSwitch3 is
        // checked as well.
        orderSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchGroup1.setVisibility(View.VISIBLE);
                } else {
                    switchGroup1.setVisibility(View.GONE);
                }
            }
        });
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The adapter gets the screen width and the same column count of five that the grid uses,
        // so its tile size matches the grid.
        imageAdapter = new ImagePickerAdapter(context, width, 5);
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setColumnNumber(5);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first, so a previous preview list does not pile up on repeated clicks.
                imagePaths.clear();
                // position indexes imageItems directly, which relies on the adapter holding the
                // same items in the same order.
                if ("add".equals(imageItems.get(position).name)) {
                    // Without camera permission it asks with code 95 and returns.
                    // onRequestPermissionsResult only shows a toast on denial, so the user must
                    // tap the tile again.
                    if (!PermissionUtil.hasPermission(hostActivity, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.CAMERA}, 95);
                        return;
                    }
                    // A sourceId of 0 marks the grid flow, so results return as codes 1, 2 or 1433
                    // and not through the signature codes.
                    uploadPopup = new UploadImagePOP(hostActivity, new PhotoSourceClickListener(0));
                    uploadPopup.showAtLocation(rootView.findViewById(R.id.finish_order), Gravity
                            .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // The placeholder is always last, so leaving it out keeps the indexes of real
                    // photos equal to their grid positions, and the position passed to the preview
                    // stays valid.
                    for (ImageItem i : imageItems
                    ) {
                        if (!"add".equals(i.name))
                            imagePaths.add(i.path);
                    }
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) imagePaths);
                    intent.putExtra("position", position);
                    // The preview returns the paths the user kept under code 1002, and
                    // removeImages then drops the rest.
                    startActivityForResult(intent, 1002);
                }
            }
        });
        // Tile side is (screen width minus 52dp) / 5. For a 1080px screen at density 3, 52dp is
        // 156px, so (1080 - 156) / 5 = 184px. The video frame is 12dp (36px) larger, which gives
        // 220px.
        int px = Util.dp2px(context, 52);
        int itemWidth = (width - px) / 5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        params.rightMargin = 16;
        params.topMargin = 20;
        addVideoImage.setLayoutParams(params);
        signImage.setLayoutParams(params);
        videoLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth+Util.dp2px(context,12), itemWidth+Util.dp2px(context, 12)));
        // For tmallFlag "7" the finish code is hidden and not required, and the deposit query is
        // skipped. Otherwise init may still hide it, depending on the deposit amount.
        if ("7".equals(tmallFlag)) {
            finishCodeLayout.setVisibility(View.GONE);
            finishCodeRequired = false;
        } else {
            init();
        }
        // The return section is shown only for the SEND_NEW_BACK_OLD service type.
        if(ServiceType.SEND_NEW_BACK_OLD.getKey().equals(orderType)){
            returnLayout.setVisibility(View.VISIBLE);
        }else{
            returnLayout.setVisibility(View.GONE);
        }
        // For REPAIR and INSTALL, tags 2 and 3 are hidden. They cannot be tapped, so their flags
        // stay false and those labels are never sent.
        if(ServiceType.REPAIR.getKey().equals(orderType)||ServiceType.INSTALL.getKey().equals(orderType)){
            tag2.setVisibility(View.GONE);
            tag3.setVisibility(View.GONE);
        }
        // Seeds both the list and the adapter with the placeholder as the only tile.
        imageItems.add(addItem);
        imageAdapter.add(addItem);
        imageAdapter.notifyDataSetChanged();
        imageGridView.refreshDrawableState();
        //初始化定位
        initLocation();
        // authority and relativePath are declared further down, but field initializers run at
        // construction, so both are already set here.
        mediaConfig = ah.Builder()
                .setAuthority(authority)//设置文件provider
                .setRelativePath(relativePath)//设置文件保存沙盒路径
                .setPreviewAspect(995)//设置图片预览区域尺寸
                .setFullScreen(true) //设置是否全屏
                .setVideoRecord(true)//设置摄像机模式为视频录制
                .setJustVideoRecord(true) //设置能否切换视频录制模式(true.不能切换另一种模式 false.可以切换另一种模式，默认)
                .setMaxRecordDuration(15 * 1000L)//设置录制的视频最大时长
                .setMinRecordDuration(3 * 1000L)//设置最小录制的视频最小时长
                .setRecordResolution(1920 * 1080)//设置录制视频的分辨率
                .setPictureQuality(80)//设置拍摄的图片压缩质量(0-100)
                .build();
        // Only warns, with a centred long toast, when today differs from the scheduled end date.
        // Finishing is not blocked.
        if(!DateUtils.getDay().equals(endDate)){
            Toast toast = Toast.makeText(this, "请按预约时间完工", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化定位
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Each callback overwrites both coordinates; submit reads whatever was stored
                // last.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        };
        //初始化AMapLocationClient
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // The client is restarted inside the null check; afterwards the option is set again and
        // the listener attached.
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        }
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    @Override
    protected void onDestroy() {
        // The guard plus the null assignment make this teardown run at most once.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * xUtils routes clicks on all of the listed ids to this method, which dispatches on the view
     * id.
     */
    @Event({R.id.back_left, R.id.tv_get_finish, R.id.tab_finish_1, R.id.tab_finish_2, R.id.tag_1,
            R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.finish_order_button, R.id.add_sign_img, R.id.add_video_img,R.id.videoview,R.id.close_video})
    private void getEvent(View v) {
        switch (v.getId()){
            case R.id.back_left:
                finish();
                break;
            // Tab 0 hides the exception section and the signature tile. Submit then posts to the
            // electronic signature URL without the signature or exception parameters.
            case R.id.tab_finish_1:
                tabIndex = 0;
                exceptionLayout.setVisibility(View.GONE);
                signImage.setVisibility(View.GONE);
                tabSign.setBackgroundResource(R.drawable.shape_bottom_border_red);
                tabFinish.setBackgroundResource(R.color.transparent);
                tabSign.setTextColor(Color.parseColor("#F83737"));
                tabFinish.setTextColor(Color.parseColor("#333333"));
                finishOrderButton.setText("客户签字");
                break;
            // Tab 1 shows them, and submit requires signImgUrl and adds the exception and location
            // parameters.
            case R.id.tab_finish_2:
                tabIndex = 1;
                exceptionLayout.setVisibility(View.VISIBLE);
                signImage.setVisibility(View.VISIBLE);
                tabSign.setBackgroundResource(R.color.transparent);
                tabFinish.setBackgroundResource(R.drawable.shape_bottom_border_red);
                tabSign.setTextColor(Color.parseColor("#333333"));
                tabFinish.setTextColor(Color.parseColor("#F83737"));
                finishOrderButton.setText("完工");
                break;
            case R.id.tv_get_finish:
                getCode();
                break;
            // Each tag flips its flag and its red or grey style. tag3Selected is also checked
            // after a successful tab 1 submit, whether or not switch 1 is on.
            case R.id.tag_1:
                if(tag1Selected){
                    tag1.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag1.setTextColor(Color.parseColor("#888888"));
                }else{
                    tag1.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag1.setTextColor(Color.parseColor("#ff0000"));
                }
                tag1Selected = !tag1Selected;
                break;
            case R.id.tag_2:
                if(tag2Selected){
                    tag2.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag2.setTextColor(Color.parseColor("#888888"));
                }else{
                    tag2.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag2.setTextColor(Color.parseColor("#ff0000"));
                }
                tag2Selected = !tag2Selected;
                break;
            case R.id.tag_3:
                if(tag3Selected){
                    tag3.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag3.setTextColor(Color.parseColor("#888888"));
                }else{
                    tag3.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag3.setTextColor(Color.parseColor("#ff0000"));
                }
                tag3Selected = !tag3Selected;
                break;
            case R.id.tag_4:
                if(tag4Selected){
                    tag4.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag4.setTextColor(Color.parseColor("#888888"));
                }else{
                    tag4.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag4.setTextColor(Color.parseColor("#ff0000"));
                }
                tag4Selected = !tag4Selected;
                break;
            // Disabled before submitting to block double taps. The validation returns and the
            // error and failure branches of submitFinishOrder turn it back on.
            case R.id.finish_order_button:
                finishOrderButton.setEnabled(false);
                submitFinishOrder();
                break;
            // Uses sourceId R.id.add_sign_img, so the camera result returns under that id and the
            // gallery result under 1005. Both route the uploaded URL to signImgUrl.
            case R.id.add_sign_img:
                if (!PermissionUtil.hasPermission(hostActivity, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.CAMERA}, 95);
                    return;
                }
                uploadPopup = new UploadImagePOP(hostActivity, new PhotoSourceClickListener(R.id.add_sign_img));
                uploadPopup.showAtLocation(rootView.findViewById(R.id.finish_order), Gravity
                        .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // Tapping the video starts a new capture with the same mediaConfig. Unlike
            // add_video_img, it does not check RECORD_AUDIO first.
            case R.id.videoview:
                ai.with(context)
                        .setConfig(mediaConfig)
                        .take(FinishOrderActivity.this);
                break;
            case R.id.add_video_img:
                // Without RECORD_AUDIO it asks with code 103. onRequestPermissionsResult starts
                // the capture if the permission is granted.
                if (!PermissionUtil.hasPermission(hostActivity, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.RECORD_AUDIO}, 103);
                    return;
                }
                ai.with(context)
                        .setConfig(mediaConfig)
                        .take(FinishOrderActivity.this);
                break;
            // Clearing the URL makes submit send an empty ordFinishVideo; the add tile comes back
            // in place of the player.
            case R.id.close_video:
                finishVideoUrl = "";
                videoLayout.setVisibility(View.GONE);
                addVideoImage.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * A non-blank path swaps the add tile for the player, plays the content Uri, and uploads the
     * file under code 1008. That code sends the file unscaled and stores the result in
     * finishVideoUrl.
     */
    @Override
    public void onCameraTakeComplete(@NonNull s result) {
        Uri uri = result.getContentUri();
        String path = result.getPath();
        if(!StringUtils.isBlank(path)){
            addVideoImage.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.start();
            uploadImage(path,1008);
        }
    }

    /**
     * A failed capture changes nothing: the add tile stays and no upload starts.
     */
    @Override
    public void onTakeFailed() {

    }

    /**
     * Posts the token to the deposit endpoint. This call treats code "0" as success, where the
     * other calls use "1". A money value of "12000.5" parses to 12000.5, which is at least 10000,
     * so the finish code is hidden and not required. "9999" leaves it required.
     */
    public void init() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.serveEarnestMoneyUrl, requestParams, new HBXHttpCommonCallback<String>() {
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
                    JSONObject response = JSON.parseObject(result);
                    // String.valueOf lets a numeric or a string code both compare against "0".
                    if (String.valueOf(response.get("code")).equals("0")) {
                        money = response.getString("money");
                        if (Float.parseFloat(money) >= 10000) {
                            finishCodeLayout.setVisibility(View.GONE);
                            finishCodeRequired = false;
                        }
                    } else {
                        Toast.makeText(hostActivity, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(hostActivity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(hostActivity, R.string.network_error, Toast.LENGTH_LONG).show();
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
     * Requests that a finish code be sent for recId. The URL is given both to RequestParams and to
     * post.
     */
    public void getCode() {
        RequestParams params = new RequestParams(ApiUrls.sendOrderCheckCodeUrl);
        params.setConnectTimeout(30000);
        params.addBodyParameter("orderId", recId);
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.sendOrderCheckCodeUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                // Skips the dialog while the activity is finishing, so it is not shown on a
                // closing window.
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(loadingDialog);
                    HBXHttpResponseWithObject responseData = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // On success a Timer runs on the button for 3 * 60 * 1000 = 180000 ms, ticking
                    // every 1000 ms, which is 180 ticks.
                    if ("1".equals(responseData.getCode())) {
                        OtherUtils.showShortToastInAnyThread(hostActivity, "完工码已发送");
                        new Timer(getCodeButton, 3 * 60 * 1000, 1000).start();
                    } else if ("-1".equals(responseData.getCode())) {
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(hostActivity, responseData.getMsg());
                        getCodeButton.setEnabled(true);
                    }

                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(loadingDialog);
                    getCodeButton.setEnabled(true);
                    Toast.makeText(hostActivity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(loadingDialog);
                OtherUtils.showShortToastInAnyThread(hostActivity, R.string.network_out);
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
     * requestCode selects both the file form and where the result goes. 1008 sends the raw file,
     * and any other code sends a scaled copy from PicConvertUtil.Scal. An empty path returns
     * without posting or changing the grid.
     */
    public void uploadImage(String imagePath, int requestCode) {
        if (StringUtils.isEmpty(imagePath)) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        if(requestCode == 1008){
            requestParams.addBodyParameter("file", new File(imagePath));
        }else{
            requestParams.addBodyParameter("file", PicConvertUtil.Scal(imagePath,context));
        }
        requestParams.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.uploadImgUrl, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    // Signature uploads (R.id.add_sign_img and 1005) set signImgUrl, and video
                    // uploads (1008) set finishVideoUrl. Codes 1 and 2 add a path-to-URL pair that
                    // submit later looks up by grid path.
                    if (requestCode == R.id.add_sign_img||requestCode == 1005) {
                        signImgUrl = responseData.getData();
                    } else if(requestCode == 1008){
                        finishVideoUrl = responseData.getData();
                    }else{
                        ImageModel imageModel = new ImageModel(imagePath,responseData.getData(),imageItems.size());
                        uploadedImages.add(imageModel);
                    }
                } else if ("-1".equals(responseData.getCode())) {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(hostActivity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(hostActivity, R.string.network_error, Toast.LENGTH_LONG).show();
                // Only a failed grid upload removes its tile. For a grid of [a, b, add] where b
                // fails, remaining is [a], and removeImages rebuilds the grid as [a, add].
                if (requestCode != R.id.add_sign_img && requestCode != 1005 && requestCode != 1008) {
                    List<String> remaining = new ArrayList<>();
                    for (ImageItem item : imageItems) {
                        if (!"add".equals(item.name) && !item.path.equals(imagePath)) {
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
     * Checks run in order: network, finish code (when required), photo count, then, on tab 1, the
     * signature. Each failed check re-enables the button and shows a toast.
     */
    public void submitFinishOrder() {
        if(!isNetworkConnected(this)){
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(FinishOrderActivity.this, "请检查网络");
            return ;
        }
        String wkCheckCode = finishCodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(wkCheckCode) && finishCodeRequired) {
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(FinishOrderActivity.this, "请输入完工码");
            return;
        }
        // The count includes the placeholder. Two photos give [p1, p2, add], size 3, which passes;
        // one photo gives [p1, add], size 2, which is refused. A full grid of five has no
        // placeholder and size 5.
        if(imageItems.size() < 3) {
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(FinishOrderActivity.this, "请最少上传两张完工图");
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("orderId", recId);
        String url = "";
        StringBuffer abnormalLabelBuffer = new StringBuffer();
        // Tab 0 posts only orderId and the shared fields below. Tab 1 also sends the signature,
        // the exception flag and remark, origins, labels and returnRemark.
        if(tabIndex == 0){
            url  =  ApiUrls.sendElectronicsSignUrl;
        }else {
            url  =  ApiUrls.orderCustomerFinishUrl;
            if (StringUtils.isEmpty(signImgUrl)) {
                finishOrderButton.setEnabled(true);
                OtherUtils.showShortToastInAnyThread(FinishOrderActivity.this, "请上传纸质签收单");
                return;
            }
            requestParams.addBodyParameter("signImg",signImgUrl);
            // Tag labels are read only while switch 1 is on. Each one adds its value plus a comma,
            // so tags 1 and 3 give "PRODUCT_ABNORMAL,REJECTION_SITE,", with ABNORMAL_RETURN
            // appended right after when switch 2 is on.
            if(orderSwitch1.isChecked()){
                requestParams.addBodyParameter("endabnormalflag", "1");
                if(tag1Selected){
                    abnormalLabelBuffer.append(ProductExceptionType.PRODUCT_ABNORMAL).append(",");
                }
                if(tag2Selected){
                    abnormalLabelBuffer.append(ProductExceptionType.SEND_ONLY_NO_LOAD).append(",");
                }
                if(tag3Selected){
                    abnormalLabelBuffer.append(ProductExceptionType.REJECTION_SITE).append(",");
                }
                if(tag4Selected){
                    abnormalLabelBuffer.append(ProductExceptionType.ABNORMAL_POSITIONING).append(",");
                }
                requestParams.addBodyParameter("remark", abnormalRemark.getText().toString());
            }else{
                requestParams.addBodyParameter("endabnormalflag", "0");
                requestParams.addBodyParameter("remark", "");
            }
            StringBuffer sb = new StringBuffer();
            // For longitude 120.1 and latitude 30.2 this gives "120.1,30.2". Before any fix it is
            // "0.0,0.0".
            sb.append(longitude).append(",").append(latitude);
            requestParams.addBodyParameter("origins", sb.toString());
            if(orderSwitch2.isChecked()){
                abnormalLabelBuffer.append(ProductExceptionType.ABNORMAL_RETURN);
                if(orderSwitch3.isChecked()){
                    abnormalLabelBuffer.append(",");
                    abnormalLabelBuffer.append(ProductExceptionType.NOT_PICK_UP);
                }
            }
            requestParams.addBodyParameter("abnormalLabel", abnormalLabelBuffer.toString());
            requestParams.addBodyParameter("returnRemark", returnRemarkEdit.getText().toString());

        }


        String imagesStr = "";
        StringBuffer sb1 = new StringBuffer();
        // Walks the grid in display order and uses the first stored URL whose local path matches
        // each tile. Tiles with no match, such as the placeholder or an upload that has not
        // returned, add nothing.
        for (int i = 0;i<imageItems.size();i++){
            String path = imageItems.get(i).path;
            for (ImageModel imageModel:uploadedImages) {
                if(path.equals(imageModel.getOldUri())){
                    if(i!=0){
                        sb1.append(",");
                    }
                    sb1.append(imageModel.getNewUri());
                    break;
                }
            }

        }
        imagesStr = sb1.toString();
        requestParams.addBodyParameter("finishImgs", imagesStr);
        requestParams.addBodyParameter("ordwkCheck", wkCheckCode);
        requestParams.addBodyParameter("from", "1");
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("ordFinishVideo", finishVideoUrl);
        HBXHttpClient.post(url, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    // On tab 1, a selected rejection tag shows a notice dialog that closes the
                    // screen on confirm; otherwise a toast shows and the screen closes.
                    if(tabIndex == 1){
                        if (tag3Selected){
                            Dialog tipDialog = CustomProgressDialog.getTipsDialog(context, "温馨提示", "现场拒收的订单，默认返回提货物流。如提货物流拒收，请即时联系下单方确认，避免给您造成经济损失。");
                            tipDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                    finish();
                                }
                            });
                            tipDialog.show();
                        }else{
                            OtherUtils.showShortToastInAnyThread(hostActivity, "完工成功");
                            finish();
                        }
                    }else{
                        StringBuffer sb = new StringBuffer();
                        sb.append(longitude).append(",").append(latitude);
                        StringBuffer abnormalLabelBuffer = new StringBuffer();
                        if(orderSwitch2.isChecked()){
                            abnormalLabelBuffer.append(ProductExceptionType.ABNORMAL_RETURN);
                            if(orderSwitch3.isChecked()){
                                abnormalLabelBuffer.append(",");
                                abnormalLabelBuffer.append(ProductExceptionType.NOT_PICK_UP);
                            }
                        }
                        intent.putExtra("abnormalLabel", abnormalLabelBuffer.toString());
                        intent.putExtra("returnRemark", returnRemarkEdit.getText().toString());
                        intent.putExtra("origins", sb.toString());
                        intent.setClass(context, SignStartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if ("-1".equals(responseData.getCode())) {
                    finishOrderButton.setEnabled(true);
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    finishOrderButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(hostActivity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport error the button is re-enabled and the dialog dismissed; no
                // message is shown here.
                finishOrderButton.setEnabled(true);
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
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
     * Read by the capture config builder in onCreate.
     */
    private String authority = "com.app.redshirt.provider";
    private String relativePath = "SAlbum";
    ah mediaConfig;
    /**
     * Acts only on RESULT_OK. Codes 1433, 1 and 2 add grid photos, 1002 applies preview deletions,
     * R.id.add_sign_img and 1005 set the signature, and 1008 sets the video from the "text" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if (requestCode == 1433) {
                // The selection is read from the picker singleton. The placeholder comes off, the
                // picks are appended, the placeholder returns if the total is under five, the
                // adapter is rebuilt, and only the new picks are uploaded in one batch.
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                removeImageAdd();
                imageItems.addAll(images);
                if(imageItems.size()<5){
                    imageItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                imageAdapter.notifyDataSetChanged();
                imageGridView.refreshDrawableState();
                uploadImages(images);
            } else if (requestCode == 1) {
                // The photo was written to the file capturePhoto prepared; its path becomes the
                // new tile and is uploaded under code 1.
                currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                ImageItem imageItem = new ImageItem(currentPhotoPath, "",0);
                removeImageAdd();
                imageItems.add(imageItem);
                if(imageItems.size()<5){
                    imageItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                uploadImage(currentPhotoPath, requestCode);
                imageAdapter.notifyDataSetChanged();
                imageGridView.refreshDrawableState();
            } else if (requestCode == 2) {
                // A null Uri leaves the grid untouched.
                Uri uri = data.getData();//获得图片的uri
                if (uri != null) {
                    currentPhotoPath = PicConvertUtil.getPath(hostActivity, uri);
                    ImageItem imageItem = new ImageItem(currentPhotoPath, "",0);
                    removeImageAdd();
                    imageItems.add(imageItem);
                    if(imageItems.size()<5){
                        imageItems.add(addItem);
                    }
                    imageAdapter.clear();
                    imageAdapter.addAll(imageItems);
                    uploadImage(currentPhotoPath, requestCode);
                    imageAdapter.notifyDataSetChanged();
                    imageGridView.refreshDrawableState();
                }
            } else if (requestCode == 1002) {
                // The list holds the paths the user kept in the preview.
                List<String> pathList = data.getStringArrayListExtra("images");
                removeImages(pathList);
            }  else if (requestCode == R.id.add_sign_img) {
                currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                uploadImage(currentPhotoPath, requestCode);
                ImageLoader.getInstance().displayImage(String.format("file://%s", currentPhotoPath), signImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .build());
            } else if (requestCode == 1005) {
                Uri uri = data.getData();//获得图片的uri
                if (uri != null) {
                    currentPhotoPath = PicConvertUtil.getPath(hostActivity, uri);
                    uploadImage(currentPhotoPath, requestCode);
                    ImageLoader.getInstance().displayImage(String.format("file://%s", currentPhotoPath), signImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .build());
                }
            }else if (requestCode == 1008) {
                // This path arrives in the "text" extra. It plays in the VideoView and is uploaded
                // under code 1008, just as in onCameraTakeComplete.
                String path = data.getStringExtra("text");
                if(!StringUtils.isBlank(path)){
                    addVideoImage.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(path);
                    videoView.start();
                    uploadImage(path,requestCode);
                }
            }
        }
    }

    /**
     * The placeholder appears at most once and sits last, so one pass removes it before new items
     * are appended.
     */
    public void removeImageAdd(){
        for(int i = 0; i < imageItems.size();i++){
            if("add".equals(imageItems.get(i).name)){
                imageItems.remove(i);
            }
        }
    }

    /**
     * Keeps only the tiles whose path is in pathList, then re-adds the placeholder if fewer than
     * five remain. pathList never holds the placeholder path, so with [a, b, add] and pathList [a,
     * b] the sizes 2 and 3 differ and the grid is rebuilt unchanged. Five kept photos match in
     * size and skip the rebuild.
     */
    public void removeImages(List<String> pathList){
        if(pathList.size()!=imageItems.size()){
            List<ImageItem> imageItems2 = new ArrayList<>();
            for (ImageItem imageItem : imageItems) {
                if(pathList.contains(imageItem.path)){
                    imageItems2.add(imageItem);
                }
            }
            imageAdapter.clear();
            imageItems.clear();
            imageItems.addAll(imageItems2);
            imageAdapter.addAll(imageItems);
            if(imageItems.size()<5){
                imageItems.add(addItem);
                imageAdapter.add(addItem);
            }
            imageAdapter.notifyDataSetChanged();
            imageGridView.refreshDrawableState();
        }
    }

    /**
     * The parameter shadows the field, so here imageItems means the newly picked batch, and the
     * grid is reached through FinishOrderActivity.this. Every image becomes a scaled "file" part
     * of one request.
     */
    public void uploadImages(List<ImageItem> imageItems){
        if(imageItems==null || imageItems.size()<=0){
            return ;
        }
        RequestParams requestParams = new RequestParams();
        for (ImageItem imageItem:imageItems) {
            requestParams.addBodyParameter("file", PicConvertUtil.Scal(imageItem.path,context));
        }
        requestParams.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.batchUploadImgUrl, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    // The returned URLs are matched to the batch by index, and extras are ignored.
                    // Three images with "u1,u2,u3" give three pairs; a shorter list leaves the
                    // later images without a URL.
                    String[] uriList = responseData.getData().split(",");
                    for(int i = 0; i <uriList.length;i++){
                        if(i>=imageItems.size()){
                            break;
                        }
                        ImageItem imageItem2 = imageItems.get(i);
                        ImageModel imageModel = new ImageModel(imageItem2.path,uriList[i],FinishOrderActivity.this.imageItems.size());
                        uploadedImages.add(imageModel);
                    }
                }  else {
                    OtherUtils.showShortToastInAnyThread(hostActivity, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                Toast.makeText(hostActivity, R.string.network_error, Toast.LENGTH_LONG).show();
                // The batch holds the same objects that were appended to the grid, so contains
                // picks them out. The whole batch is dropped and earlier photos stay.
                List<String> remaining = new ArrayList<>();
                for (ImageItem item : FinishOrderActivity.this.imageItems) {
                    if (!"add".equals(item.name) && !imageItems.contains(item)) {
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
     * Code 95, the camera request, only warns on denial; 103 starts the video capture on grant and
     * warns otherwise. All other codes go to super.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
        if (requestCode == 95) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(hostActivity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT);
                toast.show();
            }
        }else if(requestCode == 103){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ai.with(context)
                        .setConfig(mediaConfig)
                        .take(FinishOrderActivity.this);
            } else {
                Toast toast = Toast.makeText(hostActivity, "你拒绝了权限，该功能不可用,可在应用设置里授权录音哦", Toast.LENGTH_SHORT);
                toast.show();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * sourceId is 0 for grid photos and R.id.add_sign_img for the signature. Together with the
     * choice made in the popup, it decides the request code that onActivityResult receives.
     */
    class PhotoSourceClickListener implements View.OnClickListener {

        public PhotoSourceClickListener(int sourceId) {
            this.sourceId = sourceId;
        }

        private int sourceId;
        private int takePhotoRequestCode;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    // With no image storage location it shows a toast and leaves the popup open.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(hostActivity, "未检测到内存卡,无法拍照");
                        break;
                    }
                    // A signature camera shot returns under R.id.add_sign_img; a grid camera shot
                    // returns under 1.
                    if (sourceId == R.id.add_sign_img) {
                        takePhotoRequestCode = sourceId;
                    } else {
                        takePhotoRequestCode = 1;
                    }
                    capturePhoto.dispatchTakePictureIntent(1, takePhotoRequestCode);
                    uploadPopup.dismiss();
                    break;
                case R.id.tv_photo:
                    // The single-image gallery path, code 1005 for the signature or 2 for the
                    // grid, is used for signatures or when getVivoAndOppo is true. Otherwise the
                    // multi-select picker opens under 1433.
                    if (OtherUtils.getVivoAndOppo() || sourceId == R.id.add_sign_img) {
                        if (sourceId == R.id.add_sign_img) {
                            takePhotoRequestCode = 1005;
                        } else {
                            takePhotoRequestCode = 2;
                        }
                        capturePhoto.dispatchTakePictureIntent(2, takePhotoRequestCode);
                        uploadPopup.dismiss();
                        break;
                    }
                    takePhotoRequestCode = 1433;
                    AndroidImagePicker.getInstance().setSelectMode(1);
                    AndroidImagePicker.getInstance().setShouldShowCamera(false);
                    // imageItems still includes the placeholder here, so the limit is 5 - size +
                    // 1. For [p1, p2, add] that is 3, which takes the grid to exactly five photos.
                    AndroidImagePicker.getInstance().setSelectLimit(5-imageItems.size()+1);
                    // Retargets the shared intent field, so the launch extras are passed to the
                    // picker as well.
                    intent.setClass(context, ImagesGridActivity.class);
                    startActivityForResult(intent, takePhotoRequestCode);
                    uploadPopup.dismiss();
                    break;
            }

        }
    }
}
