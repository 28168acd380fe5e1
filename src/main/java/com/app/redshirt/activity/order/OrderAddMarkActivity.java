/*
 * Builds a screen where the user writes a text remark for an order, attaches up to six images, and
 * posts the remark with the images' server URLs. Images come from the camera (request code 1), a
 * system picker (code 2) or a multi-select gallery grid (code 1433). After each pick,
 * selectedImages is rebuilt with the "add" placeholder tile at the end while fewer than six
 * entries remain, and the adapter is refilled from it. Each new image is uploaded at once, and
 * uploadedImages records its local path with the returned URL. On submit, the visible images are
 * matched against those uploads to build a comma-separated URL list.
 */
package com.app.redshirt.activity.order;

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
import com.app.redshirt.adapter.ImagePickerAdapter;
import com.app.redshirt.constants.ShortCodes;
import com.app.redshirt.model.common.ImageModel;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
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
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.detail_add_mark)
public class OrderAddMarkActivity extends BaseActivity{
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.max_num)
    TextView maxNumText;
    @ViewInject(R.id.editText)
    EditText remarkEdit;
    @ViewInject(R.id.addMark_btn)
    Button submitButton;
    @ViewInject(R.id.gridview)
    ImagePickerView imageGrid;

    /**
     * Mirrors what the grid shows, in order, including addItem as the last entry whenever there
     * are fewer than six entries; the adapter is always refilled from this list after it changes.
     */
    List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Pairs each uploaded local path (old URI) with the URL the server returned (new URI);
     * submitMark looks entries up here by path, so an image still uploading or whose upload failed
     * is left out of the request.
     */
    List<ImageModel> uploadedImages = new ArrayList<>();
    /**
     * Scratch list of real image paths handed to the preview screen; it is rebuilt on every grid
     * click.
     */
    List<String> imagePaths = new ArrayList<>();
    ImagePickerAdapter imageAdapter;
    View rootView;
    /**
     * Placeholder tile recognised everywhere by its name "add"; it is never uploaded, and
     * removeImageAdd takes it out before new images are appended.
     */
    ImageItem addItem;
    /**
     * Order id read from the launching intent and sent as orderId; getExtras() must not be null
     * here or onCreate throws.
     */
    String recId;
    // 拍照相关
    private CapturePhoto capturePhoto;
    private UploadImagePOP photoPopup;
    /**
     * Local path of the last camera or system-picker image; it is the key later stored in
     * uploadedImages.
     */
    private String currentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This window's decor view. It serves only to look up the anchor view passed to the
        // popup's showAtLocation.
        rootView = getWindow().getDecorView();
        capturePhoto=new CapturePhoto(this);
        addItem = new ImageItem("add", "add", 0);
        recId = getIntent().getExtras().getString("recId");

        titleView.setText("添加备注");
        // The whole display width is handed to the adapter together with the same column count of
        // 5 that the grid uses, so the adapter can size five tiles across.
        int gridWidth = getWindowManager().getDefaultDisplay().getWidth();
        imageAdapter = new ImagePickerAdapter(context, gridWidth, 5);
        imageGrid.setColumnNumber(5);
        imageGrid.setAdapter(imageAdapter);

        // The counter starts at zero of a 50-character budget; the watcher below keeps it in step
        // with the text.
        maxNumText.setText("0/50");
        remarkEdit.addTextChangedListener(new TextWatcher() {
            // Last measured length, kept across callbacks; once it reaches 50, onTextChanged stops
            // re-measuring and shows a toast on every later change instead.
            int textLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textLength < 50) {
                    textLength = remarkEdit.getText().length();
                } else {
                    Toast.makeText(activity, "最多输入50字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shows the count from the previous change, so the label matches the text before
                // this edit is applied.
                maxNumText.setText(textLength + "/50");
            }

            @Override
            public void afterTextChanged(Editable s) {
                maxNumText.setText(textLength + "/50");
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared on every click so the preview never gets paths left over from an earlier
                // visit.
                imagePaths.clear();
                // A tap on the placeholder adds images; a tap on any other tile opens the preview
                // of the existing ones.
                if ("add".equals(selectedImages.get(i).name)) {
                    if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                        photoPopup = new UploadImagePOP(activity, new PhotoSourceListener(0));
                        photoPopup.showAtLocation(rootView.findViewById(R.id.addMark_layout), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    } else {
                        // Request code 95 is handled in onRequestPermissionsResult, which opens
                        // the gallery grid directly rather than this popup.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 95);
                    }
                } else {
                    // Skipping the placeholder still keeps index i valid for the preview, because
                    // the placeholder is always the last entry.
                    for (ImageItem item : selectedImages) {
                        if (!"add".equals(item.name)) {
                            imagePaths.add(item.path);
                        }
                    }
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) imagePaths);
                    intent.putExtra("position", i);
                    startActivityForResult(intent, 1002);
                }
            }
        });

        // Seeds the empty grid with just the placeholder tile so the user has something to tap.
        selectedImages.add(addItem);
        imageAdapter.add(addItem);
        imageAdapter.notifyDataSetChanged();
        imageGrid.refreshDrawableState();

    }

    @Event(value = {R.id.back_left, R.id.addMark_btn})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.addMark_btn:
                // Disabled before the request so it cannot be sent twice; every failure path below
                // turns it back on, and success closes the screen.
                submitButton.setEnabled(false);
                submitMark();
                break;
        }
    }

    private void submitMark() {
        String remant = remarkEdit.getText().toString().trim();
        // The trimmed text must be non-empty; images alone are not enough to submit.
        if (StringUtils.isEmpty(remant)) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请填写备注");

            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recId);
        params.addBodyParameter("from", "2");
        params.addBodyParameter("remark", remant);
        params.addBodyParameter("questionType", "8");
        params.addBodyParameter("token", token);
        StringBuffer stringBuffer = new StringBuffer();
        // Example: selectedImages = [a.jpg, b.jpg, add] and uploadedImages = {a.jpg→u1, b.jpg→u2}
        // gives "u1,u2"; the placeholder matches no upload and adds nothing.
        for(int i=0;i<selectedImages.size();i++){
            String url = selectedImages.get(i).path;
            for(ImageModel image : uploadedImages){
                if(url.equals(image.getOldUri())){
                    if(i!=0){
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(image.getNewUri());
                    break;
                }
            }
        }
        params.addBodyParameter("remarkImgs", stringBuffer.toString());
        HBXHttpClient.post(ApiUrls.orderRemarksUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // Skips showing the progress dialog if the activity is already closing, since
                // showing a dialog on a finishing window can fail.
                if (!OrderAddMarkActivity.this.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // A response that is not valid JSON lands in the catch block, which shows a
                    // network error and re-enables the button.
                    HBXHttpResponseWithObject response = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if ("1".equals(response.getCode())) {
                        Toast.makeText(activity, "添加成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(activity, response.getMsg(), Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
                submitButton.setEnabled(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }

    /**
     * Uploads a single scaled image and, on a "1" code, records its local path with the returned
     * URL so submitMark can send it later; an empty path returns without a request.
     */
    public void uploadImage(final String path, final int requestCode) {
        if (StringUtils.isEmpty(path))
            return;
        RequestParams requestParams = new RequestParams();
        // The file is scaled by PicConvertUtil before sending rather than uploaded at full size.
        requestParams.addBodyParameter("file", PicConvertUtil.Scal(path, context));
        requestParams.addBodyParameter("imgType", ShortCodes.code4);
        HBXHttpClient.post(ApiUrls.uploadImgUrl, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData response = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(response.getCode())) {
                    // The third argument is the size of selectedImages when the response arrives,
                    // and that count already includes the placeholder if one is shown.
                    ImageModel image = new ImageModel(path, response.getData(), selectedImages.size());
                    uploadedImages.add(image);
                } else {
                    // On a failed upload the image stays in the grid but gets no entry in
                    // uploadedImages, so submitMark leaves it out.
                    OtherUtils.showShortToastInAnyThread(activity, response.getMsg());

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
     * Takes out the "add" placeholder so new images land before it; callers then re-append it if
     * there is still room.
     */
    public void removeImageAdd(){
        for(int i=0;i<selectedImages.size();i++){
            if("add".equals(selectedImages.get(i).name))
                selectedImages.remove(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // Request 1433 is the multi-select gallery grid; the chosen images are read from the
            // picker's shared singleton, not from the result intent.
            if (requestCode == 1433){ //调用相册
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                removeImageAdd();
                selectedImages.addAll(images);
                // Six is the cap: the placeholder only comes back while fewer than six entries are
                // present, so a full grid has no "add" tile.
                if(selectedImages.size()<6){
                    selectedImages.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                imageAdapter.notifyDataSetChanged();
                imageGrid.refreshDrawableState();
                // Only the images picked in this round are uploaded; earlier ones already have
                // entries in uploadedImages.
                uploadImages(images);
            }else if (requestCode == 1) {
                // Request 1 is the camera; CapturePhoto keeps the path of the file it created,
                // since the result intent carries no image here.
                currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                ImageItem image = new ImageItem(currentPhotoPath,"", 0);
                removeImageAdd();
                selectedImages.add(image);
                if(selectedImages.size()<6){
                    selectedImages.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                imageAdapter.notifyDataSetChanged();
                imageGrid.refreshDrawableState();
                uploadImage(currentPhotoPath,requestCode);
            } else if(requestCode == 2){
                // Request 2 is the system picker; its content URI is resolved to a file path so
                // the image can be scaled and uploaded like the others.
                Uri uri = data.getData();
                if (uri != null) {
                    currentPhotoPath=PicConvertUtil.getPath(activity, uri);
                    ImageItem image = new ImageItem(currentPhotoPath,"", 0);
                    removeImageAdd();
                    selectedImages.add(image);
                    if(selectedImages.size()<6){
                        selectedImages.add(addItem);
                    }
                    imageAdapter.clear();
                    imageAdapter.addAll(selectedImages);
                    imageAdapter.notifyDataSetChanged();
                    imageGrid.refreshDrawableState();
                    uploadImage(currentPhotoPath,requestCode);
                }
            }else if(requestCode == 1002){
                // The preview screen returns the paths the user kept; removeImages drops every
                // other tile.
                List<String> images = data.getStringArrayListExtra("images");
                removeImages(images);
            }
        }

    }

    /**
     * Uploads several images in one request and pairs the returned comma-separated URLs with the
     * images by position; a null or empty list sends nothing.
     */
    public void uploadImages(final List<ImageItem> images){
        if(images!=null&&images.size()>0){
            RequestParams requestParams = new RequestParams();
            for(ImageItem item : images){
                // Every file goes under the same "file" key, so the server's URL order is what
                // links each URL back to its image.
                requestParams.addBodyParameter("file", PicConvertUtil.Scal(item.path, context));
            }

            requestParams.addBodyParameter("imgType", ShortCodes.code4);
            HBXHttpClient.post(ApiUrls.batchUploadImgUrl, requestParams, new HBXHttpCommonCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData response = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(response.getCode())) {
                        // Example: two images [a.jpg, b.jpg] and data "u1,u2" give a.jpg→u1 and
                        // b.jpg→u2; any URLs beyond the number of images are ignored.
                        String[] imageUrls = response.getData().split(",");
                        for(int i=0;i<imageUrls.length;i++){
                            if(i<images.size()){
                                ImageModel image = new ImageModel(images.get(i).path, imageUrls[i],selectedImages.size());
                                uploadedImages.add(image);
                            }
                        }
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, response.getMsg());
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

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 95 comes from the placeholder tap; when granted, the gallery grid opens with
        // result code 1433, and every other request code goes to the superclass.
        if(requestCode==95){// 相机
            //如果用户同意权限,执行我们的操作/否者提示用户开启
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 从相册选择照片
                galleryIntent = new Intent();
                galleryIntent.setClass(context, ImagesGridActivity.class);
                startActivityForResult(galleryIntent, 1433);
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    /**
     * Keeps only the uploaded entries whose local path is still in the given list, dropping
     * uploads for images the user removed.
     */
    public void removeResultImage(List<String> images){
        Iterator<ImageModel> iterator = uploadedImages.iterator();
        while(iterator.hasNext()){
            ImageModel image = iterator.next();
            if(!images.contains(image.getOldUri())){
                iterator.remove();
            }
        }
    }
    /***删除图片*/
    public void removeImages(List<String> images){
        // Rebuilds the grid only when the sizes differ. With the placeholder present the sizes
        // always differ, so the grid is rebuilt even if nothing was deleted. With a full grid of
        // six and no deletion it is left alone. Entries in uploadedImages are not pruned here, but
        // submitMark only sends uploads that still match a tile.
        if(images.size()!=selectedImages.size()){
            List<ImageItem> list=new ArrayList();
            for(ImageItem item : selectedImages){
                if(images.contains(item.path))
                    list.add(item);
            }
            selectedImages.clear();
            imageAdapter.clear();
            selectedImages.addAll(list);
            if(selectedImages.size()<6){
                selectedImages.add(addItem);
            }
            imageAdapter.addAll(selectedImages);
            imageAdapter.notifyDataSetChanged();
            imageGrid.refreshDrawableState();
        }
    }

    /**
     * Handles the photo-source popup. Each choice starts an activity whose request code matches a
     * branch in onActivityResult, then dismisses the popup.
     */
    class PhotoSourceListener implements android.view.View.OnClickListener {
        private int mode;

        PhotoSourceListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(android.view.View view) {
            switch (view.getId()) {
                case R.id.tv_camera:
                    // Taking a photo needs somewhere to store the file, so it is refused with a
                    // toast when OtherUtils finds no image file location.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    this.mode = 1;
                    capturePhoto.dispatchTakePictureIntent(this.mode,1);
                    photoPopup.dismiss();
                    break;
                case R.id.tv_photo:
                    // When OtherUtils.getVivoAndOppo() is true, images come through CapturePhoto
                    // with code 2, answered by the URI branch in onActivityResult; otherwise the
                    // in-app multi-select grid is used.
                    boolean vivoAndOppo = OtherUtils.getVivoAndOppo();
                    if (vivoAndOppo) {
                        this.mode = 2;
                        capturePhoto.dispatchTakePictureIntent(this.mode,this.mode);
                        photoPopup.dismiss();
                    } else {
                        /**从图库选*/
                        galleryIntent =  new Intent();
                        this.mode = 1433;
                        AndroidImagePicker.getInstance().setSelectMode(1);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        // The +1 allows for the placeholder counted in selectedImages. Example:
                        // two images plus placeholder gives size 3, so the limit is 4, and picking
                        // four leaves exactly six with no placeholder.
                        AndroidImagePicker.getInstance().setSelectLimit(6 - selectedImages.size()+1);
                        galleryIntent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(galleryIntent, this.mode);
                        photoPopup.dismiss();
                    }

                    break;

                default:
                    break;
            }

        }
    }
}
