/*
 * Lets the user appeal a complaint by writing a reason and attaching up to five images. Each image
 * is uploaded as soon as it is chosen, and submitAppeal then posts the reason with the server
 * addresses of those uploads. selectedImages mirrors the grid and ends with the shared addItem
 * placeholder while it holds fewer than five entries. Each change made in onActivityResult and
 * removeImages rebuilds the adapter from that list. Gallery picks go up in one batch through
 * uploadImages, while camera shots and code-2 results go through uploadImage. Each successful
 * upload records an ImageModel pairing the local path with the returned address in uploadedImages.
 */
package com.app.redshirt.activity.order.complaint;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.adapter.ImagePickerAdapter;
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
 * 申诉
 */

@ContentView(R.layout.appeal_layout)
public class AppealActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.appeal_content)
    EditText contentInput;
    @ViewInject(R.id.submit_appeal)
    TextView submitButton;
    @ViewInject(R.id.gridview)
    ImagePickerView imagePicker;

    View rootView;
    /**
     * Complaint id from the "ecId" extra, posted back under the same name.
     */
    String appealId;
    /**
     * Placeholder tile named "add". The click handler and removeImageAdd recognise it by that
     * name, and it is not passed to either upload method.
     */
    ImageItem addItem;
    /**
     * Scratch list, rebuilt on each tile click, that hands only the real image paths to the
     * preview screen.
     */
    List<String> selectedPaths = new ArrayList<>();
    /**
     * Tile order matters: submitAppeal joins the uploaded addresses in this order.
     */
    List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Entries are only ever added. A removed tile keeps its entry, and submitAppeal includes only
     * addresses whose local path is still shown.
     */
    List<ImageModel> uploadedImages = new ArrayList<>();

    private UploadImagePOP uploadPopup;
    private CapturePhoto capturePhoto;//拍照
    /**
     * Local path of the latest camera shot or content-URI pick.
     */
    private String selectedPath;
    ImagePickerAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appealId = getIntent().getStringExtra("ecId");
        this.capturePhoto = new CapturePhoto(this);
        // This window's decor view is used only to look up the popup anchor.
        this.rootView = getWindow().getDecorView();

        titleView.setText("投诉申诉");

        initView();


        // Both path and name are "add". The name drives click detection, and the path is what
        // submitAppeal compares, where it matches no upload.
        addItem = new ImageItem("add", "add", 0);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        imageAdapter = new ImagePickerAdapter(context, width, 5);
        imagePicker.setAdapter(imageAdapter);
        imagePicker.setColumnNumber(5);

        imagePicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPaths.clear();
                if ("add".equals(selectedImages.get(i).name)) {
                    checkPermission(0);
                } else {
                    for (ImageItem imageItem : selectedImages) {
                        if (!"add".equals(imageItem.name)) {
                            selectedPaths.add(imageItem.path);
                        }
                    }
                    Intent mintent = new Intent(context, PreviewDelActivity.class);
                    mintent.putExtra("images", (Serializable) selectedPaths);
                    mintent.putExtra("position", i);
                    // Request 1002 returns the surviving paths, which onActivityResult hands to
                    // removeImages.
                    startActivityForResult(mintent, 1002);
                }

            }
        });

        // The grid starts with only the placeholder, so the first tap opens the source chooser.
        selectedImages.add(addItem);
        imageAdapter.add(addItem);
        imageAdapter.notifyDataSetChanged();
        imagePicker.refreshDrawableState();
    }

    /**
     * The chooser popup is anchored at the bottom of the appeal view and is shown only while
     * camera permission is held. The passed code reaches PickSourceListener, but each option
     * overwrites it with its own.
     */
    public void checkPermission(int requestCode) {
        if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
            uploadPopup = new UploadImagePOP(activity, new PickSourceListener(requestCode));
            uploadPopup.showAtLocation(this.rootView.findViewById(R.id.appeal),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    95
            );
        }
    }

    @Event(value={R.id.back_left, R.id.submit_appeal})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.submit_appeal:
                // The button stays disabled until a validation failure or the request's outcome
                // re-enables it, which blocks repeated submissions.
                submitButton.setEnabled(false);
                submitAppeal();
                break;
            default:
                break;
        }
    }

    public void initView() {

    }

    /**
     * Handles the chooser's two options. Each starts an activity for a result and closes the
     * popup, and onActivityResult routes on the request code set here.
     */
    class PickSourceListener implements View.OnClickListener {
        private int requestCode;

        PickSourceListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_photo://选择图片选项1
                    intent = new Intent();
                    // 1433 is the code under which onActivityResult reads the gallery picker's
                    // selection.
                    requestCode = 1433;
                    // 调用相册
                    AndroidImagePicker.getInstance().setSelectMode(1);
                    AndroidImagePicker.getInstance().setShouldShowCamera(false);
                    // The size here includes addItem, so it is added back. With no images the limit
                    // is 5 - 1 + 1 = 5; with two images it is 5 - 3 + 1 = 3.
                    AndroidImagePicker.getInstance().setSelectLimit(5 - selectedImages.size() + 1);
                    intent.setClass(context, ImagesGridActivity.class);
                    startActivityForResult(intent, requestCode);
                    uploadPopup.dismiss();
                    break;
                case R.id.tv_camera://选择图片选项2
                    // Without an image file location, this option returns before dismissing, so
                    // the popup stays open.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    requestCode = 1;
                    // The photo comes back under code 1, where the saved path is read from
                    // capturePhoto rather than from the result intent.
                    capturePhoto.dispatchTakePictureIntent(1,
                            requestCode);
                    uploadPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    public void uploadImage(final String imgPath, int requestCode) {
        if (StringUtils.isEmpty(imgPath))
            return;
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", PicConvertUtil.Scal(imgPath, context));
        params.addBodyParameter("imgType", ShortCodes.code4);
        HBXHttpClient.post(ApiUrls.uploadImgUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // Code "1" carries the uploaded address in data, "-1" opens LoginActivity, and any
                // other code shows msg.
                if ("1".equals(data.getCode())) {
                    ImageModel imageModel = new ImageModel(imgPath, data.getData(), selectedImages.size());
                    uploadedImages.add(imageModel);
                } else if ("-1".equals(data.getCode())) {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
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
     * 提交申诉
     */
    public void submitAppeal() {
        // 判断网络
        if (!isNetworkConnected(this)) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        // Text made only of whitespace counts as empty, but the untrimmed text is what gets sent.
        if (StringUtils.isEmpty(contentInput.getText().toString().trim())) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请填写申诉原因");
            return;
        }
        // The size includes the placeholder, so fewer than two entries means no image has been
        // chosen. With five images there is no placeholder, and a size of 5 passes.
        if (selectedImages.size() < 2) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传一张申诉凭证");
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("ecId", appealId);

        // Joins uploaded addresses with commas in tile order, looking up each tile's path in
        // uploadedImages. For example, tiles [a, b, add] with uploads a→X and b→Y give "X,Y", and
        // the placeholder adds nothing.
        StringBuffer sb = new StringBuffer();
        String uri;
        for (int i = 0; i < selectedImages.size(); i++) {
                uri = selectedImages.get(i).path;
                for (ImageModel model : uploadedImages) {
                    if (uri.equals(model.getOldUri())) {
                        if (i != 0) {
                            sb.append(",");
                        }
                        sb.append(model.getNewUri());
                    }
                }
        }
        // Catches the case where images are shown but none of their uploads has succeeded yet.
        if (sb.length() == 0) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传一张申诉凭证");
            return;
        }
        params.addBodyParameter("token", token);
        params.addBodyParameter("from", "2");
        params.addBodyParameter("appealImgs", sb.toString());
        params.addBodyParameter("appealReason", contentInput.getText().toString());

        HBXHttpClient.post(ApiUrls.submitAppealUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                submitButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                // The button is re-enabled on any server answer, so a rejected appeal can be sent
                // again.
                submitButton.setEnabled(true);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(data.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "申诉成功");
                    finish();
                } else if ("-1".equals(data.getCode())) {
                    intent = new Intent();
                    // Unlike the upload callbacks, a "-1" here opens PasswordLoginActivity rather
                    // than LoginActivity.
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. Each accepted image result removes the placeholder,
        // appends the new images, re-adds the placeholder only below five entries, rebuilds the
        // adapter and starts the upload.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1433) {
                List<ImageItem> result = AndroidImagePicker.getInstance().getSelectedImages();
                removeImageAdd();
                selectedImages.addAll(result);
                if (selectedImages.size() < 5) {
                    selectedImages.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                imageAdapter.notifyDataSetChanged();
                imagePicker.refreshDrawableState();
                // The whole gallery selection goes up in one batch request.
                uploadImages(result);

            } else {
                if (requestCode == 1) {
                    selectedPath = capturePhoto.getmCurrentPhotoPath();
                    ImageItem image = new ImageItem(selectedPath, "", 0);
                    removeImageAdd();
                    selectedImages.add(image);
                    if (selectedImages.size() < 5) {
                        selectedImages.add(addItem);
                    }
                    imageAdapter.clear();
                    imageAdapter.addAll(selectedImages);
                    imageAdapter.notifyDataSetChanged();
                    imagePicker.refreshDrawableState();
                    uploadImage(selectedPath, requestCode);
                } else if (requestCode == 2) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        selectedPath = PicConvertUtil.getPath(activity, uri);
                        ImageItem image = new ImageItem(selectedPath, "", 0);
                        removeImageAdd();
                        selectedImages.add(image);
                        if (selectedImages.size() < 5) {
                            selectedImages.add(addItem);
                        }
                        imageAdapter.clear();
                        imageAdapter.addAll(selectedImages);
                        imageAdapter.notifyDataSetChanged();
                        imagePicker.refreshDrawableState();
                        uploadImage(selectedPath, requestCode);
                    }
                } else if (requestCode == 1002) {
                    // The preview screen returns the paths the user kept.
                    List<String> paths = data.getStringArrayListExtra("images");
                    removeImages(paths);
                }
            }
        }
    }

    /**
     * 批量上传
     */
    public void uploadImages(List<ImageItem> images) {
        if (null != images && images.size() > 0) {
            RequestParams params = new RequestParams();
            for (ImageItem image: images) {
                params.addBodyParameter("file", PicConvertUtil.Scal(image.path, context));
            }
            params.addBodyParameter("imgType", ShortCodes.code4);
            HBXHttpClient.post(ApiUrls.batchUploadImgUrl, params, new HBXHttpCommonCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    CustomProgressDialog.dismissDialog(progressDialog);
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(data.getCode())) {
                        String datas = data.getData();
                        String[] new_uri = datas.split(",");
                        for (int i=0; i<new_uri.length; i++) {
                            if (i < images.size()) {
                                ImageModel imageModel = new ImageModel(images.get(i).path, new_uri[i], selectedImages.size());
                                uploadedImages.add(imageModel);
                            }
                        }
                    } else {
                        // Every non-"1" code, "-1" included, only shows the message here; none
                        // opens login.
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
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
    }

    /**
     * 授权
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 95 is the camera request made by checkPermission. A denial shows a toast, and a grant
        // does nothing further, so the user must tap the add tile again to open the chooser.
        switch (requestCode) {
            case 95:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 删除图片
     */
    public void removeImages(List<String> paths) {
        // Keeps only tiles whose path is in the returned list and rebuilds both lists, re-adding
        // the placeholder below five. The returned list has no placeholder, so four images plus
        // the placeholder always rebuild. Five images with none removed have equal counts and are
        // skipped.
        if (paths.size() != selectedImages.size()) {
            List<ImageItem> keptItems = new ArrayList<>();
            for (ImageItem imageItem : selectedImages) {
                if (paths.contains(imageItem.path)) {
                    keptItems.add(imageItem);
                }
            }

            imageAdapter.clear();
            selectedImages.clear();
            selectedImages.addAll(keptItems);
            imageAdapter.addAll(selectedImages);
            if (selectedImages.size() < 5) {
                selectedImages.add(addItem);
                imageAdapter.add(addItem);
            }
            imageAdapter.notifyDataSetChanged();
            imagePicker.refreshDrawableState();
        }
    }

    /**
     * 去掉添加图片按钮
     */
    public void removeImageAdd() {
        // Removes the placeholder by name so new images can be appended before it is re-added at
        // the end.
        for (int i=0; i<selectedImages.size(); i++) {
            if ("add".equals(selectedImages.get(i).name)) {
                selectedImages.remove(i);
            }
        }
    }

}
