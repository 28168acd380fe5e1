/*
 * Shows one service order in full and offers the actions its current state allows. onCreate reads
 * recId (and ordNo when given) from the launching intent, binds the load-number list, wires
 * long-press copying and sizes the photo tiles from the screen width. onResume then calls
 * loadOrderDetail, so the order is fetched again each time the screen returns to the foreground.
 * loadOrderDetail posts recId with the token, fills every row, hides rows whose value is empty,
 * and picks the button set from the order status, arrival flag, pick flag, order type and
 * complaint flag. The action methods read the fields that load caches (orderDetail, ordNo,
 * guestPhone, image lists) and start other screens with them, so a tap before the first successful
 * load finds them unset.
 */
package com.app.redshirt.activity.order;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.security.rp.RPSDK;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.order.complaint.ComplaintDetailActivity;
import com.app.redshirt.activity.order.finish.FinishOrder2Activity;
import com.app.redshirt.activity.order.finish.FinishOrder3Activity;
import com.app.redshirt.activity.order.finish.FinishOrderActivity;
import com.app.redshirt.activity.order.refund.RefundRefuseDetailActivity;
import com.app.redshirt.adapter.LoadNoAdapter;
import com.app.redshirt.dispatch.ServiceType;
import com.app.redshirt.model.order.LoadNo;
import com.app.redshirt.model.order.OrderDetail;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.PhoneUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.permission.PermissionUtil;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.PopWindowCardPopup;
import com.pizidea.imagepicker.Util;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.order_detail_layout)
public class OrderDetailActivity extends BaseActivity {

    /**
     * Shows the latest order log text, or a status-based fallback message when the log text is
     * empty.
     */
    @ViewInject(R.id.prcontent)
    TextView prContent;

    @ViewInject(R.id.logdate)
    TextView logDate;

    /**
     * Shows the guest name; a long press copies guestName to the clipboard.
     */
    @ViewInject(R.id.pocontent)
    TextView poContent;

    /**
     * Shows the guest address; its long-press copy listener is attached only by a load that
     * returns a non-empty address.
     */
    @ViewInject(R.id.gustaddr)
    TextView guestAddr;


    @ViewInject(R.id.stype_val)
    TextView orderTypeVal;

    @ViewInject(R.id.ordno_val)
    TextView ordNoVal;

    @ViewInject(R.id.business_val)
    TextView businessVal;

    @ViewInject(R.id.movefloors_val)
    TextView moveFloorsVal;

    /**
     * Sales platform text; it shows "无" ("none") when the platform is null, and its row is hidden
     * together with the sale number row when the platform is empty.
     */
    @ViewInject(R.id.cancellation_val)
    TextView salesPlatformVal;

    /**
     * Row for the sale number (tmallNo); hidden when the platform is empty or is "其它" ("other").
     */
    @ViewInject(R.id.cancel_layout)
    LinearLayout saleNoLayout;

    @ViewInject(R.id.saleno_val)
    TextView saleNoVal;

    @ViewInject(R.id.goodsname_val)
    TextView goodsNameVal;

    @ViewInject(R.id.ordgmt_val)
    TextView ordGmtVal;

    @ViewInject(R.id.ordgmt_layout)
    LinearLayout ordGmtLayout;

    @ViewInject(R.id.volum_val)
    TextView volumeVal;


    @ViewInject(R.id.weight_val)
    TextView weightVal;

    @ViewInject(R.id.ordOutletfee_val)
    TextView outletFeeVal;

    @ViewInject(R.id.isarrival_val)
    TextView isArrivalVal;


    @ViewInject(R.id.lcompay_val)
    TextView logisticsCompanyVal;

    /**
     * Lists one entry for each comma-separated piece of loadNo through loadNoAdapter. A long press
     * on the list copies the whole raw loadNo string, not a single entry.
     */
    @ViewInject(R.id.dvyno)
    RecyclerView deliveryNoList;


    @ViewInject(R.id.dvyphone_val)
    TextView deliveryPhoneVal;


    @ViewInject(R.id.dvypaddr_val)
    TextView deliveryAddrVal;

    @ViewInject(R.id.mand_val)
    TextView mandVal;

    @ViewInject(R.id.mand_layout)
    LinearLayout mandLayout;

    /**
     * The pickup, finish and other photo tiles each show the first URL of their comma-separated
     * list; tapping one opens the whole list in BigImageActivity.
     */
    @ViewInject(R.id.gpic)
    ImageView goodsPicView;

    @ViewInject(R.id.fpic)
    ImageView finishPicView;

    @ViewInject(R.id.opic)
    ImageView otherPicView;

    @ViewInject(R.id.pickup_content)
    TextView pickupContent;

    @ViewInject(R.id.finish_content)
    TextView finishContent;

    @ViewInject(R.id.other_content)
    TextView otherContent;


    /**
     * recId comes from the launching intent. ordNo does too where the caller has it, and each load
     * sets it from the loaded detail (a push passes recId alone).
     */
    String ordNo;
    String recId;

    /**
     * detailButton1 to detailButton3 sit on the bottom bar; each load reassigns their text and
     * click listener according to the order state.
     */
    @ViewInject(R.id.detail_button_1)
    Button detailButton1;

    @ViewInject(R.id.detail_button_2)
    Button detailButton2;

    @ViewInject(R.id.detail_button_3)
    Button detailButton3;

    /**
     * Opens detailBtnsDialog, which holds detailButton4 to detailButton7. It is made INVISIBLE
     * when the chosen button set fits on the bar.
     */
    @ViewInject(R.id.moreBtn)
    LinearLayout moreButton;

    /**
     * Guest phone from the last load. callphone dials it, and dispatched and openReschedule look
     * it up in the call log.
     */
    String guestPhone;

    String guestName;

    /**
     * detailButton4 to detailButton7 live in detailBtnsDialog. They are found again after each
     * load creates a new dialog, so listeners set on them belong to that dialog only.
     */
    TextView detailButton4;

    TextView detailButton5;

    TextView detailButton6;

    TextView detailButton7;

    /**
     * Shared Intent used by most action methods. Each one replaces it with a new Intent before
     * adding extras, so no extras carry over from one action to the next.
     */
    Intent intent;

    /**
     * Raw comma-separated load numbers from the last load, e.g. "A1,B2". loadOrderDetail splits it
     * into loadNoList, and the list's long press copies it unsplit.
     */
    String loadNo;

    /**
     * Value shown in saleNoVal and copied by its long press; set from ordTmallno on each load.
     */
    String tmallNo;

    @ViewInject(R.id.connect_business_img)
    ImageView connectBusinessImg;

    @ViewInject(R.id.connect_customer_img)
    ImageView connectCustomerImg;

    @ViewInject(R.id.callphone_img)
    ImageView callPhoneImg;


    /**
     * Complaint banner; shown when the order has a complaint and hidden again by a tap on
     * close_tips.
     */
    @ViewInject(R.id.complaint_layout)
    RelativeLayout complaintLayout;

    @ViewInject(R.id.tips)
    TextView tipsText;


    @ViewInject(R.id.ordgmt)
    TextView ordGmtLabel;

    @ViewInject(R.id.floors_layout)
    LinearLayout floorsLayout;

    @ViewInject(R.id.cancellation_layout)
    LinearLayout salesPlatformLayout;

    @ViewInject(R.id.lcompay_layout)
    LinearLayout logisticsCompanyLayout;

    @ViewInject(R.id.ordno_layout)
    LinearLayout ordNoLayout;

    @ViewInject(R.id.dvyphone_layout)
    RelativeLayout deliveryPhoneLayout;

    @ViewInject(R.id.dvypaddr_layout)
    LinearLayout deliveryAddrLayout;

    @ViewInject(R.id.volume_layout)
    LinearLayout volumeLayout;

    @ViewInject(R.id.weight_layout)
    LinearLayout weightLayout;

    @ViewInject(R.id.opic_layout)
    RelativeLayout otherPicLayout;

    @ViewInject(R.id.shoping_layout)
    RelativeLayout shopingLayout;

    @ViewInject(R.id.shoping)
    ImageView shopingImage;

    @ViewInject(R.id.shoping_text)
    TextView shopingText;

    @ViewInject(R.id.gpic_layout)
    RelativeLayout goodsPicLayout;

    @ViewInject(R.id.fpic_layout)
    RelativeLayout finishPicLayout;

    @ViewInject(R.id.connect_business)
    TextView connectBusiness;

    @ViewInject(R.id.connect_customer)
    TextView connectCustomer;

    @ViewInject(R.id.callphone)
    TextView callPhone;

    @ViewInject(R.id.topay_fee_layout)
    LinearLayout topayFeeLayout;

    @ViewInject(R.id.goods_desc_layout)
    LinearLayout goodsDescLayout;

    @ViewInject(R.id.topay_fee)
    TextView topayFee;

    @ViewInject(R.id.goods_desc)
    TextView goodsDesc;

    @ViewInject(R.id.ordgmt_unit)
    TextView ordGmtUnit;

    @ViewInject(R.id.return_layout)
    LinearLayout returnLayout;
    @ViewInject(R.id.receive_contacts)
    TextView receiveContacts;
    @ViewInject(R.id.receive_contacts_layout)
    LinearLayout receiveContactsLayout;
    @ViewInject(R.id.receive_phone)
    TextView receivePhone;
    @ViewInject(R.id.receive_phone_layout)
    RelativeLayout receivePhoneLayout;
    @ViewInject(R.id.receive_address)
    TextView receiveAddress;
    @ViewInject(R.id.receive_address_layout)
    LinearLayout receiveAddressLayout;
    @ViewInject(R.id.receive_logist)
    TextView receiveLogist;
    @ViewInject(R.id.receive_logist_layout)
    LinearLayout receiveLogistLayout;
    @ViewInject(R.id.insured_layout)
    LinearLayout insuredLayout;

