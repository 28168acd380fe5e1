/*
 * Lets the user refuse a refund by typing a reason, attaching up to three voucher images and
 * submitting both to the refund-refuse endpoint. Images come from a camera capture, from
 * photoCapture with request code 2 on devices where OtherUtils.getVivoAndOppo() is true, or from
 * the multi-select AndroidImagePicker, and each result returns through onActivityResult under its
 * own request code. Each newly added image is uploaded at once, and the server's URI is stored
 * against its local path in uploadedImages. imageItems holds the grid contents, with the shared
 * addItem placeholder kept last while there is room, and the adapter is refilled from it after
 * each change. On submit, confirm turns the paths still in imageItems into a comma-separated list
 * of uploaded URIs.
 */
package com.app.redshirt.activity.order.refund;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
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
 * The layout comes from the xUtils ContentView annotation and the ViewInject fields are bound from
 * it; onCreate uses those views right after super.onCreate.
 */
@ContentView(R.layout.refuse_refund_layout)
public class RefuseRefundActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.editText)
    EditText reasonEdit;
    @ViewInject(R.id.gridview)
    ImagePickerView imagePicker;
    /**
     * Mirrors imageItems; each change either refills or appends to it and then calls
     * notifyDataSetChanged.
     */
    ImagePickerAdapter imageAdapter;
    @ViewInject(R.id.submit)
    Button submitButton;
    @ViewInject(R.id.max_num)
    TextView maxNumView;

    View rootView;
    String refundId;

    /**
     * Single placeholder tile whose name and path are both "add"; click handling, removeImageAdd
     * and removeImages tell it apart from real images by that value.
     */
    ImageItem addItem;
    private CapturePhoto photoCapture;//拍照工具类
    private UploadImagePOP photoPopup;//上传图片pop
    private String currentPhotoPath;

    /**
     * Grid contents in display order: real images first, then addItem while there is room, so its
     * size counts the placeholder too.
     */
    List<ImageItem> imageItems = new ArrayList<>();
    /**
     * Local path to server URI pairs from successful uploads; entries are only appended, and
     * confirm matches them back by path.
     */
    List<ImageModel> uploadedImages = new ArrayList<>();
    /**
     * Scratch list of real image paths handed to the preview screen, refilled on each grid click.
     */
    List<String> imagePaths = new ArrayList<>();
    /**
     * Upper bound on real images; once imageItems holds this many, the placeholder is not put
     * back.
     */
    int maxImageCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id of the refund order being refused, sent as refundOrderId on submit.
        refundId = getIntent().getStringExtra("refundId");

        titleView.setText("拒绝退款");
        photoCapture = new CapturePhoto(RefuseRefundActivity.this);
        // Used only to look up the anchor passed to showAtLocation for the photo popup.
        rootView = getWindow().getDecorView();

        // The same instance is reused each time the placeholder is put back.
        addItem = new ImageItem("add", "add", 0L);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        imageAdapter = new ImagePickerAdapter(context, width, 5);
        imagePicker.setAdapter(imageAdapter);
        imagePicker.setColumnNumber(5);
        imagePicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first so the preview receives only the current set of paths.
                imagePaths.clear();
                // Tapping the placeholder opens the photo source popup when the camera permission
                // is held; otherwise it asks for it with request code 95, and the user taps again
                // after granting.
                if ("add".equals(imageItems.get(position).name)) {
                    if (PermissionUtil.hasPermission(RefuseRefundActivity.this.activity, Manifest.permission.CAMERA)) {
                        photoPopup = new UploadImagePOP(RefuseRefundActivity.this.activity, new PhotoPopClickListener(0));
                        photoPopup.showAtLocation(rootView.findViewById(R.id.refuse_refund), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        //没有相机权限申请权限
                        ActivityCompat.requestPermissions(RefuseRefundActivity.this.activity, new String[]{Manifest.permission.CAMERA}, 95);
                    }
                } else {
                    // Collects real paths in grid order; since the placeholder is always last, the
                    // clicked position also indexes the same image in imagePaths, e.g. tapping
                    // position 1 of [a, b, add] previews b.
                    for (ImageItem item : imageItems) {
                        if (!"add".equals(item.name)) {
                            imagePaths.add(item.path);
                        }
                    }
                    //预览
                    Intent intentPreview = new Intent(context, PreviewDelActivity.class);
                    intentPreview.putExtra("images", (Serializable) imagePaths);
                    intentPreview.putExtra("position", position);
                    // The preview can delete images; its result comes back under 1002 with the
                    // remaining paths and is applied by removeImages.
                    startActivityForResult(intentPreview, 1002);
                }
            }
        });

        //输入框最多输入200文字
        reasonEdit.addTextChangedListener(new TextWatcher() {
            // Last length recorded for the counter text.
            int lastLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the count only while the last recorded count is under 200; after that,
                // each change shows the limit toast and the count stays as it was.
                if (lastLength < 200) {
                    lastLength = reasonEdit.getText().length();
                } else {
                    Toast.makeText(RefuseRefundActivity.this.activity, "最多输入200字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged runs before onTextChanged, so it shows the previous count;
                // afterTextChanged below shows the new one, e.g. 5/200 after a fifth character.
                maxNumView.setText(lastLength + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
                maxNumView.setText(lastLength + "/200");
            }
        });

        // Starts with only the placeholder, in both the list and the adapter.
        imageItems.add(addItem);
        imageAdapter.add(addItem);
        imageAdapter.notifyDataSetChanged();
        imagePicker.refreshDrawableState();
    }

    @Event(value = {R.id.back_left, R.id.submit}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            //返回
            case R.id.back_left:
                finish();
                break;
            //确定
            case R.id.submit:
                confirm();
                // The button stays disabled until a confirm callback enables it again on a network
                // error or a non-success code; success closes the screen.
                submitButton.setEnabled(false);
                break;
        }
    }

    public void confirm() {
        RequestParams queryParams = new RequestParams();
        StringBuffer buffer = new StringBuffer();
        // Builds voucherImg by walking imageItems in grid order and appending the uploaded URI for
        // each path found in uploadedImages; images not yet uploaded and the placeholder add
        // nothing. Example: [a, b, add] with a->u1 and b->u2 gives "u1,u2".
        for (int i = 0; i < imageItems.size(); i++) {
            String oldPath = imageItems.get(i).path;
            for (ImageModel model : uploadedImages) {
                // The first matching upload wins, so a path uploaded twice sends the earlier URI.
                if (oldPath.equals(model.getOldUri())) {
                    if (i != 0) {
                        buffer.append(",");
                    }
                    buffer.append(model.getNewUri());
                    break;
                }
            }
        }
        queryParams.addBodyParameter("token", token);
        queryParams.addBodyParameter("refundOrderId", refundId);
        queryParams.addBodyParameter("voucherImg", buffer.toString());
        queryParams.addBodyParameter("reason", reasonEdit.getText().toString());
        queryParams.addBodyParameter("from", "2");

        HBXHttpClient.post(ApiUrls.handleRefundOrderRefuseUrl, queryParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // Code "1" closes the screen; "-1" opens LoginActivity and leaves this screen open
                // with submit usable; any other code shows the server message.
                if ("1".equals(data.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "操作成功");
                    finish();
                } else if ("-1".equals(data.getCode())) {
                    submitButton.setEnabled(true);
                    pendingIntent = new Intent();
                    pendingIntent.setClass(context, LoginActivity.class);
                    startActivity(pendingIntent);
                } else {
                    submitButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network failure dismisses the dialog and re-enables submit so the user can
                // retry.
                CustomProgressDialog.dismissDialog(progressDialog);
                submitButton.setEnabled(true);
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
     * 上传凭证图片
     */
    public void uploadImage(final String path, int requestCode) {
        // An empty path returns without a request; the item already added to the grid stays but
        // gets no URI, so confirm skips it.
        if (StringUtils.isEmpty(path)) {
            return;
        }

        RequestParams queryPatams = new RequestParams();
        // The file part is PicConvertUtil.Scal applied to the local path; imgType is
        // ShortCodes.code3.
        queryPatams.addBodyParameter("file", PicConvertUtil.Scal(path, context));
        queryPatams.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.uploadImgUrl, queryPatams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(data.getCode())) {
                    // Records the server's data value as the URI for this local path, which is how
                    // confirm later finds it.
                    ImageModel imageModel = new ImageModel(path, data.getData(), imageItems.size());
                    uploadedImages.add(imageModel);
                } else if ("-1".equals(data.getCode())) {
                    pendingIntent = new Intent();
                    pendingIntent.setClass(context, LoginActivity.class);
                    startActivity(pendingIntent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK; a cancelled picker, camera or preview leaves the grid
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1433) {
                // The picker hands back its selection through the shared AndroidImagePicker
                // instance rather than the result intent.
                List<ImageItem> addImages = AndroidImagePicker.getInstance().getSelectedImages();

                // The placeholder comes out first so new images land before it, then goes back at
                // the end only if there is still room. Example: [a, add] plus two picks gives [a,
                // b, c], and 3 is not below 3, so no placeholder.
                removeImageAdd();
                imageItems.addAll(addImages);
                if (imageItems.size() < maxImageCount) {
                    imageItems.add(addItem);
                }

                // The adapter is cleared and refilled from imageItems so both keep the same order.
                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                imageAdapter.notifyDataSetChanged();
                imagePicker.refreshDrawableState();

                // Only the newly picked images are uploaded, in one batch request.
                uploadImages(addImages);
            } else if (requestCode == 1) {
                // Request code 1 is the camera capture; the file path comes from photoCapture, not
                // from the result intent.
                currentPhotoPath = photoCapture.getmCurrentPhotoPath();
                ImageItem imageItem = new ImageItem(currentPhotoPath, "", 0L);

                removeImageAdd();
                imageItems.add(imageItem);
                if (imageItems.size() < maxImageCount) {
                    imageItems.add(addItem);
                }

                imageAdapter.clear();
                imageAdapter.addAll(imageItems);
                imageAdapter.notifyDataSetChanged();
                imagePicker.refreshDrawableState();
                uploadImage(currentPhotoPath, requestCode);
            } else if (requestCode == 2) {
                // Request code 2 returns a content Uri that PicConvertUtil.getPath turns into a
                // file path; a null Uri adds nothing.
                Uri mPhotoUri = data.getData();
                if (mPhotoUri != null) {
                    currentPhotoPath = PicConvertUtil.getPath(activity, mPhotoUri);
                    ImageItem imageItem = new ImageItem(currentPhotoPath, "", 0L);

                    removeImageAdd();
                    imageItems.add(imageItem);
                    if (imageItems.size() < maxImageCount) {
                        imageItems.add(addItem);
                    }

                    imageAdapter.clear();
                    imageAdapter.addAll(imageItems);
                    imageAdapter.notifyDataSetChanged();
                    imagePicker.refreshDrawableState();
                    uploadImage(currentPhotoPath, requestCode);
                }
            } else if (requestCode == 1002) {
                // The preview returns the paths that remain after its deletions.
                List<String> imageStrings = data.getStringArrayListExtra("images");
                removeImages(imageStrings);
            }
        }
    }

    /**
     * 上传多张图片
     */
    public void uploadImages(final List<ImageItem> addImages) {
        // A null or empty selection sends nothing.
        if (addImages == null || addImages.size() <= 0) {
            return;
        }

        RequestParams queryPatams = new RequestParams();
        // Each image goes as its own "file" part in selection order, and the response is matched
        // back by that order.
        for (ImageItem item : addImages) {
            queryPatams.addBodyParameter("file", PicConvertUtil.Scal(item.path, context));
        }

        queryPatams.addBodyParameter("imgType", ShortCodes.code3);
        HBXHttpClient.post(ApiUrls.batchUploadImgUrl, queryPatams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(data.getCode())) {
                    // The data string holds one URI per image, comma-separated, paired by index
                    // with addImages; entries beyond the images sent are ignored. Example: "u1,u2"
                    // for [a, b] maps a to u1 and b to u2.
                    String[] datas = data.getData().split(",");
                    for (int i = 0; i < datas.length; i++) {
                        if (i < addImages.size()) {
                            ImageModel imageModel = new ImageModel(addImages.get(i).path, datas[i], imageItems.size());
                            uploadedImages.add(imageModel);
                        }
                    }
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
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
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only a denial is reported; a grant shows nothing, and the popup opens on the next
            // tap of the placeholder.
            case 95://当申请返回的requestCode 是相机权限的时候
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * 从选择列表移除预览中删除的
     */
    public void removeImages(List<String> imageStrings) {
        // imageStrings excludes the placeholder while imageItems may include it, so the list is
        // rebuilt whenever the placeholder is present or something was deleted; a full grid with
        // nothing deleted is left alone.
        if (imageStrings.size() != imageItems.size()) {
            List<ImageItem> keptItems = new ArrayList<>();
            for (ImageItem item : imageItems) {
                // Keeps items whose path survived, in their current order; the placeholder's path
                // is never in the list, so it drops out here and is re-added below. Example: [a,
                // b, add] with [a] returned becomes [a, add].
                if (imageStrings.contains(item.path)) {
                    keptItems.add(item);
                }
            }

            imageAdapter.clear();
            imageItems.clear();
            // Entries for removed paths stay in uploadedImages, but confirm only looks up paths
            // still in imageItems, so they are not submitted.
            imageItems.addAll(keptItems);
            imageAdapter.addAll(imageItems);

            if (imageItems.size() < maxImageCount) {
                imageItems.add(addItem);
                imageAdapter.add(addItem);
            }

            imageAdapter.notifyDataSetChanged();
            imagePicker.refreshDrawableState();
        }
    }

    /**
     * Drops the placeholder from imageItems only; callers then refill the adapter from the list.
     */
    public void removeImageAdd() {
        for (int i = 0; i < imageItems.size(); i++) {
            if ("add".equals(imageItems.get(i).name)) {
                imageItems.remove(i);
            }
        }
    }

    /**
     * PopupWindow点击监听
     */
    class PhotoPopClickListener implements View.OnClickListener {
        /**
         * Overwritten with the request code of the chosen action before each launch; the
         * constructor value is only the starting value.
         */
        private int requestCode;

        PhotoPopClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //上传图片
                case R.id.tv_photo:
                    // Where OtherUtils.getVivoAndOppo() is true, photoCapture is launched with
                    // request code 2 and one image comes back as a Uri; elsewhere the multi-select
                    // grid is used.
                    if (OtherUtils.getVivoAndOppo()) {
                        requestCode = 2;
                        photoCapture.dispatchTakePictureIntent(2, requestCode);
                        photoPopup.dismiss();
                    } else {
                        pendingIntent = new Intent();
                        requestCode = 1433;
                        AndroidImagePicker.getInstance().setSelectMode(1);
                        // The camera tile inside the grid is hidden; capture goes through the
                        // separate camera option instead.
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        // The popup only opens from the placeholder, so imageItems still contains
                        // it here, hence the + 1. Example: [a, add] gives 3 - 2 + 1 = 2 more
                        // picks.
                        AndroidImagePicker.getInstance().setSelectLimit(maxImageCount - imageItems.size() + 1);
                        pendingIntent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(pendingIntent, requestCode);
                        photoPopup.dismiss();
                    }
                    break;
                //拍照
                case R.id.tv_camera:
                    //检查是否有SD卡
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        // Returns before dismissing, so the popup stays open and nothing is
                        // launched.
                        return;
                    }
                    requestCode = 1;
                    // The photo path is read back from photoCapture in onActivityResult under
                    // request code 1.
                    photoCapture.dispatchTakePictureIntent(1, requestCode);
                    photoPopup.dismiss();
                    break;
            }
        }
    }
}
