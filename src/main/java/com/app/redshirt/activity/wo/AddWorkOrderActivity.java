/*
 * Lets the user file a problem report against one order. initView loads a two-level list of
 * question types from a bundled JSON asset into picker options. Picking a type and sub type
 * reveals one matching detail section, and switches inside it reveal nested follow-up rows. On
 * submit, addWorkOrder checks the inputs and folds switch answers and field text into one remark
 * string, which submit posts with the order number, three category levels and up to six scaled
 * images taken from the shared selectedImages list. A server code of "0" posts a
 * WorkOrderSubmittedEvent, sets RESULT_OK and closes the screen.
 */
package com.app.redshirt.activity.wo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.core.app.ActivityCompat;

import org.greenrobot.eventbus.EventBus;

import com.picker.view.builder.OptionPickerBuilder;
import com.picker.view.listener.OptionSelectListener;
import com.picker.view.widget.OptionPicker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.adapter.ImagePickerAdapter;
import com.app.redshirt.model.home.WorkOrderSubmittedEvent;
import com.app.redshirt.model.wo.QuestionType;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.permission.PermissionUtil;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.UploadImagePOP;
import com.app.redshirt.views.uploadImg.CapturePhoto;
import com.app.redshirt.views.uploadImg.PicConvertUtil;
import com.app.redshirt.views.uploadImg.SmartImageView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagePickerView;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发起提问界面
 * 
 */