    @ViewInject(R.id.insured)
    TextView insuredText;

    @ViewInject(R.id.delivery_type)
    TextView deliveryType;

    @ViewInject(R.id.d_btns_layout)
    LinearLayout buttonsLayout;

    @ViewInject(R.id.business_level)
    TextView businessLevel;

    /**
     * Dialog behind moreButton that holds detailButton4 to detailButton7. Each successful load
     * creates it and the moreBtn tap shows it, so that tap depends on a load having finished.
     */
    Dialog detailBtnsDialog;


    @ViewInject(R.id.station_remark_text)
    private TextView stationRemarkText;

    @ViewInject(R.id.station_remark)
    LinearLayout stationRemarkLayout;

    @ViewInject(R.id.customer_remark)
    private LinearLayout customerRemarkLayout;
    @ViewInject(R.id.business_remark)
    private LinearLayout businessRemarkLayout;

    @ViewInject(R.id.customer_remark_text)
    private TextView customerRemarkText;
    @ViewInject(R.id.business_remark_text)
    private TextView businessRemarkText;

    /**
     * Small complaint marker, visible only when the last load reported a complaint.
     */
    @ViewInject(R.id.complaint)
    ImageView complaintIcon;

    /**
     * deliveryAddr and deliveryPhone are cached for the long-press copy listeners and for
     * callLogistphone, which reads deliveryPhone at tap time.
     */
    private String deliveryAddr;
    private String deliveryPhone;

    @ViewInject(R.id.isarrival)
    TextView isArrival;

    @ViewInject(R.id.entre_endtime)
    private TextView entreEndTime;

    /**
     * Service type key compared against ServiceType keys to choose rows and buttons; finished()
     * instead compares the display text from getOrdType.
     */
    private String orderType;
    private String takeImgUrl;
    /**
     * Set to "1" once callphone places a call and passed to DispatchedActivity as "isCall"; it
     * stays null until then.
     */
    private String callFlag;

    @ViewInject(R.id.delivery_type_layout)
    LinearLayout deliveryTypeLayout;
    @ViewInject(R.id.fee_type_layout)
    LinearLayout feeTypeLayout;
    @ViewInject(R.id.fee_type)
    TextView feeType;
    @ViewInject(R.id.requirement)
    TextView requirement;
    @ViewInject(R.id.requirement_layout)
    LinearLayout requirementLayout;

    @ViewInject(R.id.receive_logist_no)
    TextView receiveLogistNo;
    @ViewInject(R.id.receive_logist_no_layout)
    LinearLayout receiveLogistNoLayout;

    /**
     * Shown only while arrivalFlag is "0"; a tap on it runs setArrival.
     */
    @ViewInject(R.id.set_arrival)
    TextView setArrivalButton;
    @ViewInject(R.id.refund_layout)
    RelativeLayout refundLayout;

    @ViewInject(R.id.refund_tips)
    TextView refundTips;

    /**
     * Detail parsed by the last successful load. The action methods read extras from it, so they
     * depend on at least one load having succeeded.
     */
    OrderDetail orderDetail;

    /**
     * Passed to DispatchedActivity as "dispatch". It starts as "0" and is set to "1" when the
     * first button becomes "再次预约" (book again).
     */
    String dispatchFlag = "0";

    @ViewInject(R.id.ordimg_layout)
    LinearLayout orderImgLayout;

    @ViewInject(R.id.fault_layout)
    LinearLayout faultLayout;

    @ViewInject(R.id.fault_desc)
    TextView faultDesc;

    @ViewInject(R.id.rl_video)
    RelativeLayout videoLayout;
    @ViewInject(R.id.other_layout)
    LinearLayout otherLayout;
    @ViewInject(R.id.other_val)
    TextView otherVal;

    /**
     * Adapter over loadNoList. onCreate creates it with the empty list, and each load refills the
     * list and hands it back through setList.
     */
    LoadNoAdapter loadNoAdapter;

    /**
     * Set true by any image section that has photos; it decides whether the whole photo block
     * orderImgLayout is shown.
     */
    private boolean hasImages = false;
    @ViewInject(R.id.return_img_layout)
    RelativeLayout returnImgLayout;
    @ViewInject(R.id.return_pic)
    ImageView returnPic;
    @ViewInject(R.id.return_content)
    TextView returnContent;
    /**
     * Comma-separated return photo URLs. The first one fills returnPic and a tap on return_pic
     * opens the full list.
     */
    String returnImgs;
    /**
     * Sent as the "worker" extra by updateWorker; each load resets it to null.
     */
    String workerId;
    /**
     * Backing list for loadNoAdapter; cleared and refilled when a load brings a non-empty loadNo.
     */
    ArrayList<LoadNo> loadNoList = new ArrayList<>();

    /**
     * Status code from the last load; the button branches in loadOrderDetail compare it against
     * fixed string codes.
     */
    private String orderStatus;
    /**
     * Arrival flag from the last load. "0" shows the not-arrived text and the set-arrival button,
     * and in status "8" only "1" offers dispatch.
     */
    private String arrivalFlag;
    @ViewInject(R.id.trunk_layout)
    private LinearLayout trunkLayout;
    /**
     * Pick flag (pgIspick). A value of "1", like the repair, install and return-goods types,
     * leaves out the pickup-check button.
     */
    private String pickFlag;
    /**
     * takeImgs, finishImgs and otherImgs hold comma-separated photo URLs from the last load. The
     * first URL fills the thumbnail and the tap handlers pass the full list on.
     */
    String takeImgs;
    String finishImgs;
    String otherImgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras may be absent; then recId and ordNo both stay null until something sets them.
        Bundle ext = getIntent().getExtras();
        if (null != ext) {
            recId = ext.getString("recId");
            ordNo = ext.getString("ordNo");
        }

        // 初始化
        loadNoAdapter = new LoadNoAdapter(context, loadNoList);
        // The adapter wraps the same loadNoList object that each load refills, so the RecyclerView
        // shows whatever the latest load put there once setList is called.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        deliveryNoList.setLayoutManager(linearLayoutManager);      // 1、定义布局管理器。
        deliveryNoList.setAdapter(loadNoAdapter);// 3、 绑定适配器，有数据


