/*
 * Collects return-shipment proof for an order and posts it to the server: up to three proof photos
 * in a grid, one waybill photo, a logistics company chosen from a server-loaded list, and a
 * tracking number. Photos come from the camera, a gallery intent or a multi-select picker, and
 * each path ends in onActivityResult under a request code chosen by PhotoSourceListener. Every
 * photo is uploaded as soon as it is picked. Grid photos record a local-path-to-URL pair in
 * returnImages, while the waybill upload stores its URL in waybillImageUrl. submitFinishOrder
 * rebuilds the proof list by matching grid paths against returnImages, so a photo counts only once
 * its upload has succeeded. The finish button is disabled during submission and re-enabled on each
 * validation or server failure.
 */
package com.app.redshirt.activity.order.finish;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.adapter.FilterableArrayAdapter;
import com.app.redshirt.adapter.ImagePickerAdapter;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.constants.ShortCodes;
import com.app.redshirt.model.common.ImageModel;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.Trunk;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 上传返货凭证
 */
@ContentView(R.layout.finish_order3_layout)
public class FinishOrder3Activity extends BaseActivity {
	/**
	 * Grid showing the proof photos in five columns, fed from imageAdapter, which is rebuilt from
	 * imageItems after each change.
	 */
	@ViewInject(R.id.gridview1)
	ImagePickerView imagePicker;

    /**
     * Tapping this tile opens the photo source popup with the waybill request codes 1005/1006
     * instead of the grid's 1/2.
     */
    @ViewInject(R.id.add_return_img)
    SmartImageView returnImageView; //上传物流单上传照片

	ImagePickerAdapter imageAdapter;
	
	@ViewInject(R.id.trunk_no)
	EditText trunkNoInput;

	@ViewInject(R.id.title)
	TextView titleView;

	@ViewInject(R.id.finish_order_button)
	Button finishButton;
	
	/**
	 * Placeholder tile whose name "add" marks the add button; it is kept last in imageItems while
	 * fewer than three photos are present, and its path "add" matches no upload record.
	 */
	ImageItem addImageItem;

	/**
	 * Sent to the server as orderId on submit.
	 */
	String orderRecId;
	String orderNo;

	private CapturePhoto capturePhoto;

	private UploadImagePOP photoSourcePopup;

	@ViewInject(R.id.auto_complete)
	AutoCompleteTextView logisticsInput;

	private List<Trunk> trunkList;
	
	/**
	 * Logistics company the ordering party asked for; if it is non-empty and the typed name
	 * differs, submission needs confirmation.
	 */
	String expectedLogisticsName;

	/**
	 * Path of the last photo taken or picked; camera results read it from capturePhoto rather than
	 * from the result intent.
	 */
	private String currentPhotoPath;

    /**
     * Each entry pairs a local path (old URI) with its server URL; entries are never removed here,
     * so submit filters them by what the grid still holds.
     */
    List<ImageModel> returnImages = new ArrayList<>(); //返货图片
	
	/**
	 * Scratch list rebuilt before each preview launch; it holds grid paths without the
	 * placeholder.
	 */
	List<String> selectedImagePaths = new ArrayList<>(); //选择图片
	
	/**
	 * Grid model: real photos in pick order, followed by the placeholder when there are fewer than
	 * three.
	 */
	List<ImageItem> imageItems = new ArrayList<>(); 

	View rootView;

    /**
     * Set only by a successful 1005/1006 upload; a new waybill photo overwrites it, and submit
     * refuses to proceed while it is empty.
     */
    String waybillImageUrl; //物流单图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("上传返货凭证");
		// Extras from the caller; orderRecId is the one posted as orderId.
		orderNo = getIntent().getStringExtra("ordNo");
		orderRecId = getIntent().getStringExtra("recId");
		expectedLogisticsName=getIntent().getStringExtra("ordReturnLogisticsname");
		capturePhoto = new CapturePhoto(this);
		
		addImageItem = new ImageItem("add", "add", 0L);
		// This window's decor view is used only to find the anchor view for the photo source popup.
		rootView = getWindow().getDecorView();
		
		// The display width lets the adapter size five tiles per row.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		imageAdapter = new ImagePickerAdapter(context,width,5);
        