@ContentView(R.layout.add_work_order_layout)
public class AddWorkOrderActivity extends BaseActivity {
	/**
	 * Window decor view; the photo-source popup looks up its anchor view inside it.
	 */
	private View rootView;
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.work_order_type)
	private EditText workOrderTypeEditText;
	@ViewInject(R.id.work_order_desc)
	private EditText descriptionEditText;
	@ViewInject(R.id.add_work_order_layout1)
	private LinearLayout layoutDeliveryDamage;
	@ViewInject(R.id.add_work_order_layout2)
	private LinearLayout layoutDeliveryShortage;
	@ViewInject(R.id.add_work_order_layout3)
	private LinearLayout layoutAdvancePayment;	
	@ViewInject(R.id.add_work_order_layout4)
	private LinearLayout layoutPackageDamage;
	@ViewInject(R.id.add_work_order_layout5)
	private LinearLayout layoutPackageShortage;
	@ViewInject(R.id.add_work_order_layout6)
	private LinearLayout layoutInstallDamage;
	@ViewInject(R.id.add_work_order_layout7)
	private LinearLayout layoutOtherReason;	
	/**
	 * Nested follow-up rows 1 to 9. All start hidden in initView, and only the switch listeners
	 * change their visibility.
	 */
	@ViewInject(R.id.layout_select_1)
	private RelativeLayout selectLayout1;
	@ViewInject(R.id.layout_select_2)
	private RelativeLayout selectLayout2;
	@ViewInject(R.id.layout_select_3)
	private RelativeLayout selectLayout3;
	@ViewInject(R.id.layout_select_4)
	private RelativeLayout selectLayout4;
	@ViewInject(R.id.layout_select_5)
	private RelativeLayout selectLayout5;
	@ViewInject(R.id.layout_select_6)
	private RelativeLayout selectLayout6;
	@ViewInject(R.id.layout_select_7)
	private RelativeLayout selectLayout7;
	@ViewInject(R.id.layout_select_8)
	private RelativeLayout selectLayout8;
	@ViewInject(R.id.layout_select_9)
	private RelativeLayout selectLayout9;
	/**
	 * The checked state of each switch becomes a yes or no answer in the remark that addWorkOrder
	 * builds.
	 */
	@ViewInject(R.id.work_order_switch1)
	private Switch deliveryAbnormalSwitch;
	@ViewInject(R.id.work_order_switch2)
	private Switch repairPossibleSwitch;
	@ViewInject(R.id.work_order_switch3)
	private Switch shortageSignSwitch;
	@ViewInject(R.id.work_order_switch4)
	private Switch packageReceiveSwitch;
	@ViewInject(R.id.work_order_switch5)
	private Switch packageRepairSwitch;
	@ViewInject(R.id.work_order_switch6)
	private Switch packageRepairFeeSwitch;
	@ViewInject(R.id.work_order_switch7)
	private Switch packageShortageReceiveSwitch;
	@ViewInject(R.id.work_order_switch8)
	private Switch customerReceiveSwitch;
	@ViewInject(R.id.work_order_switch9)
	private Switch customerRepairAgreeSwitch;
	@ViewInject(R.id.work_order_switch10)
	private Switch canRepairSwitch;
	@ViewInject(R.id.work_order_switch11)
	private Switch needPartsSwitch;
	@ViewInject(R.id.tv_date_arrival)
	private EditText arrivalDateEditText;
	@ViewInject(R.id.work_order_edittext1)
	private EditText repairFeeEditText;
	@ViewInject(R.id.work_order_edittext2)
	private EditText advanceFeeEditText;
	@ViewInject(R.id.work_order_edittext3)
	private EditText packageRepairFeeEditText;
	@ViewInject(R.id.work_order_edittext4)
	private EditText packageShortageEditText;
	@ViewInject(R.id.work_order_edittext5)
	private EditText partsNeededEditText;
	@ViewInject(R.id.work_order_money_type)
	private TextView moneyTypeText;
	/**
	 * Add-photo button. It is hidden once six images are selected and shown again by removeImages
	 * when deletions bring the count below six.
	 */
	@ViewInject(R.id.add_work_order_img)
	private SmartImageView photoImageView;  
	/**
	 * Launches the camera and keeps the path of the last photo, which is read back for request
	 * code 1.
	 */
	private CapturePhoto capturePhoto;
	private UploadImagePOP uploadImagePopup;
	private String currentPhotoPath;

	private Dialog progressDialog;

	OptionPicker typePicker;
	OptionPicker moneyTypePicker;
	/**
	 * questionTypes and subTypeOptions run in parallel: entry i of subTypeOptions holds the sub
	 * type names of questionTypes[i]. Both pickers and the selection listener rely on that shared
	 * order.
	 */
	private List<QuestionType> questionTypes=new ArrayList<>();
	private ArrayList<ArrayList<String>> subTypeOptions=new ArrayList<>();
	private String typeName;
	private String subTypeName;
	/**
	 * The last chosen indexes, so that reopening the type picker starts at the previous choice. On
	 * first use it starts at 0,0.
	 */
	private int selectedTypeIndex=0;
	private int selectedSubTypeIndex=0;
	List<String> moneyTypes=new ArrayList<>();
	/**
	 * Stays empty until a money type is picked, and is appended to the remark as is.
	 */
	private String selectedMoneyType="";

	@ViewInject(R.id.gridview)
	ImagePickerView imagePickerView;
	ImagePickerAdapter imageAdapter;
	/**
	 * The only list the upload reads from. imagePaths is rebuilt from it every time a preview is
	 * opened.
	 */
	List<ImageItem> selectedImages=new ArrayList<>();
	List<String> imagePaths=new ArrayList<>();
	
	/**
	 * Order number from the "ordNo" intent extra, sent unchanged as a request field.
	 */
	String orderNo;
	/**
	 * secondLevel, thirdLevel and workOrderRemark are filled by addWorkOrder just before submit
	 * reads them.
	 */
	String secondLevel;
	String thirdLevel;
	String workOrderRemark;
	/**
	 * Fixed first category level sent with every submission.
	 */
	String firstLevelName="问题单";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getWindow().getDecorView();
        // Views are configured and question types loaded before the image grid adapter is
        // attached.
        initView();
        
        int width = getWindowManager().getDefaultDisplay().getWidth();
		imageAdapter = new ImagePickerAdapter(activity, width, 3);
		imagePickerView.setAdapter(imageAdapter);
		imagePickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rebuilds the path list from selectedImages so the preview shows the current
				// images, opened at the tapped position. The result comes back under code 1002 and
				// goes to removeImages.
				imagePaths.clear();
				for(ImageItem imageItem:selectedImages){
					imagePaths.add(imageItem.path);
				}
				Intent previewIntent=new Intent(activity,PreviewDelActivity.class);
				previewIntent.putExtra("images", (Serializable)imagePaths);
				previewIntent.putExtra("position",position);
				startActivityForResult(previewIntent, 1002);
			}
		});
    }

	public void initView(){
		orderNo = getIntent().getStringExtra("ordNo");
		capturePhoto = new CapturePhoto(this);
		progressDialog = CustomProgressDialog.getProgressDialog(context, "请稍后...");
		titleView.setText("提交问题");
		
		// Picker results index this list, so index 0 maps to the first entry added here.
		moneyTypes.add("仓储费");
		moneyTypes.add("提货费");
		moneyTypes.add("运费");

		deliveryAbnormalSwitch=(Switch)findViewById(R.id.work_order_switch1);
		// Opening switch1 reveals row 1. Closing it also hides row 2, so that the nested row does
		// not stay visible after its parent question is gone.
		deliveryAbnormalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout1.setVisibility(View.VISIBLE);
				} else {
					selectLayout1.setVisibility(View.GONE);
					selectLayout2.setVisibility(View.GONE);
				}
			}
		});

		repairPossibleSwitch=(Switch)findViewById(R.id.work_order_switch2);
		repairPossibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout2.setVisibility(View.VISIBLE);
				} else {
					selectLayout2.setVisibility(View.GONE);
				}
			}
		});

		// This switch toggles the add-photo button rather than a follow-up row.
		shortageSignSwitch=(Switch)findViewById(R.id.work_order_switch3);
		shortageSignSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					photoImageView.setVisibility(View.VISIBLE);
				} else {
					photoImageView.setVisibility(View.GONE);
				}
			}
		});

		packageReceiveSwitch=(Switch)findViewById(R.id.work_order_switch4);
		// Closing hides rows 3, 4 and 5 together, which clears the whole nested chain below this
		// question.
		packageReceiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout3.setVisibility(View.VISIBLE);
				} else {
					selectLayout3.setVisibility(View.GONE);
					selectLayout4.setVisibility(View.GONE);
					selectLayout5.setVisibility(View.GONE);
				}
			}
		});

		packageRepairSwitch=(Switch)findViewById(R.id.work_order_switch5);
		// Rows 4 and 5 are shown and hidden as a pair.
		packageRepairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout4.setVisibility(View.VISIBLE);
					selectLayout5.setVisibility(View.VISIBLE);
				} else {
					selectLayout4.setVisibility(View.GONE);
					selectLayout5.setVisibility(View.GONE);
				}
			}
		});

		packageRepairFeeSwitch=(Switch)findViewById(R.id.work_order_switch6);
		// The listener changes nothing; the switch state is only read at submit time.
		packageRepairFeeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
			}
		});

		// Switch7 gets no listener; its state is only read by addWorkOrder.
		packageShortageReceiveSwitch=(Switch)findViewById(R.id.work_order_switch7);
		customerReceiveSwitch=(Switch)findViewById(R.id.work_order_switch8);
		// Switches 8 to 11 form a chain over rows 6 to 9. Closing any switch in the chain hides
		// its own row and every deeper row.
		customerReceiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout6.setVisibility(View.VISIBLE);
				} else {
					selectLayout6.setVisibility(View.GONE);
					selectLayout7.setVisibility(View.GONE);
					selectLayout8.setVisibility(View.GONE);
					selectLayout9.setVisibility(View.GONE);
				}
			}
		});

		customerRepairAgreeSwitch=(Switch)findViewById(R.id.work_order_switch9);
		customerRepairAgreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout7.setVisibility(View.VISIBLE);
				} else {
					selectLayout7.setVisibility(View.GONE);
					selectLayout8.setVisibility(View.GONE);
					selectLayout9.setVisibility(View.GONE);
				}
			}
		});

		canRepairSwitch=(Switch)findViewById(R.id.work_order_switch10);
		canRepairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout8.setVisibility(View.VISIBLE);
				} else {
					selectLayout8.setVisibility(View.GONE);
					selectLayout9.setVisibility(View.GONE);
				}
			}
		});

		needPartsSwitch=(Switch)findViewById(R.id.work_order_switch11);
		needPartsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
				if (isOpen) {
					selectLayout9.setVisibility(View.VISIBLE);
				} else {
					selectLayout9.setVisibility(View.GONE);
				}
			}
		});

		// Every detail section and follow-up row starts hidden; updateWorkOrderType later reveals
		// at most one section.
		layoutDeliveryDamage.setVisibility(View.GONE);
		layoutDeliveryShortage.setVisibility(View.GONE);
		layoutAdvancePayment.setVisibility(View.GONE);
		layoutPackageDamage.setVisibility(View.GONE);
		layoutPackageShortage.setVisibility(View.GONE);
		layoutInstallDamage.setVisibility(View.GONE);
		layoutOtherReason.setVisibility(View.GONE);
		selectLayout1.setVisibility(View.GONE);
		selectLayout2.setVisibility(View.GONE);
		selectLayout3.setVisibility(View.GONE);
		selectLayout4.setVisibility(View.GONE);
		selectLayout5.setVisibility(View.GONE);
		selectLayout6.setVisibility(View.GONE);
		selectLayout7.setVisibility(View.GONE);
		selectLayout8.setVisibility(View.GONE);
		selectLayout9.setVisibility(View.GONE);

		// question types and their sub types are loaded from the bundled asset
		StringBuilder sb=new StringBuilder();
		BufferedReader br = null;
		try {
			AssetManager am=getAssets();
			// Reads the whole asset line by line and joins the lines with no separator, which is
			// enough for JSON text.
			br=new BufferedReader(new InputStreamReader(am.open("questionType.json")));			
		    String line = null;
		    while ((line = br.readLine())!=null) {
		    	sb.append(line);
		    }
		    br.close();
		 } catch (IOException e) {
				// A read failure only shows a toast; parsing still runs in the finally block on
				// whatever text was collected.
				OtherUtils.showShortToastInAnyThread(context, R.string.network_error);
		 } finally {
			 // Expects a top-level object whose "data" array holds QuestionType records, each
			 // carrying a getThrees list. For example, data [{threes:[a,b]},{threes:[c]}] gives
			 // subTypeOptions [[a,b],[c]].
			 JSONObject jsonObject=JSONObject.parseObject(sb.toString());
			 JSONArray array=jsonObject.getJSONArray("data");
			 List<QuestionType> questionTypeList=JSONArray.parseArray(array.toJSONString(), QuestionType.class);
			 questionTypes=questionTypeList;
			 for(int i=0;i<questionTypeList.size();i++){
				 ArrayList<String> subTypeNames=new ArrayList<>();
				 for(int j=0;j<questionTypeList.get(i).getThrees().size();j++){
					 subTypeNames.add(questionTypeList.get(i).getThrees().get(j));
				 }
				 subTypeOptions.add(subTypeNames);
			 }
		}
	}


	@Event({R.id.tv_date_arrival,R.id.back_left,R.id.add_work_order_cancel_btn,R.id.add_work_order_btn ,R.id.work_order_money_type,
			R.id.work_order_type,R.id.add_work_order_img})
	private void onClick(View view){
		// Clicks reach here through the @Event id list. Back and cancel both close the screen
		// without saving anything.
		switch(view.getId()){
			case R.id.back_left:
				finish();
				break;

			case R.id.add_work_order_cancel_btn:
				finish();
				break;

			case R.id.add_work_order_btn:
				addWorkOrder();
				break;

			case R.id.work_order_type:
				checkWorkType();
				break;

			case R.id.work_order_money_type:
				// A new money picker is built on every tap. The chosen index options1 maps
				// straight into moneyTypes, and touching outside the picker does not dismiss it.
				moneyTypePicker=new OptionPickerBuilder(this ,new OptionSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3, View v) {
						selectedMoneyType=moneyTypes.get(options1);
						moneyTypeText.setText(selectedMoneyType);
					}
				}).setDividerColor(Color.BLACK)
						.setTextColorCenter(Color.BLACK)
						.setContentTextSize(20)
						.setOutSideCancelable(false)
						.build();
				moneyTypePicker.setPicker(moneyTypes);
				moneyTypePicker.show();
				break;
			case R.id.add_work_order_img:
				// Without camera permission, the request goes out with code 95 and the popup is
				// not shown. After granting, the user has to tap again.
				if (!PermissionUtil.hasPermission(context,Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 95);
				} else {
					uploadImagePopup = new UploadImagePOP(context,new PhotoSourceClickListener(R.id.add_work_order_img));
					uploadImagePopup.showAtLocation(rootView.findViewById(R.id.add_work_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;

			case R.id.tv_date_arrival:
				// The chosen date is written into arrivalDateEditText, which addWorkOrder requires
				// for the deferred-receipt type.
				CustomProgressDialog.showYuyueDatePicker(context,arrivalDateEditText).show();
				break;

			default:
				break;
		}
	}

	/**
	 * Two-level picker: options1 indexes questionTypes and option2 indexes
	 * subTypeOptions[options1]. The field shows "type-subtype", both indexes are stored, and
	 * updateWorkOrderType then switches the visible section.
	 */
	public void checkWorkType(){
		typePicker=new OptionPickerBuilder(this, new OptionSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				typeName=questionTypes.get(options1).getPickerViewText();
				subTypeName=subTypeOptions.get(options1).get(option2);
				workOrderTypeEditText.setText(typeName+"-"+subTypeName);
				selectedTypeIndex=options1;
				selectedSubTypeIndex=option2;
				updateWorkOrderType(subTypeName);
			}
		})
				.setDividerColor(Color.TRANSPARENT)
				.setTextColorCenter(Color.BLACK)
				.setContentTextSize(20)
				.setCancelText("取消")
				.setSubmitText("确认")
				.setOutSideCancelable(false).build();
		// The second argument must line up with questionTypes entry by entry, or option2 would
		// point into the wrong sub list.
		typePicker.setPicker(questionTypes, subTypeOptions);
		typePicker.setSelectOptions(selectedTypeIndex,selectedSubTypeIndex);
		typePicker.show();
	}
	
	/**
	 * Hides all seven sections and resets the description hint, then shows at most one section
	 * chosen by sub type name. typeName is set before this call, and that matters for the first
	 * test. The sub type "其他" only counts together with the type "暂不收货".
	 */
	public void updateWorkOrderType(String subTypeName){
		layoutDeliveryDamage.setVisibility(View.GONE);
		layoutDeliveryShortage.setVisibility(View.GONE);
		layoutAdvancePayment.setVisibility(View.GONE);
		layoutPackageDamage.setVisibility(View.GONE);
		layoutPackageShortage.setVisibility(View.GONE);
		layoutInstallDamage.setVisibility(View.GONE);
		layoutOtherReason.setVisibility(View.GONE);
		descriptionEditText.setHint("请输入问题描述");
		if("其他".equals(subTypeName)&&"暂不收货".equals(typeName)){
			layoutOtherReason.setVisibility(View.VISIBLE);
		}else if("家里装修".equals(subTypeName)){
			layoutOtherReason.setVisibility(View.VISIBLE);
		}else if("货发早了".equals(subTypeName)){
			layoutOtherReason.setVisibility(View.VISIBLE);
		}else if("外地出差".equals(subTypeName)){
			layoutOtherReason.setVisibility(View.VISIBLE);
		}else if("提货破损".equals(subTypeName)){
			layoutDeliveryDamage.setVisibility(View.VISIBLE);
		}else if("提货少件".equals(subTypeName)){
			// The delivery-shortage case also replaces the description hint.
			descriptionEditText.setHint("请备注少件数量及商品名称；无法异常请勿提货");
			layoutDeliveryShortage.setVisibility(View.VISIBLE);
		}else if("垫付费用".equals(subTypeName)){
			layoutAdvancePayment.setVisibility(View.VISIBLE);
		}else if("提货无货".equals(subTypeName)){
			// These sub types only show the add-photo button and no detail section.
			photoImageView.setVisibility(View.VISIBLE);
		}else if("拆包破损".equals(subTypeName)){
			layoutPackageDamage.setVisibility(View.VISIBLE);
		}else if("拆包少件".equals(subTypeName)){
			layoutPackageShortage.setVisibility(View.VISIBLE);
		}else if("安装破损".equals(subTypeName)){
			layoutInstallDamage.setVisibility(View.VISIBLE);
		}else if("产品工艺问题".equals(subTypeName)){
			layoutInstallDamage.setVisibility(View.VISIBLE);
		}else if("搬楼费".equals(subTypeName)){
			photoImageView.setVisibility(View.VISIBLE);
		}else if("空跑费".equals(subTypeName)){
			photoImageView.setVisibility(View.VISIBLE);
		}else if("商品信息不符".equals(subTypeName)){

		}
	}
	
	public void addWorkOrder(){
		// A sub type must be chosen first. The branch for that sub type joins labels with yes or
		// no answers using " # ". For example, delivery damage with both switches on and fee 120
		// gives "是否可以异常签收:是 # 是否可以维修：是 # 维修费用：120".
		if(!TextUtils.isEmpty(subTypeName)){
			secondLevel=typeName;
			thirdLevel =subTypeName;
			StringBuffer sb=new StringBuffer();
			if("提货破损".equals(subTypeName)){
				sb.append("是否可以异常签收:");
				if(deliveryAbnormalSwitch.isChecked()){
					sb.append("是");
					sb.append(" # 是否可以维修：");
					if(repairPossibleSwitch.isChecked()){
						sb.append("是");
						sb.append(" # 维修费用：");
						String feeAmount=repairFeeEditText.getText().toString().trim();
						// An empty fee is recorded as "0". Otherwise the fee must match
						// ^[1-9][0-9]*$: "120" passes, while "0", "012", "12.5" and "-5" show a
						// toast and return without submitting.
						if(TextUtils.isEmpty(feeAmount)){
							sb.append("0");
						}else{
							Pattern amountPattern =Pattern.compile("^" +"[1-9][0-9]*"+ "$");
							if(amountPattern.matcher(feeAmount).matches()){
								sb.append(feeAmount);
							}else{
								OtherUtils.showShortToastInAnyThread(context, "维修费用只能填写数字",2000);
								return;
							}
						}
					}else{
						sb.append("否");
					}					
				}else{
					sb.append("否");
				}
			}else if("提货少件".equals(subTypeName)){
				sb.append("是否可以异常签收:");
				if(shortageSignSwitch.isChecked()){
					sb.append("是");
				}else{
					sb.append("否");
				}
			}else if("垫付费用".equals(subTypeName)){
				// The category is appended even when no money type was ever picked, which leaves
				// nothing after the label.
				sb.append("费用类别：");
				sb.append(selectedMoneyType);
				sb.append(" # 费用金额：");
				// Same amount rule as the repair fee: empty gives "0", and anything other than a
				// positive integer without leading zeros aborts.
				String moneyAmount=advanceFeeEditText.getText().toString().trim();
				if(TextUtils.isEmpty(moneyAmount)){
					sb.append("0");
				}else{
					Pattern amountPattern =Pattern.compile("^" +"[1-9][0-9]*"+ "$");
					if(amountPattern.matcher(moneyAmount).matches()){
						sb.append(moneyAmount);
					}else{
						OtherUtils.showShortToastInAnyThread(context, "费用金额只能填写数字",2000);
						return;
					}
				}
			}else if("拆包破损".equals(subTypeName)){
				sb.append("顾客是否收货：");
				if(packageReceiveSwitch.isChecked()){
					sb.append("是");
					sb.append(" # 是否同意维修：");
					if(packageRepairSwitch.isChecked()){
						sb.append("是");
						sb.append(" # 是否会维修：");
						if(packageRepairFeeSwitch.isChecked()){
							sb.append("是");
							sb.append(" # 维修费用：");
							// Same amount rule again, with the empty check written the other way
							// round.
							String feeAmount=packageRepairFeeEditText.getText().toString().trim();
							if(!TextUtils.isEmpty(feeAmount)){
								Pattern amountPattern =Pattern.compile("^" +"[1-9][0-9]*"+ "$");
								if(amountPattern.matcher(feeAmount).matches()){
									sb.append(feeAmount);
								}else{
									OtherUtils.showShortToastInAnyThread(context, "维修费用只能填写数字",2000);
									return;
								}
							}else{
								sb.append("0");
							}							
						}else{
							sb.append("否");
						}
					}else{
						sb.append("否");
					}
				}else{
					sb.append("否");
				}
			}else if("拆包少件".equals(subTypeName)){
				sb.append("顾客是否收货：");
				if(packageShortageReceiveSwitch.isChecked()){
					sb.append("是");
				}else{
					sb.append("否");
				}
				sb.append(" # 少什么东西：");
				// The shortage text is appended as typed, even when it is empty.
				sb.append(packageShortageEditText.getText().toString().trim());
			}else if("安装破损".equals(subTypeName)||"产品工艺问题".equals(subTypeName)){
				sb.append("顾客是否收货：");
				if(customerReceiveSwitch.isChecked()){
					sb.append("是");
					sb.append(" # 顾客是否同意维修或赔偿：");			
					if(customerRepairAgreeSwitch.isChecked()){
						sb.append("是");
						sb.append(" # 是否可以维修：");			
						if(canRepairSwitch.isChecked()){
							sb.append("是");
							sb.append(" # 是否需要补件：");			
							if(needPartsSwitch.isChecked()){
								sb.append("是");
								sb.append(" # 补件需要什么：");
								String partsNeeded=partsNeededEditText.getText().toString().trim();
								if(StringUtils.isBlank(partsNeeded)){
									sb.append("无");
								}else{
									sb.append(partsNeeded);
								}								
							}else{
								sb.append("否");
							}							
						}else{
							sb.append("否");
						}						
					}else{
						sb.append("否");
					}					
				}else{
					sb.append("否");
				}
			}else if("暂不收货".equals(typeName)){
				String arrivalDate=arrivalDateEditText.getText().toString().trim();
				if(TextUtils.isEmpty(arrivalDate)||"请选择预计收货时间".equals(arrivalDate)){
					OtherUtils.showShortToastInAnyThread(context, "请选择预计收货时间",2000);
					return;
				}else if("其他".equals(subTypeName)){
					String remark=descriptionEditText.getText().toString().trim();
					if(TextUtils.isEmpty(remark)){
						OtherUtils.showShortToastInAnyThread(context, "请填写备注",2000);
						return;
					}
				}
				sb.append("预计收货时间：");
				sb.append(arrivalDateEditText.getText().toString());
			}
			// The description is appended after a single space in every branch. For a sub type
			// with no branch, the remark is that space followed by the description.
			String description=descriptionEditText.getText().toString().trim();
			if(!StringUtils.isBlank(description)){
				sb.append(" "+description);
			}
			// Stored in a field because submit reads fields rather than parameters.
			workOrderRemark=sb.toString();
			submit();
		}else{
			OtherUtils.showShortToastInAnyThread(context, "请先选择服务类型!", 2000);
		}
	}
	
	public void submit(){
		// All six file fields are always sent. The first n carry scaled images and the rest are
		// empty strings: two images fill file1 and file2, and file3 to file6 are "". If more than
		// six images are present, only the first six are sent.
		RequestParams params=new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("ordNo",orderNo);
		params.addBodyParameter("woRemark",workOrderRemark );
		params.addBodyParameter("firstLevel", firstLevelName);
		params.addBodyParameter("secondLevel", secondLevel);
		params.addBodyParameter("thirdLevel", thirdLevel);
		if(selectedImages.size()>5){
			params.addBodyParameter("file1",PicConvertUtil.Scal(selectedImages.get(0).path,activity));
			params.addBodyParameter("file2",PicConvertUtil.Scal(selectedImages.get(1).path,activity));
			params.addBodyParameter("file3",PicConvertUtil.Scal(selectedImages.get(2).path,activity));
			params.addBodyParameter("file4",PicConvertUtil.Scal(selectedImages.get(3).path,activity));
			params.addBodyParameter("file5",PicConvertUtil.Scal(selectedImages.get(4).path,activity));
			params.addBodyParameter("file6",PicConvertUtil.Scal(selectedImages.get(5).path,activity));
		}else if(selectedImages.size()>4){
			params.addBodyParameter("file1",PicConvertUtil.Scal(selectedImages.get(0).path,activity));
			params.addBodyParameter("file2",PicConvertUtil.Scal(selectedImages.get(1).path,activity));
			params.addBodyParameter("file3",PicConvertUtil.Scal(selectedImages.get(2).path,activity));
			params.addBodyParameter("file4",PicConvertUtil.Scal(selectedImages.get(3).path,activity));
			params.addBodyParameter("file5",PicConvertUtil.Scal(selectedImages.get(4).path,activity));
			params.addBodyParameter("file6","");
		}else if(selectedImages.size()>3){
			params.addBodyParameter("file1",PicConvertUtil.Scal(selectedImages.get(0).path,activity));
			params.addBodyParameter("file2",PicConvertUtil.Scal(selectedImages.get(1).path,activity));
			params.addBodyParameter("file3",PicConvertUtil.Scal(selectedImages.get(2).path,activity));
			params.addBodyParameter("file4",PicConvertUtil.Scal(selectedImages.get(3).path,activity));
			params.addBodyParameter("file5","");
			params.addBodyParameter("file6","");
		}else if(selectedImages.size()>2){
			params.addBodyParameter("file1",PicConvertUtil.Scal(selectedImages.get(0).path,activity));
			params.addBodyParameter("file2",PicConvertUtil.Scal(selectedImages.get(1).path,activity));
			params.addBodyParameter("file3",PicConvertUtil.Scal(selectedImages.get(2).path,activity));
			params.addBodyParameter("file4","");
			params.addBodyParameter("file5","");
			params.addBodyParameter("file6","");
		}else if(selectedImages.size()>1){
			params.addBodyParameter("file1",PicConvertUtil.Scal(selectedImages.get(0).path,activity));
			params.addBodyParameter("file2",PicConvertUtil.Scal(selectedImages.get(1).path,activity));
			params.addBodyParameter("file3","");
			params.addBodyParameter("file4","");
			params.addBodyParameter("file5","");
			params.addBodyParameter("file6","");
		}else if(selectedImages.size()>0){
			params.addBodyParameter("file1",PicConvertUtil.Scal(selectedImages.get(0).path,activity));
			params.addBodyParameter("file2","");
			params.addBodyParameter("file3","");
			params.addBodyParameter("file4","");
			params.addBodyParameter("file5","");
			params.addBodyParameter("file6","");
		}else{
			params.addBodyParameter("file1","");
			params.addBodyParameter("file2","");
			params.addBodyParameter("file3","");
			params.addBodyParameter("file4","");
			params.addBodyParameter("file5","");
			params.addBodyParameter("file6","");
		}

		// The progress dialog opens when the request starts and is dismissed on success or error.
		HBXHttpClient.post(ApiUrls.addWorkOrderUrl,params,new HBXHttpCommonCallback<String>(){
			@Override
			public void onStart() {
				super.onStart();
				progressDialog.show();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				CustomProgressDialog.dismissDialog(progressDialog);
				OtherUtils.logTestInfo("AddWorkOrderActivity",result);
				try{
					JSONObject jsonObject=JSON.parseObject(result);
					// Success is the string code "0": a toast is shown, the event is posted to
					// EventBus subscribers, RESULT_OK is set and the screen finishes. Any other
					// code shows the server's "msg". A response that cannot be parsed shows the
					// generic retry toast.
					if("0".equals(jsonObject.getString("code"))){
						OtherUtils.showShortToastInAnyThread(context, "提交问题成功，请等待示例公司客服回复",2000);
						Intent intent=new Intent();
						EventBus.getDefault().post(new WorkOrderSubmittedEvent("msg"));
						setResult(RESULT_OK, intent);
						finish();
					}else{
						OtherUtils.showShortToastInAnyThread(context, jsonObject.getString("msg"),2000);
					}
				}catch (Exception e){
					OtherUtils.showShortToastInAnyThread(context, "由于网络延迟,提交失败,请重试!",2000);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				CustomProgressDialog.dismissDialog(progressDialog);
				OtherUtils.showShortToast(context, "由于网络延迟,提交失败,请重试!");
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
	 * Handles taps inside the photo-source popup. Each branch assigns its own request code before
	 * launching, and onActivityResult dispatches on that code.
	 */
	class PhotoSourceClickListener implements View.OnClickListener{

		private int requestCode;
		
		PhotoSourceClickListener(int requestCode){
			this.requestCode=requestCode;
		}
		
		@Override
		public void onClick(View v) {			
			switch(v.getId()){
			case  R.id.tv_photo:

				// When OtherUtils.getVivoAndOppo() is true, the gallery option goes through
				// capturePhoto with code 2 and comes back as a Uri. Otherwise a multi-select
				// picker opens with code 1433, no in-picker camera and a limit of six minus the
				// current count, so four selected images leave room for two more.
				if (OtherUtils.getVivoAndOppo()) {
					requestCode=2;
					capturePhoto.dispatchTakePictureIntent(2,requestCode);
					uploadImagePopup.dismiss();

				} else {
					intent = new Intent();
					requestCode = 1433;
					AndroidImagePicker.getInstance().setSelectMode(1);
					AndroidImagePicker.getInstance().setShouldShowCamera(false);
					AndroidImagePicker.getInstance().setSelectLimit(6-selectedImages.size());
					intent.setClass(activity, ImagesGridActivity.class);
					startActivityForResult(intent, requestCode);
					uploadImagePopup.dismiss();
				}
				break;
			case  R.id.tv_camera:
				// The camera needs a non-null image file location. Its result arrives under code 1
				// and is read from the path capturePhoto kept.
				if(OtherUtils.getImageFileLocation()==null){
					OtherUtils.showShortToastInAnyThread(context,"未检测到内存卡,无法拍照");
				}else{
					requestCode=1;
					capturePhoto.dispatchTakePictureIntent(1,requestCode);
					uploadImagePopup.dismiss();
				}
				break;
			}			
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Each add branch appends to selectedImages and to the
		// adapter, which keeps them aligned, and hides the add-photo button once the count reaches
		// six.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1433) {
				List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
				selectedImages.addAll(images);
				imageAdapter.addAll(images);
				imageAdapter.notifyDataSetChanged();
				imagePickerView.refreshDrawableState();
				if(selectedImages.size()>=6){
					photoImageView.setVisibility(View.GONE);
				}
			} else if(requestCode == 1){
				currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
				ImageItem imageItem=new ImageItem(currentPhotoPath,"",0);
				selectedImages.add(imageItem);
				imageAdapter.add(imageItem);
				imageAdapter.notifyDataSetChanged();
				imagePickerView.refreshDrawableState();
				if(selectedImages.size()>=6){
					photoImageView.setVisibility(View.GONE);
				}
			}else if(requestCode==2){
				// If no Uri comes back, nothing is added.
				Uri uri = data.getData();
				if (uri != null) {
					currentPhotoPath = PicConvertUtil.getPath(context, uri);
					ImageItem imageItem=new ImageItem(currentPhotoPath,"",0);
					selectedImages.add(imageItem);
					imageAdapter.add(imageItem);
					imageAdapter.notifyDataSetChanged();
					imagePickerView.refreshDrawableState();
					if(selectedImages.size()>=6){
						photoImageView.setVisibility(View.GONE);
					}
				}
			}else if(requestCode==1002){
				// The preview returns the paths that remain after deletions.
				removeImages(data.getStringArrayListExtra("images"));
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 95 is handled here. A denial shows a toast; a grant does nothing more, so the
		// user taps the photo button again.
		if (requestCode == 95) {
			if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Toast.makeText(context,"你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦",Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// keeps only the images still listed after deletion in the preview screen
	public void removeImages(List<String> remainImages) {
		// Does nothing when the count is unchanged. Otherwise it keeps, in their original order,
		// the items whose path is still listed: [a,b,c] with [a,c] remaining becomes [a,c]. The
		// adapter is then rebuilt from that list.
		if (remainImages.size() != selectedImages.size()) {
			List<ImageItem> images=new ArrayList<>();
			for (ImageItem imageItem : selectedImages) {
				if (remainImages.contains(imageItem.path))
					images.add(imageItem);
			}
			imageAdapter.clear();
			selectedImages.clear();
			selectedImages.addAll(images);
			imageAdapter.addAll(selectedImages);
			imageAdapter.notifyDataSetChanged();
			imagePickerView.refreshDrawableState();

			if (selectedImages.size() < 6)
				photoImageView.setVisibility(View.VISIBLE);
		}

	}

	
}