        // Each long-press copy listener reads its field at tap time, so it copies the value from
        // the latest load. Each one returns false, reporting the long click as not consumed.
        poContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) RPSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(guestName);
                Toast.makeText(OrderDetailActivity.this.activity, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Copies the whole unsplit loadNo string, e.g. "A1,B2", rather than the entry that was
        // pressed.
        deliveryNoList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) RPSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(loadNo);
                Toast.makeText(OrderDetailActivity.this.activity, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Copies the ordNo field, which each load overwrites with the order number from the
        // detail.
        ordNoVal.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) RPSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(ordNo);
                Toast.makeText(OrderDetailActivity.this.activity, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Copies tmallNo as set by the latest load.
        saleNoVal.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) RPSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tmallNo);
                Toast.makeText(OrderDetailActivity.this.activity, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Photo tiles are sized so that four fit across the screen after 40 dp of margin: screen
        // width minus 40 dp, divided by 4. For example, on a 1080 px wide display where 40 dp
        // converts to 120 px, each tile is (1080 − 120) / 4 = 240 px.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int viewHeight = Math.round((point.x - Util.dp2px(context, 40.0F)) / 4);
        // Only the width of shopingLayout's params is changed. That same params object is then
        // given to the four other photo containers, so all five share one width and whatever
        // height shopingLayout's params carry.
        ViewGroup.LayoutParams layoutParams = shopingLayout.getLayoutParams();
        layoutParams.width = viewHeight;
        shopingLayout.setLayoutParams(layoutParams);

        finishPicLayout.setLayoutParams(layoutParams);
        otherPicLayout.setLayoutParams(layoutParams);
        goodsPicLayout.setLayoutParams(layoutParams);
        returnImgLayout.setLayoutParams(layoutParams);


        // The image views get a square box of the same size, taken from shopingImage's params and
        // shared by all five.
        ViewGroup.LayoutParams layoutParams1 = shopingImage.getLayoutParams();
        layoutParams1.height = viewHeight;
        layoutParams1.width = viewHeight;
        shopingImage.setLayoutParams(layoutParams1);
        goodsPicView.setLayoutParams(layoutParams1);
        finishPicView.setLayoutParams(layoutParams1);
        otherPicView.setLayoutParams(layoutParams1);
        returnPic.setLayoutParams(layoutParams1);

    }

    /**
     * Reloads on every resume, not only the first, so changes made on screens started from here
     * (dispatch, finish, remark, give-up and others) show when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadOrderDetail();

    }


    /**
     * Fetches the detail for recId and redraws the screen from it. It runs on each resume and
     * after setArrival, so the code sets both VISIBLE and GONE for most rows and makes all buttons
     * visible again before the status branches hide some.
     */
    private void loadOrderDetail() {
        // The request carries only the session token and recId; ordNo is not sent, so a launch
        // that carries only recId loads the same way.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("recId", recId);


        HBXHttpClient.post(ApiUrls.findEntreOrderDetailUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // The loading dialog is shown only while the activity is not finishing, because
                // showing a dialog on a finishing activity's window can fail.
                if (!OrderDetailActivity.this.isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {

                try {

                    // The dialog is dismissed before parsing, so it closes for success codes,
                    // error codes and parse failures alike.
                    CustomProgressDialog.dismissDialog(loadingDialog);
                    HBXHttpResponseWithObject response = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // Only code "1" counts as success; any other code shows the server message and
                    // leaves the previous content on screen.
                    if ("1".equals(response.getCode())) {
                        // data is turned back into JSON text with toString, and fastjson parses
                        // that text again into OrderDetail.
                        orderDetail = JSON.parseObject(response.getData().toString(), OrderDetail.class);

                        // These values are cached in fields because click handlers and action
                        // methods read them after this callback returns.
                        guestName = orderDetail.getOrdGuestname();
                        guestPhone = orderDetail.getOrdGuestphone();
                        // ordNo is replaced by the order number from the detail, so copy, chat and
                        // the action screens use the server value even when the intent gave none.
                        ordNo = orderDetail.getOrdNo();
                        String ordEntreName = orderDetail.getOrdEntreName();
                        String ordMovefloor = orderDetail.getOrdMovefloor();
                        String ordSalesPlatform = orderDetail.getOrdSalesPlatform();
                        String goodsAllName = orderDetail.getGoodsAllName();
                        String ordGdsamt = orderDetail.getOrdGdsamt();
                        arrivalFlag = orderDetail.getOrdArrival();
                        String ordArrivaltime = orderDetail.getOrdArrivaltime();
                        deliveryAddr = orderDetail.getOrdDvyaddress();
                        deliveryPhone = orderDetail.getOrdDvyphone();
                        String ordLogisticsCompany = orderDetail.getOrdLogisticsCompany();
                        loadNo = orderDetail.getOrdLoadno();
                        String ordServdemand = orderDetail.getOrdServdemand();

                        String orderLogInfo = orderDetail.getOrderLogInfo();
                        String orderLogDate = orderDetail.getOrderLogDate();
                        goodsFirst = orderDetail.getOrdGoodsFirst();
                        String guestAddress = orderDetail.getOrdGuestaddress();
                        tmallNo = orderDetail.getOrdTmallno();

                        String ordVolume = orderDetail.getOrdVolume();
                        String ordWeight = orderDetail.getOrdWeight();

                        Float ordOutletsfee = orderDetail.getOrdOutletsfee();

                        String ordEnddate = orderDetail.getOrdEnddate();
                        String ordOutletmemo = orderDetail.getOrdOutletmemo();
                        String ordCustomerOutsidememo = orderDetail.getOrdCustomerOutsidememo();
                        String ordEntrememo = orderDetail.getOrdEntrememo();

                        // Image lists and counts arrive as separate fields. Each photo section
                        // below shows when its count is above zero, not when its URL text is
                        // non-empty.
                        takeImgs = orderDetail.getTakeImgs();
                        takeImgUrl = orderDetail.getTakeImgUrl();
                        int takeImgCount = orderDetail.getTakeImgCount();
                        finishImgs = orderDetail.getFinishImgs();
                        int finishImgCount = orderDetail.getFinishImgCount();
                        otherImgs = orderDetail.getOtherImgs();
                        int otherImgCount = orderDetail.getOtherImgCount();

                        // orderStatus and pickFlag are kept in fields and drive the button
                        // branches further down.
                        orderStatus = orderDetail.getOrdStatus();

                        pickFlag = orderDetail.getPgIspick();

                        allGoodsImgUrl = orderDetail.getAllGoodsImgUrl();
                        orderType = orderDetail.getOrderType();
                        // The log text wins. Without it, status "11" shows a prompt to re-book the
                        // customer visit, and status "13" says a postponement was requested and is
                        // awaited. For any other status with empty log text, prContent keeps
                        // whatever it showed before.
                        if (StringUtils.isNotEmpty(orderLogInfo)){
                            prContent.setText(orderLogInfo);
                        }else if ("11".equals(orderStatus)){
                            prContent.setText("该订单已超期，请重新预约顾客上门服务");
                        }else if ("13".equals(orderStatus)){
                            prContent.setText("申请延期的订单，等待红背心延期");
                        }

                        logDate.setText(orderLogDate);
                        poContent.setText(guestName);
                        guestAddr.setText(guestAddress);
                        // The listener captures the local guestAddress, so it copies this load's
                        // address. A later load that has an address replaces it through
                        // setOnLongClickListener.
                        if (StringUtils.isNotEmpty(guestAddress)){
                            guestAddr.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) RPSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(guestAddress);
                                    Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            });
                        }

                        orderTypeVal.setText(orderDetail.getOrdType());
                        ordNoVal.setText(ordNo);
                        businessVal.setText(ordEntreName);
                        moveFloorsVal.setText(ordMovefloor);
                        // Shows "无" ("none") for a null platform. The text is set again below when
                        // the platform is non-empty.
                        salesPlatformVal.setText(ordSalesPlatform == null ? "无" : ordSalesPlatform);
                        saleNoVal.setText(tmallNo);

                        // The amount row shows only with a non-empty amount, and the install type
                        // then hides it regardless. For the repair type, the same row is
                        // relabelled further down as a repair count with the unit "处".
                        if (StringUtils.isNotEmpty(ordGdsamt)) {
                            ordGmtVal.setText(ordGdsamt);
                            ordGmtLayout.setVisibility(View.VISIBLE);
                        } else {
                            ordGmtLayout.setVisibility(View.GONE);
                        }
                        if (ServiceType.INSTALL.getKey().equals(orderType)) {
                            ordGmtLayout.setVisibility(View.GONE);
                        }

                        // 体积
                        if (StringUtils.isNotEmpty(ordVolume)) {
                            volumeLayout.setVisibility(View.VISIBLE);
                            volumeVal.setText(ordVolume);
                        } else {
                            volumeLayout.setVisibility(View.GONE);
                        }
                        // 重量
                        if (StringUtils.isNotEmpty(ordWeight)) {
                            weightLayout.setVisibility(View.VISIBLE);
                            weightVal.setText(ordWeight);
                        } else {
                            weightLayout.setVisibility(View.GONE);
                        }


                        // "不搬楼" ("no floor carrying") hides the floors row. Any other value,
                        // including null, shows it with that value, though later order-type checks
                        // can hide it again.
                        if ("不搬楼".equals(ordMovefloor)) {
                            floorsLayout.setVisibility(View.GONE);

                        } else {
                            floorsLayout.setVisibility(View.VISIBLE);
                            moveFloorsVal.setText(ordMovefloor);
                        }


                        // An empty platform hides both the platform row and the sale number row.
                        // "其它" ("other") keeps the platform but hides the sale number.
                        if (StringUtils.isNotEmpty(ordSalesPlatform)) {
                            if ("其它".equals(ordSalesPlatform))
                                saleNoLayout.setVisibility(View.GONE);
                            else {
                                saleNoLayout.setVisibility(View.VISIBLE);
                                saleNoVal.setText(orderDetail.getOrdTmallno());
                            }
                            salesPlatformVal.setText(ordSalesPlatform);

                        } else {
                            salesPlatformLayout.setVisibility(View.GONE);
                            saleNoLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(ordLogisticsCompany)) {
                            logisticsCompanyVal.setText(ordLogisticsCompany);
                        } else {
                            logisticsCompanyLayout.setVisibility(View.GONE);
                        }

                        // Splits the load numbers on commas, so "A1,B2" gives two LoadNo entries,
                        // each created with "0" as its second argument. split drops trailing empty
                        // pieces, so "A1," gives one entry.
                        if (StringUtils.isNotEmpty(loadNo)) {
                            String[] loadNoArray = loadNo.split(",");
                            loadNoList.clear();

                            for (String loadNoStr : loadNoArray) {
                                // This local LoadNo shadows the loadNo field inside the loop; the
                                // field string itself is left unchanged.
                                LoadNo loadNo = new LoadNo(loadNoStr, "0");
                                loadNoList.add(loadNo);
                            }

                            // The adapter receives the same list object it already wraps, after
                            // its contents have been replaced.
                            loadNoAdapter.setList(loadNoList);


                        } else {
                            ordNoLayout.setVisibility(View.GONE);

                        }
                        if (StringUtils.isNotEmpty(deliveryPhone)) {
                            deliveryPhoneVal.setText(deliveryPhone);
                        } else {
                            deliveryPhoneLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(deliveryAddr)) {
                            deliveryAddrVal.setText(deliveryAddr);
                        } else {
                            deliveryAddrLayout.setVisibility(View.GONE);
                        }

                        // The refund banner appears only when a refund order id exists. Its tap
                        // opens RefundRefuseDetailActivity with that refund id passed as "recId",
                        // not with this order's recId.
                        if (StringUtils.isNotEmpty(orderDetail.getRefundOrderId())) {
                            refundTips.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    intent = new Intent();
                                    intent.setClass(context, RefundRefuseDetailActivity.class);
                                    intent.putExtra("recId", orderDetail.getRefundOrderId());
                                    startActivity(intent);
                                }
                            });

                            refundLayout.setVisibility(View.VISIBLE);
                        } else {
                            refundLayout.setVisibility(View.GONE);
                        }

                        // The return-receiver rows below follow one rule each: show the row with
                        // its value when the value is non-empty, otherwise hide it.
                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnReceiver())) {
                            receiveContacts.setText(orderDetail.getOrdReturnReceiver());
                            receiveContactsLayout.setVisibility(View.VISIBLE);
                        } else {
                            receiveContactsLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnReceiverPhone())) {
                            receivePhone.setText(orderDetail.getOrdReturnReceiverPhone());
                            receivePhoneLayout.setVisibility(View.VISIBLE);
                        } else {
                            receivePhoneLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnReceiverAddr())) {
                            receiveAddress.setText(orderDetail.getOrdReturnReceiverAddr());
                            receiveAddressLayout.setVisibility(View.VISIBLE);
                        } else {
                            receiveAddressLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnLogisticsname())) {
                            receiveLogist.setText(orderDetail.getOrdReturnLogisticsname());
                            receiveLogistLayout.setVisibility(View.VISIBLE);
                        } else {
                            receiveLogistLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnLogisticsno())) {
                            receiveLogistNo.setText(orderDetail.getOrdReturnLogisticsno());
                            receiveLogistNoLayout.setVisibility(View.VISIBLE);
                        } else {
                            receiveLogistNoLayout.setVisibility(View.GONE);
                        }

                        // The insured row is also hidden when the price is exactly the string "0";
                        // other zero spellings such as "0.00" still show.
                        if (StringUtils.isNotEmpty(orderDetail.getOrdInsuredPrice()) && !"0".equals(orderDetail.getOrdInsuredPrice())) {
                            insuredText.setText(orderDetail.getOrdInsuredPrice());
                            insuredLayout.setVisibility(View.VISIBLE);
                        } else {
                            insuredLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnDeliveryMethod())) {
                            deliveryType.setText(orderDetail.getOrdReturnDeliveryMethod());
                            deliveryTypeLayout.setVisibility(View.VISIBLE);
                        } else {
                            deliveryTypeLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnPayMethod())) {
                            feeType.setText(orderDetail.getOrdReturnPayMethod());
                            feeTypeLayout.setVisibility(View.VISIBLE);
                        } else {
                            feeTypeLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(orderDetail.getOrdReturnPackAsk())) {
                            requirement.setText(orderDetail.getOrdReturnPackAsk());
                            requirementLayout.setVisibility(View.VISIBLE);
                        } else {
                            requirementLayout.setVisibility(View.GONE);
                        }


                        // The fee is a Float joined to the currency sign by string concatenation,
                        // so 35.5f shows as "￥ 35.5".
                        outletFeeVal.setText("￥ " + ordOutletsfee);


                        if (StringUtils.isNotEmpty(ordServdemand)) {
                            mandLayout.setVisibility(View.VISIBLE);
                            mandVal.setText(ordServdemand);
                        } else {
                            mandLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(orderDetail.getOrdOther())) {
                            otherLayout.setVisibility(View.VISIBLE);
                            otherVal.setText(orderDetail.getOrdOther());
                        } else {
                            otherLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(orderDetail.getOrdStandard())) {
                            goodsDesc.setText(orderDetail.getOrdStandard());
                            goodsDescLayout.setVisibility(View.VISIBLE);
                        } else {
                            goodsDescLayout.setVisibility(View.GONE);
                        }

                        // The fault description needs both non-empty text and the repair order
                        // type; other types hide it even when the text is present.
                        if (StringUtils.isNotEmpty(orderDetail.getOrdGdstail()) && ServiceType.REPAIR.getKey().equals(orderType)) {
                            faultDesc.setText(orderDetail.getOrdGdstail());
                            faultLayout.setVisibility(View.VISIBLE);
                        } else {
                            faultLayout.setVisibility(View.GONE);
                        }

                        // Only the presence of a video URL is checked here; the URL itself is read
                        // again when video_check is tapped.
                        if (StringUtils.isNotEmpty(orderDetail.getGoodsVideoUrl())) {
                            videoLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoLayout.setVisibility(View.GONE);
                        }

                        // A to-pay fee above zero shows as plain number text; zero or a negative
                        // value hides the row.
                        if (orderDetail.getOrdTopayFee() > 0) {
                            topayFee.setText(orderDetail.getOrdTopayFee() + "");
                            topayFeeLayout.setVisibility(View.VISIBLE);
                        } else {
                            topayFeeLayout.setVisibility(View.GONE);
                        }
                        // The goods photo tile shows the count in its label and the first URL of
                        // allGoodsImgUrl as its image, so "u1,u2" loads "u1". If there is a count
                        // but the URL text is empty, the label still shows and the image is left
                        // as it was.
                        if (orderDetail.getImgCount() > 0) {
                            shopingText.setText("商品照片(" + orderDetail.getImgCount() + ")");


                            if (StringUtils.isNotEmpty(allGoodsImgUrl) && allGoodsImgUrl.contains(",")) {
                                ImageUtils.withUrlInfoImageGlide(context, allGoodsImgUrl.split(",")[0], shopingImage);
                            } else if (StringUtils.isNotEmpty(allGoodsImgUrl)) {
                                ImageUtils.withUrlInfoImageGlide(context, allGoodsImgUrl, shopingImage);
                            }
                            hasImages = true;
                        } else {
                            shopingLayout.setVisibility(View.GONE);
                        }

                        // Pickup, finish, other and return photos repeat the goods-photo pattern,
                        // each with its own count, URL list and container. The goods and finish
                        // tiles load through withUrlInfoImageGlide and the rest through
                        // withUrlInfoImage.
                        if (takeImgCount > 0) {
                            pickupContent.setText("提货照片(" + takeImgCount + ")");


                            if (StringUtils.isNotEmpty(takeImgs) && takeImgs.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, takeImgs.split(",")[0], goodsPicView);
                            } else if (StringUtils.isNotEmpty(takeImgs)) {
                                ImageUtils.withUrlInfoImage(context, takeImgs, goodsPicView);
                            }
                            goodsPicLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            goodsPicLayout.setVisibility(View.GONE);
                        }

                        if (finishImgCount > 0) {
                            finishContent.setText("完工照片(" + finishImgCount + ")");


                            if (StringUtils.isNotEmpty(finishImgs) && finishImgs.contains(",")) {
                                ImageUtils.withUrlInfoImageGlide(context, finishImgs.split(",")[0], finishPicView);
                            } else if (StringUtils.isNotEmpty(finishImgs)) {
                                ImageUtils.withUrlInfoImageGlide(context, finishImgs, finishPicView);
                            }
                            finishPicLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            finishPicLayout.setVisibility(View.GONE);
                        }

                        if (otherImgCount > 0) {
                            otherContent.setText("其它照片(" + otherImgCount + ")");


                            if (StringUtils.isNotEmpty(otherImgs) && otherImgs.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, otherImgs.split(",")[0], otherPicView);
                            } else if (StringUtils.isNotEmpty(otherImgs)) {
                                ImageUtils.withUrlInfoImage(context, otherImgs, otherPicView);
                            }
                            otherPicLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            otherPicLayout.setVisibility(View.GONE);
                        }

                        // returnImgs is kept in a field because the return_pic tap reads it later.
                        returnImgs = orderDetail.getReturnImgs();

                        if (orderDetail.getReturnImgCount() > 0) {
                            returnContent.setText("返货照片(" + orderDetail.getReturnImgCount() + ")");


                            if (StringUtils.isNotEmpty(returnImgs) && returnImgs.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, returnImgs.split(",")[0], returnPic);
                            } else if (StringUtils.isNotEmpty(returnImgs)) {
                                ImageUtils.withUrlInfoImage(context, returnImgs, returnPic);
                            }
                            returnImgLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            returnImgLayout.setVisibility(View.GONE);
                        }

                        // hasImages gates the whole photo block once all five sections above have
                        // run.
                        if (hasImages) {
                            orderImgLayout.setVisibility(View.VISIBLE);
                        } else {
                            orderImgLayout.setVisibility(View.GONE);
                        }


                        // The end-date line reads "hoped to finish within <date>" when a date
                        // exists, and otherwise "no fixed requirement, agree with the customer".
                        if (StringUtils.isNotEmpty(ordEnddate)) {
                            entreEndTime.setText("希望在" + ordEnddate + "以内完成服务");
                        } else {
                            entreEndTime.setText("无强制要求，与顾客协商");
                        }


                        // The delivery phone and address copy listeners are attached only when
                        // their values are non-empty, matching the rows that are shown.
                        if (StringUtils.isNotEmpty(deliveryPhone)) {
                            deliveryPhoneVal.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) RPSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(deliveryPhone);
                                    Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            });
                        }
                        if (StringUtils.isNotEmpty(deliveryAddr)) {
                            deliveryAddrVal.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) RPSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(deliveryAddr);
                                    Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            });
                        }


                        /**
                         * 以下是按钮状态判断
                         */
                        detailBtnsDialog = CustomProgressDialog.getDetailBtnsDialog(context);
                        // A fresh button dialog is built on each load and its four buttons are
                        // looked up in it. The status branches below then fill them, and moreBtn
                        // shows this dialog.
                        detailButton4 = detailBtnsDialog.findViewById(R.id.detail_button_4);
                        detailButton5 = detailBtnsDialog.findViewById(R.id.detail_button_5);
                        detailButton6 = detailBtnsDialog.findViewById(R.id.detail_button_6);
                        detailButton7 = detailBtnsDialog.findViewById(R.id.detail_button_7);


                        // The badge marks invited merchants; tapping it shows the commission
                        // notice from clickBtn.
                        if (orderDetail.isHasInvitation()) {
                            businessLevel.setVisibility(View.VISIBLE);
                        } else {
                            businessLevel.setVisibility(View.GONE);
                        }

                        // These order-type checks run after the generic row logic, so they
                        // override it. Repair hides trunk and floors and relabels the amount as a
                        // repair count in "处"; return goods hides trunk and shows the return
                        // section; downstairs delivery and install hide floors. If they ran before
                        // the generic checks, those checks could undo them.
                        if (ServiceType.REPAIR.getKey().equals(orderType)) {
                            trunkLayout.setVisibility(View.GONE);
                            floorsLayout.setVisibility(View.GONE);
                            ordGmtLabel.setText("维修数量：");
                            ordGmtUnit.setText("处");
                        }

                        if (ServiceType.RETURN_GOODS.getKey().equals(orderType)) {
                            trunkLayout.setVisibility(View.GONE);
                            returnLayout.setVisibility(View.VISIBLE);
                        }

                        if (ServiceType.SEND_NEW_BACK_OLD.getKey().equals(orderType)) {
                            returnLayout.setVisibility(View.VISIBLE);
                        }
                        // Downstairs delivery, upstairs delivery and installation-goods orders
                        // show the return section only when a return logistics name is present.
                        if ((ServiceType.DELIVERY_DOWNSTAIRS.getKey().equals(orderType) || ServiceType.DELIVERY_UPSTAIRS.getKey().equals(orderType) || ServiceType.INSTALLATION_GOODS.getKey().equals(orderType)) && StringUtils.isNotEmpty(orderDetail.getOrdReturnLogisticsname())) {
                            returnLayout.setVisibility(View.VISIBLE);
                        }

                        if (ServiceType.DELIVERY_DOWNSTAIRS.getKey().equals(orderType)) {
                            floorsLayout.setVisibility(View.GONE);
                        }

                        if (ServiceType.INSTALL.getKey().equals(orderType)) {
                            floorsLayout.setVisibility(View.GONE);
                            volumeLayout.setVisibility(View.GONE);
                            weightLayout.setVisibility(View.GONE);
                        }

                        // Station, customer and merchant remarks each show only when their text is
                        // non-empty.
                        if (StringUtils.isNotEmpty(ordOutletmemo)) {
                            stationRemarkLayout.setVisibility(View.VISIBLE);
                            stationRemarkText.setText(ordOutletmemo);
                        } else {
                            stationRemarkLayout.setVisibility(View.GONE);
                        }

                        if (orderDetail.isHasComplain()) {
                            complaintIcon.setVisibility(View.VISIBLE);
                        } else {
                            complaintIcon.setVisibility(View.GONE);
                        }


                        if (StringUtils.isNotEmpty(ordCustomerOutsidememo)) {
                            customerRemarkLayout.setVisibility(View.VISIBLE);
                            customerRemarkText.setText(ordCustomerOutsidememo);
                        } else {
                            customerRemarkLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(ordEntrememo)) {
                            businessRemarkLayout.setVisibility(View.VISIBLE);
                            businessRemarkText.setText(ordEntrememo);
                        } else {
                            businessRemarkLayout.setVisibility(View.GONE);
                        }


                        // 订单处于 以下状态下，联系商家、联系顾客、电话按钮均不可点击
                        if ("19".equals(orderStatus) || "16".equals(orderStatus) || "20".equals(orderStatus)) {
                            connectBusiness.setEnabled(false);
                            connectCustomer.setEnabled(false);
                            // Disabled contact buttons are also greyed with colour cb4 and
                            // switched to the "_no" icons, so the disabled state is visible.
                            connectBusiness.setTextColor(getResources().getColor(R.color.cb4));
                            connectCustomer.setTextColor(getResources().getColor(R.color.cb4));
                            callPhone.setEnabled(false);
                            callPhone.setTextColor(getResources().getColor(R.color.cb4));
                            connectBusinessImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_business_1_no));
                            connectCustomerImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_business_phone_no));
                            callPhoneImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_business_phone_no));
                        }


                        // 查看是否有投诉
                        if (orderDetail.isHasComplain()) {
                            // The banner tap opens the same complaint screen as the "处理投诉" (handle
                            // complaint) buttons.
                            complaintLayout.setVisibility(View.VISIBLE);
                            tipsText.setText("该订单下单方已发起投诉，请点击查看并处理");
                            tipsText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    checkComplaint();
                                }
                            });

                        } else {
                            complaintLayout.setVisibility(View.GONE);
                        }


                        // All seven action buttons, the more button and the bar are made visible
                        // again before the status branches below. onResume reloads this screen, so
                        // a button hidden by an earlier load would otherwise stay hidden. Each
                        // branch then hides only the buttons it does not use.
                        detailButton1.setVisibility(View.VISIBLE);
                        detailButton2.setVisibility(View.VISIBLE);
                        detailButton3.setVisibility(View.VISIBLE);
                        detailButton4.setVisibility(View.VISIBLE);
                        detailButton5.setVisibility(View.VISIBLE);
                        detailButton6.setVisibility(View.VISIBLE);
                        detailButton7.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.VISIBLE);
                        buttonsLayout.setVisibility(View.VISIBLE);
                        workerId = null;

                        // Buttons 1 to 3 sit on the bar and 4 to 7 in the more dialog, and each
                        // branch fills slots in order. Bar buttons are hidden with INVISIBLE,
                        // which keeps their space so the remaining buttons stay in place. Dialog
                        // buttons are hidden with GONE, which drops them from the list.
                        if ("8".equals(orderStatus)) {
                            // In status "8", only an arrived order ("1") gets the dispatch button;
                            // otherwise only remark, give-up and the complaint button are offered.
                            if ("1".equals(arrivalFlag)) {
                                // Problem type "2" turns the first button into "再次预约" (book again)
                                // and sets dispatchFlag to "1" for DispatchedActivity. Any other
                                // type shows "预约派工" (book and dispatch) and leaves the flag as it
                                // is.
                                if ("2".equals(orderDetail.getOrdProblemType())) {
                                    detailButton1.setText("再次预约");
                                    dispatchFlag = "1";
                                } else {
                                    detailButton1.setText("预约派工");
                                }
                                // The listener calls dispatched(), which reads dispatchFlag and
                                // callFlag at tap time rather than when the listener is set.
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dispatched();
                                    }
                                });

                                // This condition recurs below. With pgIspick "1" or a repair,
                                // install or return-goods order, the pickup-check button is left
                                // out and the other buttons move up one slot.
                                if ("1".equals(pickFlag) || ServiceType.REPAIR.getKey().equals(orderType) || ServiceType.INSTALL.getKey().equals(orderType) || ServiceType.RETURN_GOODS.getKey().equals(orderType)) {
                                    detailButton2.setText("添加备注");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });
                                    detailButton3.setText("申请放弃");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });

                                    // Here the complaint button is the only dialog entry, so
                                    // buttons 5 to 7 are hidden. Without a complaint the dialog
                                    // would show nothing, so the more button is hidden instead.
                                    if (orderDetail.isHasComplain()) {
                                        detailButton4.setText("处理投诉");
                                        detailButton4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                        detailButton5.setVisibility(View.GONE);
                                        detailButton6.setVisibility(View.GONE);
                                        detailButton7.setVisibility(View.GONE);
                                    } else {
                                        moreButton.setVisibility(View.INVISIBLE);
                                    }

                                } else {


                                    // Without the exemption, "提货检查" (pickup check) takes slot 2
                                    // and pushes remark and give-up to slots 3 and 4, so the more
                                    // button stays visible to reach slot 4.
                                    detailButton2.setText("提货检查");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickUp();
                                        }
                                    });

                                    detailButton3.setText("添加备注");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });

                                    detailButton4.setText("申请放弃");
                                    detailButton4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });

                                    if (orderDetail.isHasComplain()) {
                                        detailButton5.setText("处理投诉");
                                        detailButton5.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                    } else {
                                        detailButton5.setVisibility(View.GONE);
                                    }
                                    detailButton6.setVisibility(View.GONE);
                                    detailButton7.setVisibility(View.GONE);
                                }


                            } else {


                                // A status "8" order that has not arrived gets only remark,
                                // give-up and, when there is a complaint, the complaint button,
                                // all on the bar.
                                detailButton1.setText("添加备注");
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });

                                detailButton2.setText("申请放弃");
                                detailButton2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        giveUp();
                                    }
                                });

                                if (orderDetail.isHasComplain()) {
                                    detailButton3.setText("处理投诉");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            checkComplaint();
                                        }
                                    });
                                } else {
                                    // INVISIBLE rather than GONE, so the two filled bar buttons
                                    // keep their positions.
                                    detailButton3.setVisibility(View.INVISIBLE);
                                }
                                moreButton.setVisibility(View.INVISIBLE);
                            }
                        } else if ("9".equals(orderStatus)) {


                            // In status "9" with no dispatching time yet, the first button assigns
                            // a worker. Once a dispatching time exists, the set is built around
                            // sign-off completion and change worker.
                            if (StringUtils.isEmpty(orderDetail.getEsDispatchingTime())) {
                                detailButton1.setText("指派工人");
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // updateWorker sends workerId as the "worker" extra. This
                                        // path sets it to "0" first. The change-worker paths send
                                        // the null each load leaves in it.
                                        workerId = "0";
                                        updateWorker();
                                    }
                                });

                                // Exempt orders get assign worker, reschedule and remark on the
                                // bar, then give-up and the optional complaint in the dialog.
                                if ("1".equals(pickFlag) || ServiceType.REPAIR.getKey().equals(orderType) || ServiceType.INSTALL.getKey().equals(orderType) || ServiceType.RETURN_GOODS.getKey().equals(orderType)) {
                                    detailButton2.setText("顾客改约");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openReschedule();
                                        }
                                    });

                                    detailButton3.setText("添加备注");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });
                                    detailButton4.setText("申请放弃");
                                    detailButton4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });

                                    if (orderDetail.isHasComplain()) {
                                        detailButton5.setText("处理投诉");
                                        detailButton5.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                    } else {
                                        detailButton5.setVisibility(View.GONE);
                                    }

                                    detailButton6.setVisibility(View.GONE);
                                    detailButton7.setVisibility(View.GONE);
                                } else {
                                    // Non-exempt orders add pickup check in slot 2, pushing
                                    // remark, reschedule, give-up and the complaint button one
                                    // slot later.
                                    detailButton2.setText("提货检查");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickUp();
                                        }
                                    });

                                    detailButton3.setText("添加备注");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });

                                    detailButton4.setText("顾客改约");
                                    detailButton4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openReschedule();
                                        }
                                    });
                                    detailButton5.setText("申请放弃");
                                    detailButton5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });
                                    if (orderDetail.isHasComplain()) {
                                        detailButton6.setText("处理投诉");
                                        detailButton6.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                    } else {
                                        detailButton6.setVisibility(View.GONE);
                                    }
                                    detailButton7.setVisibility(View.GONE);

                                }
                            } else {
                                // Exempt orders with a dispatching time get sign-off, reschedule
                                // and remark on the bar, and give-up, change worker and the
                                // optional complaint in the dialog.
                                if ("1".equals(pickFlag) || ServiceType.REPAIR.getKey().equals(orderType) || ServiceType.INSTALL.getKey().equals(orderType) || ServiceType.RETURN_GOODS.getKey().equals(orderType)) {

                                    detailButton1.setText("签收完工");
                                    detailButton1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finished();
                                        }
                                    });

                                    detailButton2.setText("顾客改约");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openReschedule();
                                        }
                                    });
                                    detailButton3.setText("添加备注");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });
                                    detailButton4.setText("申请放弃");
                                    detailButton4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });
                                    detailButton5.setText("更换工人");
                                    detailButton5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            updateWorker();
                                        }
                                    });

                                    if (orderDetail.isHasComplain()) {
                                        detailButton6.setText("处理投诉");
                                        detailButton6.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                    } else {
                                        detailButton6.setVisibility(View.GONE);
                                    }
                                    detailButton7.setVisibility(View.GONE);

                                } else {
                                    // Non-exempt orders with a dispatching time fill all seven
                                    // slots when there is a complaint: pickup check, sign-off,
                                    // remark, reschedule, give-up, change worker, complaint.
                                    detailButton1.setText("提货检查");
                                    detailButton1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickUp();
                                        }
                                    });
                                    detailButton2.setText("签收完工");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finished();
                                        }
                                    });

                                    detailButton3.setText("添加备注");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });

                                    detailButton4.setText("顾客改约");
                                    detailButton4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openReschedule();
                                        }
                                    });

                                    detailButton5.setText("申请放弃");
                                    detailButton5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });

                                    detailButton6.setText("更换工人");
                                    detailButton6.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            updateWorker();
                                        }
                                    });

                                    if (orderDetail.isHasComplain()) {
                                        detailButton7.setText("处理投诉");
                                        detailButton7.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                    } else {
                                        detailButton7.setVisibility(View.GONE);
                                    }

                                }
                            }
                        } else if ("10".equals(orderStatus)) {
                            // Status "10" with visit class "完工未返货" (finished, goods not returned)
                            // offers "返货凭证" (return proof) first; otherwise only remark and the
                            // complaint button. In both cases the more button is hidden for status
                            // "10".
                            if ("完工未返货".equals(orderDetail.getOrdVisitClassify())) {
                                detailButton1.setText("返货凭证");
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        returnGoods();
                                    }
                                });
                                detailButton2.setText("添加备注");
                                detailButton2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });

                                if (orderDetail.isHasComplain()) {
                                    detailButton3.setText("处理投诉");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            checkComplaint();
                                        }
                                    });
                                } else {
                                    detailButton3.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                detailButton1.setText("添加备注");
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });

                                if (orderDetail.isHasComplain()) {
                                    detailButton2.setText("处理投诉");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            checkComplaint();
                                        }
                                    });
                                } else {
                                    detailButton2.setVisibility(View.INVISIBLE);
                                }

                                detailButton3.setVisibility(View.INVISIBLE);
                            }

                            moreButton.setVisibility(View.INVISIBLE);


                        } else if ("11".equals(orderStatus)) {
                            // Status "11" with a dispatching time repeats the book-again set of
                            // status "8" when the problem type is "2", and the dispatched set of
                            // status "9" otherwise. Without a dispatching time it offers "预约派工"
                            // (book and dispatch) first.
                            if (StringUtils.isNotEmpty(orderDetail.getEsDispatchingTime())) {
                                if ("2".equals(orderDetail.getOrdProblemType())) {
                                    detailButton1.setText("再次预约");
                                    dispatchFlag = "1";
                                    detailButton1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dispatched();
                                        }
                                    });

                                    if ("1".equals(pickFlag) || ServiceType.REPAIR.getKey().equals(orderType) || ServiceType.INSTALL.getKey().equals(orderType) || ServiceType.RETURN_GOODS.getKey().equals(orderType)) {
                                        detailButton2.setText("添加备注");
                                        detailButton2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                addRemark();
                                            }
                                        });
                                        detailButton3.setText("申请放弃");
                                        detailButton3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                giveUp();
                                            }
                                        });

                                        if (orderDetail.isHasComplain()) {
                                            detailButton4.setText("处理投诉");
                                            detailButton4.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    checkComplaint();
                                                }
                                            });
                                            detailButton5.setVisibility(View.GONE);
                                            detailButton6.setVisibility(View.GONE);
                                            detailButton7.setVisibility(View.GONE);
                                        } else {
                                            moreButton.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        detailButton2.setText("提货检查");
                                        detailButton2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                pickUp();
                                            }
                                        });
                                        detailButton3.setText("添加备注");
                                        detailButton3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                addRemark();
                                            }
                                        });

                                        detailButton4.setText("申请放弃");
                                        detailButton4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                giveUp();
                                            }
                                        });

                                        if (orderDetail.isHasComplain()) {
                                            detailButton5.setText("处理投诉");
                                            detailButton5.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    checkComplaint();
                                                }
                                            });
                                        } else {
                                            detailButton5.setVisibility(View.GONE);
                                        }

                                        detailButton6.setVisibility(View.GONE);
                                        detailButton7.setVisibility(View.GONE);
                                    }


                                } else {

                                    // Same exempt-order set as status "9" with a dispatching time.
                                    if ("1".equals(pickFlag) || ServiceType.REPAIR.getKey().equals(orderType) || ServiceType.INSTALL.getKey().equals(orderType) || ServiceType.RETURN_GOODS.getKey().equals(orderType)) {
                                        detailButton1.setText("签收完工");
                                        detailButton1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finished();
                                            }
                                        });

                                        detailButton2.setText("顾客改约");
                                        detailButton2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openReschedule();
                                            }
                                        });
                                        detailButton3.setText("添加备注");
                                        detailButton3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                addRemark();
                                            }
                                        });
                                        detailButton4.setText("申请放弃");
                                        detailButton4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                giveUp();
                                            }
                                        });
                                        detailButton5.setText("更换工人");
                                        detailButton5.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                updateWorker();
                                            }
                                        });

                                        if (orderDetail.isHasComplain()) {
                                            detailButton6.setText("处理投诉");
                                            detailButton6.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    checkComplaint();
                                                }
                                            });
                                        } else {
                                            detailButton6.setVisibility(View.GONE);
                                        }
                                        detailButton7.setVisibility(View.GONE);
                                        
                                    }else {
                                        // Same seven-slot non-exempt set as status "9" with a
                                        // dispatching time.
                                        detailButton1.setText("提货检查");
                                        detailButton1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                pickUp();
                                            }
                                        });
                                        detailButton2.setText("签收完工");
                                        detailButton2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finished();
                                            }
                                        });

                                        detailButton3.setText("添加备注");
                                        detailButton3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                addRemark();
                                            }
                                        });

                                        detailButton4.setText("顾客改约");
                                        detailButton4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openReschedule();
                                            }
                                        });

                                        detailButton5.setText("申请放弃");
                                        detailButton5.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                giveUp();
                                            }
                                        });

                                        detailButton6.setText("更换工人");
                                        detailButton6.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                updateWorker();
                                            }
                                        });

                                        if (orderDetail.isHasComplain()) {
                                            detailButton7.setText("处理投诉");
                                            detailButton7.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    checkComplaint();
                                                }
                                            });
                                        } else {
                                            detailButton7.setVisibility(View.GONE);
                                        }
                                    }


                                }
                            } else {
                                // In this branch the first button is "预约派工" and dispatchFlag is
                                // not changed.
                                detailButton1.setText("预约派工");
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dispatched();
                                    }
                                });
                                if ("1".equals(pickFlag) || ServiceType.REPAIR.getKey().equals(orderType) || ServiceType.INSTALL.getKey().equals(orderType) || ServiceType.RETURN_GOODS.getKey().equals(orderType)) {
                                    detailButton2.setText("添加备注");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });
                                    detailButton3.setText("申请放弃");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });
                                    if (orderDetail.isHasComplain()) {
                                        detailButton4.setText("处理投诉");
                                        detailButton4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                        detailButton5.setVisibility(View.GONE);
                                        detailButton6.setVisibility(View.GONE);
                                    } else {
                                        moreButton.setVisibility(View.INVISIBLE);
                                    }
                                } else {


                                    detailButton2.setText("提货检查");
                                    detailButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickUp();
                                        }
                                    });
                                    detailButton3.setText("添加备注");
                                    detailButton3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });

                                    detailButton4.setText("申请放弃");
                                    detailButton4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giveUp();
                                        }
                                    });

                                    if (orderDetail.isHasComplain()) {
                                        detailButton5.setText("处理投诉");
                                        detailButton5.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                checkComplaint();
                                            }
                                        });
                                    } else {
                                        detailButton5.setVisibility(View.GONE);
                                    }

                                    detailButton6.setVisibility(View.GONE);
                                }
                            }


                        }else if ("13".equals(orderStatus)) {
                            // Status "13" gets remark, give-up and the optional complaint button
                            // on the bar, with the more button hidden.
                            detailButton1.setText("添加备注");
                            detailButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addRemark();
                                }
                            });

                            detailButton2.setText("申请放弃");
                            detailButton2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    giveUp();
                                }
                            });

                            if (orderDetail.isHasComplain()) {
                                detailButton3.setText("处理投诉");
                                detailButton3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkComplaint();
                                    }
                                });
                            } else {
                                detailButton3.setVisibility(View.INVISIBLE);
                            }
                            moreButton.setVisibility(View.INVISIBLE);
                        } else if ("19".equals(orderStatus) || "20".equals(orderStatus)) {

                            // Statuses "19" and "20", like every status not matched above, offer
                            // only the complaint button; with no complaint the whole button bar is
                            // hidden.
                            if (orderDetail.isHasComplain()) {
                                detailButton1.setText("处理投诉");
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkComplaint();
                                    }
                                });

                                detailButton2.setVisibility(View.INVISIBLE);
                                detailButton3.setVisibility(View.INVISIBLE);
                                moreButton.setVisibility(View.INVISIBLE);
                            } else {
                                // GONE on the bar removes all three buttons and the more button
                                // together.
                                buttonsLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (orderDetail.isHasComplain()) {
                                detailButton1.setText("处理投诉");
                                detailButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkComplaint();
                                    }
                                });

                                detailButton2.setVisibility(View.INVISIBLE);
                                detailButton3.setVisibility(View.INVISIBLE);
                                moreButton.setVisibility(View.INVISIBLE);
                            } else {
                                buttonsLayout.setVisibility(View.GONE);
                            }
                        }
                        // Arrival display: "0" shows "未到货" (not arrived), with the expected time
                        // when present. Any other flag, including null, shows the arrival-time
                        // label and value and hides the set-arrival button.
                        if ("0".equals(arrivalFlag)) {
                            if (StringUtils.isNotEmpty(ordArrivaltime)) {
                                // Keeps the first ten characters of the expected time. A value
                                // shorter than ten characters throws here and ends in the catch
                                // below, which shows the network error toast.
                                isArrivalVal.setText("未到货(预计" + ordArrivaltime.substring(0, 10) + ")");
                            } else {
                                isArrivalVal.setText("未到货");
                            }
                            setArrivalButton.setVisibility(View.VISIBLE);
                        } else {
                            // The label switches to "到货时间：" (arrival time), and ordArrivaltime is
                            // shown in full, unlike the trimmed not-arrived text.
                            isArrival.setText("到货时间：");
                            isArrivalVal.setText(ordArrivaltime);
                            setArrivalButton.setVisibility(View.GONE);
                        }


                        // Several goods names are shown one per line, so "Sofa,Table" becomes
                        // "Sofa\nTable". tmp gains a separator only once it is non-empty, so
                        // leading empty pieces are skipped (",A" gives "A"), while an empty middle
                        // piece adds a blank line ("A,,B" gives "A\n\nB").
                        if (StringUtils.isNotEmpty(goodsAllName) && goodsAllName.contains(",")) {

                            String tmp = "";
                            String[] goodsNameArray = goodsAllName.split(",");
                            for (int i = 0; i < goodsNameArray.length; i++) {

                                if (StringUtils.isNotEmpty(tmp)) {
                                    tmp = tmp + "\n" + goodsNameArray[i];
                                } else {
                                    tmp = goodsNameArray[i];
                                }

                            }

                            goodsNameVal.setText(tmp);
                        } else {
                            // A single name, or an empty or null value, is set as it is.
                            goodsNameVal.setText(goodsAllName);

                        }


                    } else {
                        // On any non-"1" code, only the message is toasted and the screen keeps
                        // its previous content.
                        Toast.makeText(activity, response.getMsg(), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Any exception in parsing or in the view updates above lands here. A failure
                    // partway leaves the rows already updated in place and shows the generic
                    // network error.
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();

                }
            }

            // Only calls through to the base callback; the loading dialog is closed in onSuccess
            // and onError.
            @Override
            public void onFinished() {
                super.onFinished();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors dismiss the loading dialog and show the network-out message;
                // the screen keeps its earlier content.
                CustomProgressDialog.dismissDialog(loadingDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);

            }

        }, true);
    }

    /**
     * Copies the order number as shown in ordNoVal through a plain-text ClipData, using the
     * activity context rather than RPSDK.getContext().
     */
    public void copy(View view) {
        String msg = ordNoVal.getText().toString();
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("text", msg);
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the delivery phone text as shown in deliveryPhoneVal, through a plain-text ClipData.
     */
    public void copyLogistics(View view) {
        String msg = deliveryPhoneVal.getText().toString();
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("text", msg);
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Places a direct call to guestPhone. ACTION_CALL starts the call without the dialer step that
     * ACTION_DIAL gives, which is why CALL_PHONE is checked first.
     */
    public void callphone(View view) {

        if (!PermissionUtil.hasPermission(activity, Manifest.permission.CALL_PHONE)) {
            // As in dispatched(), this only requests the permission. The call is placed on a later
            // tap once it is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 102);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + guestPhone));
        startActivity(intent);
        // Recorded only after the call intent is started; dispatched passes it on as "isCall".
        callFlag = "1";

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no permission check is
     * needed here, unlike callphone.
     */
    public void callLogistphone(View view) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + deliveryPhone));
        startActivity(intent);

    }

    /**
     * Dials the return receiver's phone from orderDetail, so it needs a finished load.
     */
    public void callRerurnphone(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + orderDetail.getOrdReturnReceiverPhone()));
        startActivity(intent);
    }

    /**
     * 页面按钮点击事件
     *
     * @param view
     */
    @Event({R.id.moreBtn, R.id.gpic, R.id.fpic, R.id.opic_layout, R.id.opic, R.id.back_left, R.id.questionCenter, R.id.business_level, R.id.set_arrival,
            R.id.connect_business, R.id.connect_customer, R.id.shoping, R.id.close_tips, R.id.close_refund_tips, R.id.video_check, R.id.return_pic})
    private void clickBtn(View view) {
        // xUtils routes taps on the listed view ids here; an id without its own case falls to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.business_level:
                // Shows a notice that this merchant is specially invited and that 2% of the quote
                // is deducted as the inviting commission.
                CustomProgressDialog.showMessageDialog(activity, "此商家为特邀商家，将从师傅报价中扣除2%作为邀请师傅佣金", false);
                break;
            case R.id.return_pic:
                // Each photo tap follows one pattern: turn the comma-separated URL field into a
                // list, then open BigImageActivity at position 0 with that list as "paths".
                List<String> returnlist = CommonUtil.StringToList(returnImgs);

                Intent returnPic = new Intent();
                returnPic.putExtra("position", 0);
                // The cast succeeds only when StringToList returns an ArrayList, since
                // putStringArrayListExtra takes that type.
                returnPic.putStringArrayListExtra("paths", (ArrayList<String>) returnlist);
                returnPic.setClass(context, BigImageActivity.class);
                startActivity(returnPic);
                break;
            case R.id.close_refund_tips:
                // Hides the refund banner for this view only; the next load shows it again while a
                // refund order id is still present.
                refundLayout.setVisibility(View.GONE);

                break;
            case R.id.connect_business:// 跳转与商家聊天页面
                intent = new Intent();
                intent.setClass(context, WebBaseActivity.class);
                String rootUrl = ApiUrls.rootUrl;
                // String.concat throws a NullPointerException on a null argument, so the chat link
                // needs token and ordNo to be set; ordNo comes from the intent or the last load.
                String url = rootUrl.concat("app/chat/toChat?token=").concat(token).concat("&ordNo=").concat(ordNo);
                intent.putExtra("web_url", url);
                intent.putExtra("title", "联系商家");
                startActivity(intent);

                break;
            case R.id.video_check:

                // Opens the goods video URL in the web screen, without the title extra that the
                // chat link passes.
                Intent vintent = new Intent();
                vintent.putExtra("web_url", orderDetail.getGoodsVideoUrl());
                vintent.setClass(context, WebBaseActivity.class);
                startActivity(vintent);

                break;
            case R.id.connect_customer:// 联系顾客
                // Dials getOrdContactPhone, the order's contact number, which is a separate field
                // from the guestPhone that callphone uses.
                Intent intentC = new Intent();
                intentC.setAction(Intent.ACTION_DIAL);
                intentC.setData(Uri.parse("tel:" + orderDetail.getOrdContactPhone()));
                startActivity(intentC);

                break;
            case R.id.shoping:
                // Opens all goods photos from allGoodsImgUrl.
                List<String> mlist = CommonUtil.StringToList(allGoodsImgUrl);

                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) mlist);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.gpic:

                List<String> glist = CommonUtil.StringToList(takeImgs);

                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) glist);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.fpic:
                List<String> slist = CommonUtil.StringToList(finishImgs);

                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) slist);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.opic:
                List<String> olist = CommonUtil.StringToList(otherImgs);

                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) olist);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;

            case R.id.close_tips:
                // Hides the complaint banner until the next load shows it again.
                complaintLayout.setVisibility(View.GONE);
                break;
            case R.id.back_left:
                OrderDetailActivity.this.finish();
                break;
            case R.id.moreBtn:
                // loadOrderDetail creates detailBtnsDialog, so this shows the dialog built by the
                // most recent successful load.
                detailBtnsDialog.show();
                break;
            case R.id.questionCenter:
                // Opens the help popup for this order, anchored to the tapped view, passing ordNo
                // and the token.
                new PopWindowCardPopup(activity, ordNo, token).showOnAnchor(view, 2, 4, true);
                break;
            case R.id.set_arrival:
                // Runs the confirm-then-post flow; the button exists only while the arrival flag
                // is "0".
                setArrival();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the dispatch screen. The call-log lookup needs READ_CALL_LOG; without it, this only
     * requests the permission with code 102 and returns, so the user has to tap again after
     * granting it.
     */
    public void dispatched() {
        if (PermissionUtil.hasPermission(activity, Manifest.permission.READ_CALL_LOG)) {
            intent = new Intent();
            intent.setClass(context, DispatchedActivity.class);
            intent.putExtra("ordNo", ordNo);
            intent.putExtra("recId", recId);
            // "isPhone" is "1" when PhoneUtils finds guestPhone in the call log and "0" otherwise.
            if (PhoneUtils.getCallLogState(context, guestPhone)) {
                intent.putExtra("isPhone", "1");
            } else {
                intent.putExtra("isPhone", "0");
            }
            // dispatchFlag and callFlag carry state from this screen: "1" for a book-again order,
            // and whether callphone has placed a call.
            intent.putExtra("dispatch", dispatchFlag);
            intent.putExtra("isCall", callFlag);
            intent.putExtra("wkName", orderDetail.getOrdwkName());
            intent.putExtra("wkPhone", orderDetail.getOrdwkPhone());

            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALL_LOG}, 102);
        }

    }

    /**
     * Opens the completion screen with the guest and goods data from the last load.
     */
    public void finished() {
        intent = new Intent();
        // Chooses by display type: "返货" (return goods) goes to FinishOrder2Activity and every
        // other type to FinishOrderActivity.
        if ("返货".equals(orderDetail.getOrdType())) {
            intent.setClass(context, FinishOrder2Activity.class);
        } else {
            intent.setClass(context, FinishOrderActivity.class);
        }
        intent.putExtra("ordNo", ordNo);
        intent.putExtra("recId", recId);
        intent.putExtra("ordGuestphone", guestPhone);
        intent.putExtra("ordGuestname", guestName);
        intent.putExtra("ordTmallflag", orderDetail.getOrdTmallflag());
        intent.putExtra("ordGoodsname", orderDetail.getGoodsAllName());
        intent.putExtra("ordGuestaddress", orderDetail.getOrdGuestaddress());
        intent.putExtra("ordertype", orderDetail.getOrderType());
        intent.putExtra("ordType", orderDetail.getOrdType());
        intent.putExtra("ordEnddate", orderDetail.getOrdEnddate());
        startActivity(intent);
    }

    /**
     * Opens the give-up screen with recId and the assignment time from the detail.
     */
    public void giveUp() {
        intent = new Intent();
        intent.setClass(context, OrderGiveUpActivity.class);
        intent.putExtra("recId", recId);
        intent.putExtra("assignTime", orderDetail.getEsAssignTime());
        startActivity(intent);
    }

    /**
     * Opens the remark screen. It needs only recId, so it does not depend on orderDetail.
     */
    public void addRemark() {
        intent = new Intent();
        intent.setClass(context, OrderAddMarkActivity.class);
        intent.putExtra("recId", recId);
        startActivity(intent);
    }

    /**
     * Opens the reschedule screen after the same READ_CALL_LOG check as dispatched, passing the
     * worker, the current end date and getOrdEndampm.
     */
    public void openReschedule() {
        if (PermissionUtil.hasPermission(activity, Manifest.permission.READ_CALL_LOG)) {
            intent = new Intent();
            intent.setClass(context, SomeOtherActivity.class);
            // Same call-log rule as dispatched: "1" when guestPhone is in the log, otherwise "0".
            if (PhoneUtils.getCallLogState(context, guestPhone)) {
                intent.putExtra("isPhone", "1");
            } else {
                intent.putExtra("isPhone", "0");
            }
            intent.putExtra("recId", recId);
            intent.putExtra("wkName", orderDetail.getOrdwkName());
            intent.putExtra("wkPhone", orderDetail.getOrdwkPhone());
            intent.putExtra("ordEnddate", orderDetail.getOrdEnddate());
            intent.putExtra("ordEndampm", orderDetail.getOrdEndampm());

            startActivity(intent);

        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALL_LOG}, 102);
        }
    }

    /**
     * Opens the change-worker screen with the current worker and schedule from the detail.
     */
    public void updateWorker() {
        intent = new Intent();
        intent.setClass(context, UpdateWorkerActivity.class);
        intent.putExtra("recId", recId);
        intent.putExtra("wkName", orderDetail.getOrdwkName());
        intent.putExtra("wkPhone", orderDetail.getOrdwkPhone());
        intent.putExtra("ordEnddate", orderDetail.getOrdEnddate());
        intent.putExtra("ordEndampm", orderDetail.getOrdEndampm());
        // workerId is sent as it stands, either "0" from the assign-worker button or the null each
        // load leaves in it.
        intent.putExtra("worker", workerId);

        startActivity(intent);
    }

    /**
     * Opens the pickup-check screen with the packing and abnormality fields, plus the existing
     * pickup photos (takeImgs as "picimgs") and takeImgUrl.
     */
    public void pickUp() {
        intent = new Intent();
        intent.setClass(context, PickUpActivity.class);
        intent.putExtra("ordNo", ordNo);
        intent.putExtra("recId", recId);
        intent.putExtra("pgPack", orderDetail.getPgPack());
        intent.putExtra("ordSignAbnormal", orderDetail.getOrdSignAbnormal());
        intent.putExtra("ordGoodsAbnormal", orderDetail.getOrdGoodsAbnormal());
        intent.putExtra("picimgs", takeImgs);
        intent.putExtra("takeImgUrl", takeImgUrl);
        startActivity(intent);
    }

    /**
     * Opens the complaint screen for this order; the complaint buttons and the complaint banner
     * both call it.
     */
    public void checkComplaint() {
        intent = new Intent();
        intent.setClass(context, ComplaintDetailActivity.class);
        intent.putExtra("ordNo", ordNo);
        intent.putExtra("recId", recId);
        startActivity(intent);
    }

    /**
     * Opens the return-proof screen with the return logistics name; only the status "10" "完工未返货"
     * branch offers it.
     */
    public void returnGoods() {

        intent = new Intent();
        intent.setClass(context, FinishOrder3Activity.class);
        intent.putExtra("ordNo", ordNo);
        intent.putExtra("recId", recId);
        intent.putExtra("ordReturnLogisticsname", orderDetail.getOrdReturnLogisticsname());
        startActivity(intent);

    }

    String goodsFirst;
    /**
     * Comma-separated goods photo URLs from the last load. The goods tile loads the first one and
     * the shoping tap opens the full list.
     */
    String allGoodsImgUrl;

    /**
     * Asks for confirmation first, because the dialog text says a successful arrival setting
     * cannot be changed afterwards; only the confirm button sends the request.
     */
    public void setArrival() {
        Dialog confirmDialog = CustomProgressDialog.getConfirmDialog(context, "设置到货", "请确认货物全部到齐后，再点击确认到货，设置成功后无法更改。");
        Button confirmButton = confirmDialog.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is dismissed before the request starts, so the loading dialog
                // takes its place.
                confirmDialog.dismiss();
                RequestParams params = new RequestParams();
                // The order is identified by recId sent as "orderId", together with the fixed
                // "from" value "2" and the token.
                params.addBodyParameter("orderId", recId);
                params.addBodyParameter("from", "2");
                params.addBodyParameter("token", token);

                HBXHttpClient.post(ApiUrls.setArrivalUrl, params, new HBXHttpCommonCallback<String>() {
                    @Override
                    public void onStart() {
                        if (!OrderDetailActivity.this.isFinishing()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                        try {

                            CustomProgressDialog.dismissDialog(loadingDialog);
                            HBXHttpResponseWithObject response = JSON.parseObject(result, HBXHttpResponseWithObject.class);


                            if ("1".equals(response.getCode())) {
                                // Reloading redraws the arrival row, hides the set-arrival button
                                // once the flag is no longer "0", and recomputes the buttons,
                                // since dispatch in status "8" depends on the arrival flag.
                                Toast.makeText(activity, "设置成功", Toast.LENGTH_LONG).show();
                                // 重新加载订单详情

                                loadOrderDetail();


                            } else {
                                // A non-"1" code shows the server message and nothing is reloaded.
                                Toast.makeText(activity, response.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Parse failures show the generic network error and leave the screen
                            // as it was.
                            Toast.makeText(OrderDetailActivity.this.activity, R.string.network_error, Toast.LENGTH_LONG).show();

                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport errors close the loading dialog and show the network-out
                        // message; the arrival state on screen is left unchanged.
                        CustomProgressDialog.dismissDialog(loadingDialog);
                        OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);


                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        super.onCancelled(cex);

                    }

                }, true);

            }
        });
        // The dialog is shown only after its confirm listener is in place.
        confirmDialog.show();


    }
}