		imagePicker.setAdapter(imageAdapter);
		imagePicker.setColumnNumber(5);
		imagePicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder opens the photo source popup (id 0 means grid) when camera
				// permission is held; otherwise permission is requested with code 95 and the user
				// must tap again after granting.
				if("add".equals(imageItems.get(position).name)){
					if(PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)){
						photoSourcePopup = new UploadImagePOP(activity,new PhotoSourceListener(0));
						photoSourcePopup.showAtLocation(rootView.findViewById(R.id.finish_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}else{
						ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.CAMERA }, 95);
					}
				}else{
					// Other tiles open the deletion preview; the placeholder sits last, so the
					// tapped grid position indexes the same photo in this placeholder-free list.
					selectedImagePaths.clear();
					for (ImageItem imageItem : imageItems) {
						if(!"add".equals(imageItem.name)){
						    selectedImagePaths.add(imageItem.path);
						}
					}
					 Intent intentlook = new Intent(context, PreviewDelActivity.class);
			            intentlook.putExtra("images",(Serializable) selectedImagePaths);
			            intentlook.putExtra("position", position);
			            // The preview's result under 1002 carries the paths the user kept.
			            startActivityForResult(intentlook, 1002);
				}
			}
		
		});
	
		// The grid starts with only the placeholder so an add tile is shown.
		imageItems.add(addImageItem);
		imageAdapter.add(addImageItem);
		imageAdapter.notifyDataSetChanged();
		imagePicker.refreshDrawableState();	
		// Sizes the waybill tile like one grid cell: a 1080 px display minus 52 dp (156 px at
		// density 3) leaves 924, and 924 / 5 gives 184 px per side; the 32 margins are in pixels.
		int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
        int discWidth = Util.dp2px(context, 52.0F);
        int width1 =(deviceWidth - discWidth) / 5;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width1,width1);
        lp.leftMargin=32;
        lp.topMargin=32;
        lp.bottomMargin=32;
        returnImageView.setLayoutParams(lp);
		// Logistics names fill the autocomplete asynchronously; until they arrive the field
		// accepts free text.
		loadLogisticsCompanies();
	}
	
	
	/**
	 * Posts an empty request and, on code "1", parses data as Trunk records and feeds their names
	 * to the autocomplete; other codes leave the field without suggestions.
	 */
	public void loadLogisticsCompanies(){
		RequestParams param = new RequestParams();
		
		com.app.redshirt.utils.http.HBXHttpClient.post(ApiUrls.findLogisticsCompanyUrl, param, new HBXHttpCommonCallback<String>(){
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
			    if("1".equals(data.getCode())){
			    	trunkList = JSONObject.parseArray(data.getData(), Trunk.class);
			    	List<String> trunkNameList = new ArrayList<String>();
			    	for (Iterator iterator = trunkList.iterator(); iterator.hasNext();) {
			    		Trunk trunk = (Trunk) iterator.next();
			    		trunkNameList.add(trunk.getLcName());
			    	}
			    	
			    	// Only names reach the adapter, so the chosen company is submitted as typed
			    	// text, not as a Trunk record.
			    	logisticsInput.setAdapter(new FilterableArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, trunkNameList));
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
			
		},true);
			
	}
	
	/**
	 * Click handler bound by xUtils for the back button, submit, the two example screens and the
	 * waybill tile.
	 */
	@Event({ 
		R.id.back_left,
		R.id.finish_order_button,
		R.id.examples,
		R.id.examples1,
		R.id.add_return_img
		})
	private void getEvent(View view) {
		switch (view.getId()) {
		case R.id.back_left:
			finish();
			break;

		case R.id.finish_order_button:
			// Trimmed here for the checks, but submitFinishOrder reads the untrimmed text again.
			String logisticsInputText = logisticsInput.getText().toString().trim();
			 if(StringUtils.isEmpty(logisticsInputText)){
	       		finishButton.setEnabled(true);
	       		OtherUtils.showShortToastInAnyThread(this, "请输入返货物流公司");
	       		return ;
	       			      		
	       	 }else if(StringUtils.isNotEmpty(expectedLogisticsName)&&!logisticsInputText.equals(expectedLogisticsName)){
	       		// On a mismatch with the requested company the button is disabled and the order
	       		// submitted only when the user confirms; closing the dialog any other way leaves
	       		// the button enabled.
	       		final Dialog confirmDialog = CustomProgressDialog.getConfirmDialog(context, "返货信息有误", "您选择的返货物流与下单方要求不符，返货错误将给您造成经济损失。如您确认返货信息物流，请继续提交。");
	       		Button confirmButton = (Button)confirmDialog.findViewById(R.id.confirm_button);
	       		confirmButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finishButton.setEnabled(false);
						submitFinishOrder();
						confirmDialog.dismiss();
					}
				});
	       		confirmDialog.show();
	       	 }else{
	       		// Disabled before the request so repeated taps cannot submit twice; each failure
	       		// path in submitFinishOrder re-enables it.
	       		finishButton.setEnabled(false);
	       		submitFinishOrder();
	       	 }
			break;
			
		case R.id.examples:
			intent = new Intent();
			intent.setClass(context, ExamplesActivity.class);
			startActivity(intent);
			break;
		case R.id.examples1:
			intent = new Intent();		
			intent.setClass(context, Examples1Activity.class);
			startActivity(intent);
			break;

        // Same permission flow as the grid tile, but the listener is tagged with this view id so
        // results arrive as 1005/1006.
        case R.id.add_return_img:
            if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                photoSourcePopup = new UploadImagePOP(activity, new PhotoSourceListener(R.id.add_return_img));
                photoSourcePopup.showAtLocation(rootView.findViewById(R.id.finish_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.CAMERA }, 95);
            }
            break;

		default:
			break;
		}
	}

	
	/**
	 * Handles the two buttons of the photo source popup; sourceId starts as 0 for the grid or
	 * R.id.add_return_img for the waybill and is overwritten with the request code before
	 * launching.
	 */
	class PhotoSourceListener implements View.OnClickListener{

		private int sourceId;
		
		PhotoSourceListener(int id){
			this.sourceId = id;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.tv_camera:
				// When getImageFileLocation returns null the camera is not launched and the popup
				// stays open.
				if(OtherUtils.getImageFileLocation()==null){
					OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
				}else{
					// Camera request codes: 1005 for the waybill, 1 for the grid.
					if (sourceId == R.id.add_return_img) {
						//物流单  拍照
						sourceId = 1005;
					} else {
						 sourceId = 1;
					}
					capturePhoto.dispatchTakePictureIntent(1,sourceId);
					photoSourcePopup.dismiss();
				}
				break;
			case R.id.tv_photo:
				// Grid picks on devices not flagged by getVivoAndOppo use the multi-select picker
				// with request 1434; flagged devices and the waybill fall back to the single
				// gallery intent.
				if (!OtherUtils.getVivoAndOppo() && sourceId != R.id.add_return_img) {
					intent = new Intent();
				
					AndroidImagePicker.getInstance().setSelectMode(1);
					AndroidImagePicker.getInstance().setShouldShowCamera(false);
					sourceId = 1434;
					//列表中含有添加按钮，所以需要加一
					AndroidImagePicker.getInstance().setSelectLimit(3 - imageItems.size() + 1);  
					intent.setClass(context, ImagesGridActivity.class);
					startActivityForResult(intent, sourceId);
					photoSourcePopup.dismiss();
				} else {
					// Gallery request codes: 1006 for the waybill, 2 for the grid.
					if (sourceId == R.id.add_return_img) {
						//物流单  本地上传
						sourceId = 1006;
					} else {
						 sourceId = 2;
					}
					capturePhoto.dispatchTakePictureIntent(2, sourceId);
					photoSourcePopup.dismiss();
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Dispatches on request code; any result other than RESULT_OK, such as a cancelled camera or
	 * picker, changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Picker results: the placeholder is removed so new photos land before it, then
			// re-added if under three, the adapter is rebuilt, and all new photos go up in one
			// batch request.
			if (requestCode == 1434) {
				List<ImageItem> imgs = AndroidImagePicker.getInstance().getSelectedImages();
				removeImageAdd();
				imageItems.addAll(imgs);
				if(imageItems.size()<3){
					imageItems.add(addImageItem);
				}
				imageAdapter.clear();
				imageAdapter.addAll(imageItems);
				imageAdapter.notifyDataSetChanged();
				imagePicker.refreshDrawableState();	
				uploadImages(imgs);
			}else if(requestCode == 1) {
				// Camera result: the path comes from capturePhoto, is added to the grid like
				// picker results, and is uploaded alone under code 1 so it lands in returnImages.
				currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
				ImageItem image = new ImageItem(currentPhotoPath, "", 0L);
				removeImageAdd();
				imageItems.add(image);
				if(imageItems.size()<3){
					imageItems.add(addImageItem);
				}
				imageAdapter.clear();
				imageAdapter.addAll(imageItems);
				imageAdapter.notifyDataSetChanged();
				imagePicker.refreshDrawableState();
				uploadImage(currentPhotoPath, requestCode);
			} else if(requestCode == 2){
				// Gallery result: a null URI drops the result; otherwise the URI is turned into a
				// path that the grid and upload use.
				Uri selectedImage = data.getData();
				if(selectedImage!=null){
					currentPhotoPath = PicConvertUtil.getPath(activity, selectedImage);
					ImageItem image = new ImageItem(currentPhotoPath, "", 0L);
					removeImageAdd();
					imageItems.add(image);
					if(imageItems.size()<3){
						imageItems.add(addImageItem);
					}
					imageAdapter.clear();
					imageAdapter.addAll(imageItems);
					imageAdapter.notifyDataSetChanged();
					uploadImage(currentPhotoPath, requestCode);
				}
			}else if(requestCode == 1002){
				removeImages1(data.getStringArrayListExtra("images"));
			}else if (requestCode == 1005) {
                //回显
                currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                // Upload and preview are independent: the tile shows the local file even if the
                // upload fails, and waybillImageUrl then keeps its earlier value.
                uploadImage(currentPhotoPath, requestCode);
                ImageLoader.getInstance().displayImage(String.format("file://%s",
                        currentPhotoPath), returnImageView, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .build());
            } else if (requestCode == 1006) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    currentPhotoPath = PicConvertUtil.getPath(activity, selectedImage);
                    uploadImage(currentPhotoPath, requestCode);
                    ImageLoader.getInstance().displayImage(String.format("file://%s",
                            currentPhotoPath), returnImageView, new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .build());
                }
            }
		}
	}
	
	/**
	 * Uploads several photos in one multipart request, each scaled by PicConvertUtil.Scal under
	 * the repeated field "file".
	 */
	public void uploadImages(final List<ImageItem> items){
		if(items!=null&&items.size()>0){		
			RequestParams param = new RequestParams();
			for (ImageItem imageItem : items) {
				param.addBodyParameter("file", PicConvertUtil.Scal(imageItem.path,context));
			}
			param.addBodyParameter("imgType", ShortCodes.code3);
			
			com.app.redshirt.utils.http.HBXHttpClient.post(ApiUrls.batchUploadImgUrl, param, new HBXHttpCommonCallback<String>(){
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
				    if("1".equals(data.getCode())){
						// The server answers with comma-separated URLs matched to items by
						// position: items [p1, p2] with data "u1,u2" map p1 to u1 and p2 to u2;
						// extra URLs are ignored, and a shorter list leaves later items without a
						// URL.
						String[] urls = data.getData().split(",");
						for (int index = 0; index < urls.length; index++) {
							if(index<items.size()){
								// The third argument is the record's position in returnImages when
								// it is created.
								ImageModel img=new ImageModel(items.get(index).path, urls[index], returnImages.size());
								returnImages.add(img);
							}
						}
					}else{
						// Failure codes only show the message; the photos stay in the grid but get
						// no upload record, so submit does not count them.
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
				
			},true);
		}
	
	}
	
	/**
	 * Uploads one scaled photo; an empty path returns without sending a request.
	 */
	public void uploadImage(final String imagePath,final int requestCode){
		if(StringUtils.isEmpty(imagePath)){
			return ;
		}		
		RequestParams param = new RequestParams();
		param.addBodyParameter("file", PicConvertUtil.Scal(imagePath,context));
		param.addBodyParameter("imgType", ShortCodes.code3); 
		
		com.app.redshirt.utils.http.HBXHttpClient.post(ApiUrls.uploadImgUrl, param, new HBXHttpCommonCallback<String>(){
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
			    if("1".equals(data.getCode())){
                    // A waybill result (requestCode 1005 or 1006) replaces any
                    // earlier waybill URL, and any other result is appended as a proof image.
                    if (requestCode == 1005 || requestCode == 1006) {
                        //物流单图片
                        waybillImageUrl = data.getData();
                    } else {
                        //返货凭证图片
                        ImageModel img = new ImageModel(imagePath, data.getData(), returnImages.size());
                        returnImages.add(img);

                    }
				}else if("-1".equals(data.getCode())){
					// Code "-1" opens the login screen; the photo gets no URL, so it must be
					// picked again after login to count.
					intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				}else{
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
			
		},true);
	}
	
	/**
	 * Validates input, builds the proof list and posts the return details; each early return
	 * re-enables the button that the caller disabled.
	 */
	public void submitFinishOrder() {
		if(!isNetworkConnected(this)){
			finishButton.setEnabled(true);
			OtherUtils.showShortToastInAnyThread(this, "请检查网络");
			return ;
		}
		RequestParams param = new RequestParams();
		param.addBodyParameter("orderId", orderRecId); 
		// Reads the raw text; only the check in getEvent trims it.
		String logisticsName=logisticsInput.getText().toString();
		String trunkNo=trunkNoInput.getText().toString();
		if(StringUtils.isEmpty(logisticsName)){
        	finishButton.setEnabled(true);
        	OtherUtils.showShortToastInAnyThread(this, "请输入返货物流");
        	return ;
        }
		if(StringUtils.isEmpty(trunkNo)){
        	finishButton.setEnabled(true);
        	OtherUtils.showShortToastInAnyThread(this, "请输入返货物流单号");
        	return ;
        }

		param.addBodyParameter("from", "2"); 
		param.addBodyParameter("token", token); 
		param.addBodyParameter("returnLogisticsname", logisticsName);
		param.addBodyParameter("returnLogisticsno", trunkNo);
		
		StringBuffer images = new StringBuffer();
		
		// Joins server URLs in grid order: for grid [p1, p2, add] with p1→u1 and p2→u2 in
		// returnImages, the result is "u1,u2"; the placeholder and photos whose upload failed add
		// nothing, and the first matching record per path wins.
		for (int i = 0; i < imageItems.size(); i++) {
			String url = imageItems.get(i).path;
			for (ImageModel img : returnImages) {
				
				if(url.equals(img.getOldUri())){
					if(i!=0){
						images.append(",");
					}
					images.append(img.getNewUri());
					break;
				}
					
			}
		}

		// At least one uploaded proof photo and a waybill URL are both required; the proof check
		// comes first.
		if(StringUtils.isEmpty(images.toString())){
        	finishButton.setEnabled(true);
        	OtherUtils.showShortToastInAnyThread(this, "请上传返货凭证");
        	return ;
        }

		if (StringUtils.isEmpty(waybillImageUrl)) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请上传物流运单照片");
            return;
        }
		
		param.addBodyParameter("ordReturnImgs", images.toString());
        param.addBodyParameter("ordReturnWaybill", waybillImageUrl);

		com.app.redshirt.utils.http.HBXHttpClient.post(ApiUrls.orderReturnInfoUrl, param, new HBXHttpCommonCallback<String>(){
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
			    // Success shows a toast and closes the screen; code "-1" opens login and
			    // re-enables the button so the user can retry afterwards.
			    if("1".equals(data.getCode())){
			    	OtherUtils.showShortToastInAnyThread(activity, "完工成功");
			    	finish();
				}else if("-1".equals(data.getCode())){
					intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					finishButton.setEnabled(true);
				}else{
					finishButton.setEnabled(true);
					OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Transport errors re-enable the button as well.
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
			
		},true);
	}
	
	/**
	 * Removes the placeholder so new photos can be appended ahead of it; callers re-add it
	 * afterwards when fewer than three photos remain.
	 */
	public void removeImageAdd(){
		for (int i = 0; i < imageItems.size(); i++) {
			if("add".equals(imageItems.get(i).name)){
				imageItems.remove(i);
			}
		}
	}
	
	/**
	 * Only code 95 is handled here; a denial shows a toast, and a grant opens nothing, so the user
	 * taps the tile again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 95) {
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(activity,"你拒绝了权限，该功能不可用" + ",可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Keeps grid entries whose path is in the list returned by the preview, then re-adds the
	 * placeholder under three photos. The rebuild is skipped only when the counts match: [a, b, c]
	 * with nothing deleted stays as is, while [a, b, add] with [a] returned becomes [a, add].
	 * Upload records of removed photos stay in returnImages but are skipped at submit.
	 */
	public void removeImages1(List<String> strings){
		if(strings.size()!=imageItems.size()){
			List<ImageItem> imgs = new ArrayList<ImageItem>();
			for (ImageItem item : imageItems) {
				if(strings.contains(item.path))
					imgs.add(item);
			}
			imageAdapter.clear();
			imageItems.clear();
			imageItems.addAll(imgs);
			imageAdapter.addAll(imageItems);
			if(imageItems.size()<3)
			{
				imageItems.add(addImageItem);
				imageAdapter.add(addImageItem);
			}
			imageAdapter.notifyDataSetChanged();
			imagePicker.refreshDrawableState();	
		}

	}
	
	
}
