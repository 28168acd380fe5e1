/*
 * Shows one order's details so the user can either grab it or submit a price quote for it; the
 * order id arrives as the "recId" intent extra. onCreate only binds views and listeners, and
 * onResume calls loadOrderDetail each time the screen comes to the front. That load posts the
 * inherited token with recId, parses the reply with fastjson into an OrderDetail, fills or hides
 * rows, and starts a countdown chosen by order status. A button tap branches on the loaded status:
 * "2" opens a quote dialog whose submit posts a price and then reloads, and "4" posts a grab
 * request and closes the screen on success. orderDetail, orderStatus and goodsPicUrl are written
 * by the load and read by the click handlers, so those handlers act on whatever the most recent
 * successful load left behind.
 */
package com.app.redshirt.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.dispatch.ServiceType;
import com.app.redshirt.model.order.OrderDetail;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.other.QuoteTimer;
import com.app.redshirt.utils.other.SnatchTimer;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * One onClick handles the back arrow, the invited-merchant badge, the action button, the goods
 * picture and the video row, switching on the view id.
 */
public class OrderQuoteDetailActivity  extends BaseActivity implements
        View.OnClickListener {

    private TextView quoteText;
    TextView quoteStatus, otherVal;
    private TextView quoteDesc;
    private TextView orderNoVal,entreEndTime;
    TextView business_level;
    private TextView poContent;
    private TextView serviceTypeVal;
    private TextView businessVal;
    private TextView moveFloorsVal;
    private LinearLayout saleNoLayout;
    LinearLayout salesPlatformLayout,orderNoLayout;
    RelativeLayout deliveryPhoneLayout;
    private TextView salesPlatformVal;
    TextView topayFee,feeType;
    TextView salenoVal;
    private TextView goodsNameVal;
    private TextView quantityVal;
    private TextView arrivalVal;
    private TextView logisticsCompanyVal;
    private TextView deliveryPhoneVal;
    private TextView deliveryAddrVal;
    TextView volumeVal,weightVal,guestAddr;
    private TextView mandVal;
    TextView quantityLabel;
    TextView goodsImageNum;
    TextView arrivalLabel;
    TextView faultDesc,receiveLogist,requirement;
    private TextView prContent, logDate;
    private ImageView goodsPic;
    private Button quoteButton;
    private TextView submitQuote;
    private EditText quotePrice, quoteRemark;
    /**
     * Status string from the last successful load; onClick opens the quote dialog for "2" and
     * grabs the order for "4", and does nothing for the button while it is still null before the
     * first load.
     */
    private String orderStatus;
    /**
     * First goods image URL from the last load; the picture click falls back to it when the full
     * image list is empty.
     */
    private String goodsPicUrl;
    /**
     * Rebuilt on every quote tap while the status is "2" and dismissed only after a quote
     * succeeds.
     */
    private Dialog quoteDialog;
    ImageView backLeft;
    /**
     * Reused to launch either the big-image viewer or the video web page.
     */
    Intent intent;
    /**
     * Null until a load succeeds; the picture and video click cases read it without a check, so
     * they rely on the load having finished first.
     */
    OrderDetail orderDetail;
    /**
     * Both activity and context are set to this activity in onCreate and are used for toasts,
     * dialogs and intents.
     */
    Activity activity;
    Context context;
    RelativeLayout goodsImgLayout,videoLayout;
    LinearLayout floorsLayout,goodsDescLayout;
    LinearLayout topayFeeLayout;
    LinearLayout quantityLayout,trunkLayout;
    LinearLayout volumeLayout;
    LinearLayout requirementLayout;
    LinearLayout returnLayout;
    LinearLayout weightLayout;
    LinearLayout mandLayout,videoCheckLayout,faultLayout;
    LinearLayout otherLayout,feeTypeLayout,receiveLogistLayout;
    LinearLayout deliveryAddrLayout,logisticsCompanyLayout;
    /**
     * Read once from the intent; sent as "recId" to the detail request and as "orderId" to the
     * grab and quote requests.
     */
    String recId;
    /**
     * Service type key of the loaded order, compared against ServiceType keys to decide which rows
     * to hide and which unit to show.
     */
    String orderType;
    /** The countdown of the last load, stopped when a load replaces it or the screen closes. */
    android.os.CountDownTimer countdown;
    /**
     * Binds every view and reads recId but makes no request; loading is left to onResume so the
     * page is refetched every time it returns to the front, for example after the image viewer
     * closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_detail_layout);
        quoteButton = (Button) findViewById(R.id.quoted_button);
        activity = this;
        context = this;
        orderNoVal = (TextView) findViewById(R.id.ordno_val);
        poContent = (TextView) findViewById(R.id.pocontent);
        serviceTypeVal = (TextView) findViewById(R.id.stype_val);
        businessVal = (TextView) findViewById(R.id.business_val);
        moveFloorsVal = (TextView) findViewById(R.id.movefloors_val);
        floorsLayout = (LinearLayout) findViewById(R.id.floors_layout);
        saleNoLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        salesPlatformVal = (TextView) findViewById(R.id.cancellation_val);
        salesPlatformLayout = (LinearLayout) findViewById(R.id.cancellation_layout);
        salenoVal = (TextView) findViewById(R.id.saleno_val);
        goodsNameVal = (TextView) findViewById(R.id.qgoodsname_val);
        quantityVal = (TextView) findViewById(R.id.qgmt_val);
        arrivalVal = (TextView) findViewById(R.id.isarrival_val);
        logisticsCompanyVal = (TextView) findViewById(R.id.lcompay_val);
        deliveryPhoneVal = (TextView) findViewById(R.id.dvyphone_val);
        deliveryAddrVal = (TextView) findViewById(R.id.dvypaddr_val);
        mandVal = (TextView) findViewById(R.id.mand_val);
        prContent = (TextView) findViewById(R.id.prcontent);
        logDate = (TextView) findViewById(R.id.logdate);
        goodsPic = (ImageView) findViewById(R.id.qgpic);
        logisticsCompanyLayout = (LinearLayout) findViewById(R.id.lcompay_layout);
        orderNoLayout = (LinearLayout) findViewById(R.id.ordno_layout);
        deliveryPhoneLayout = (RelativeLayout) findViewById(R.id.dvyphone_layout);
        deliveryAddrLayout = (LinearLayout) findViewById(R.id.dvypaddr_layout);
        goodsImageNum = (TextView) findViewById(R.id.goods_image_num);
        goodsImgLayout = (RelativeLayout) findViewById(R.id.rl_goods_img);
        videoCheckLayout = (LinearLayout) findViewById(R.id.video_check);
        faultLayout = (LinearLayout) findViewById(R.id.fault_layout);
        faultDesc = (TextView) findViewById(R.id.fault_desc);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        quantityLayout = (LinearLayout) findViewById(R.id.qgmt_layout);
        mandLayout = (LinearLayout) findViewById(R.id.mand_layout);
        volumeLayout = (LinearLayout) findViewById(R.id.volume_layout);
        volumeVal = (TextView) findViewById(R.id.volume_val);
        weightLayout = (LinearLayout) findViewById(R.id.weight_layout);
        weightVal = (TextView) findViewById(R.id.weight_val);
        quoteText = (TextView) findViewById(R.id.quoteText);
        quoteDesc = (TextView) findViewById(R.id.quotedesc);
        entreEndTime = (TextView) findViewById(R.id.entre_endtime);
        backLeft = (ImageView) findViewById(R.id.back_left);
        business_level = (TextView) findViewById(R.id.business_level);
        quoteStatus = (TextView) findViewById(R.id.quote_status);
        otherLayout = (LinearLayout)findViewById(R.id.other_layout);
        otherVal = (TextView) findViewById(R.id.other_val);
        trunkLayout = (LinearLayout) findViewById(R.id.trunk_layout);
        arrivalLabel =(TextView) findViewById(R.id.isarrival);
        quoteButton.setOnClickListener(this);
        guestAddr = (TextView) findViewById(R.id.gustaddr);
        recId = getIntent().getStringExtra("recId");
        quantityLabel = (TextView) findViewById(R.id.ordgmt);
        topayFeeLayout = (LinearLayout) findViewById(R.id.topay_fee_layout);
        goodsDescLayout = (LinearLayout) findViewById(R.id.goods_desc_layout);
        topayFee = (TextView) findViewById(R.id.topay_fee);
        receiveLogist = (TextView) findViewById(R.id.receive_logist); //退换货物流公司
        receiveLogistLayout = (LinearLayout) findViewById(R.id.receive_logist_layout);
        feeTypeLayout = (LinearLayout) findViewById(R.id.fee_type_layout);
        feeType = (TextView) findViewById(R.id.fee_type);
        requirement = (TextView) findViewById(R.id.requirement);
        requirementLayout = (LinearLayout) findViewById(R.id.requirement_layout);
        returnLayout = (LinearLayout) findViewById(R.id.return_layout);

        // copy and copyLogistics get no listener here; their public single-View signature is the
        // one an android:onClick layout attribute calls.
        backLeft.setOnClickListener(this);
        business_level.setOnClickListener(this);
        goodsPic.setOnClickListener(this);
        videoCheckLayout.setOnClickListener(this);
    }
    /**
     * Each resume starts a fresh request. Every successful load cancels the previous countdown
     * before it starts a new one, so repeated resumes do not stack timers on quoteText.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOrderDetail();
    }

    /**
     * Stops the running countdown so its ticks no longer write to quoteText after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts token and recId and fills the page from the reply. Some rows (logistics company,
     * delivery address, volume, weight, picture, trunk, quantity) are only ever set GONE on this
     * path and never set back to VISIBLE, so once a load hides them they stay hidden for the life
     * of this screen.
     */
    private void loadOrderDetail() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("recId", recId);
        HBXHttpClient.post(ApiUrls.findEntreOrderDetailUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // Skips showing the progress dialog while the activity is finishing, so a late
                // request start does not attach a dialog to a closing window.
                if (!OrderQuoteDetailActivity.this.isFinishing())
                    progressDialog.show();
            }

            @Override
            public void onSuccess(String info) {
                try {
                    // Dismissed before parsing, so the dialog closes even when parsing throws into
                    // the catch below.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject hbxHttpResponse = JSON.parseObject(info, HBXHttpResponseWithObject.class);
                    // Code "1" means success; any other code only toasts the server message and
                    // leaves the page as it was.
                    if ("1".equals(hbxHttpResponse.getCode())) {
                        // The data node is turned back into text and parsed a second time into the
                        // typed OrderDetail.
                        orderDetail = JSON.parseObject(hbxHttpResponse.getData().toString(), OrderDetail.class);
                        String ordGuestname = orderDetail.getOrdGuestname();
                        orderType = orderDetail.getOrderType();
                        String orderNo = orderDetail.getOrdNo();
                        String ordEntreName = orderDetail.getOrdEntreName();
                        String ordMovefloor = orderDetail.getOrdMovefloor();
                        String ordSalesPlatform = orderDetail.getOrdSalesPlatform();
                        String goodsName = orderDetail.getGoodsAllName();
                        String ordGdsamt = orderDetail.getOrdGdsamt();
                        String isArrival = orderDetail.getOrdArrival();
                        String arrivalTime = orderDetail.getOrdArrivaltime();
                        String dvyAddr = orderDetail.getOrdDvyaddress();
                        String logisticsCompany = orderDetail.getOrdLogisticsCompany();
                        String demand = orderDetail.getOrdServdemand();
                        String logContent = orderDetail.getOrderLogInfo();
                        String logtime = orderDetail.getOrderLogDate();
                        goodsPicUrl = orderDetail.getOrdGoodsFirst();
                        String guestAddress = orderDetail.getOrdGuestaddress();
                        orderStatus = orderDetail.getOrdStatus();
                        Float quoteFee = orderDetail.getOrdOutletsfee();
                        // Parsed before any view is touched: a null or non-numeric stop time
                        // throws into the catch, and the page stays unfilled apart from the
                        // network error toast.
                        long stopTime = Long.parseLong(orderDetail.getOrdStoptime());
                        String endDate = orderDetail.getOrdEnddate();
                        prContent.setText(logContent);
                        logDate.setText(logtime);
                        poContent.setText(ordGuestname);
                        serviceTypeVal.setText(orderDetail.getOrdType());
                        orderNoVal.setText(orderNo);
                        businessVal.setText(ordEntreName);
                        // With an end date the line reads "must finish within <date>"; without one
                        // it says there is no hard deadline and the time is agreed with the
                        // customer.
                        if (StringUtils.isNotEmpty(endDate)) {
                            entreEndTime.setText("希望在" + endDate + "以内完成服务");
                        } else {
                            entreEndTime.setText("无强制要求，与顾客协商");
                        }
                        // The "no stair carrying" value hides the floors row; any other value is
                        // shown as text.
                        if ("不搬楼".equals(ordMovefloor)) {
                            floorsLayout.setVisibility(View.GONE);
                        } else {
                            floorsLayout.setVisibility(View.VISIBLE);
                            moveFloorsVal.setText(ordMovefloor);
                        }
                        // An empty platform hides both the platform and the sale-number rows; the
                        // "other" platform keeps the platform row but hides the sale number, and
                        // any named platform shows both.
                        if (StringUtils.isNotEmpty(ordSalesPlatform)) {
                            if ("其它".equals(ordSalesPlatform)) {
                                saleNoLayout.setVisibility(View.GONE);
                            } else {
                                saleNoLayout.setVisibility(View.VISIBLE);
                                salenoVal.setText(orderDetail.getOrdTmallno());
                            }
                            salesPlatformVal.setText(ordSalesPlatform);
                        } else {
                            salesPlatformLayout.setVisibility(View.GONE);
                            saleNoLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(logisticsCompany)) {
                            logisticsCompanyVal.setText(logisticsCompany);
                        } else {
                            logisticsCompanyLayout.setVisibility(View.GONE);
                        }
                        // The order number and delivery phone rows are hidden on every load here,
                        // even though copy still reads the order number text.
                        orderNoLayout.setVisibility(View.GONE);
                        deliveryPhoneLayout.setVisibility(View.GONE);

                        if (StringUtils.isNotEmpty(dvyAddr)) {
                            deliveryAddrVal.setText(dvyAddr);
                        } else {
                            deliveryAddrLayout.setVisibility(View.GONE);
                        }
                        if(StringUtils.isNotEmpty(orderDetail.getOrdVolume())){
                            // Units are appended as text, so a volume of "1.5" shows as "1.5m³"
                            // and a weight of "20" as "20KG".
                            volumeVal.setText(orderDetail.getOrdVolume()+"m³");
                        }else{
                            volumeLayout.setVisibility(View.GONE);
                        }
                        if(StringUtils.isNotEmpty(orderDetail.getOrdWeight())){
                            weightVal.setText(orderDetail.getOrdWeight() + "KG");
                        }else{
                            weightLayout.setVisibility(View.GONE);
                        }
                        // Only return and send-new-take-back-old orders show the return block; in
                        // it, the courier, fee type and packing rows each appear only when their
                        // value is non-empty, and for other types returnLayout is left as the
                        // layout has it.
                        if(ServiceType.RETURN_GOODS.getKey().equals(orderType) || ServiceType.SEND_NEW_BACK_OLD.getKey().equals(orderType)){
				            /*快递公司**/
                            if(StringUtils.isNotEmpty(orderDetail.getOrdReturnLogisticsname())){
                                receiveLogist.setText(orderDetail.getOrdReturnLogisticsname());
                                receiveLogistLayout.setVisibility(View.VISIBLE);
                            }else{
                                receiveLogistLayout.setVisibility(View.GONE);
                            }
				    	/*费用类型**/
                            if(StringUtils.isNotEmpty(orderDetail.getOrdReturnPayMethod())){
                                feeType.setText(orderDetail.getOrdReturnPayMethod());
                                feeTypeLayout.setVisibility(View.VISIBLE);
                            }else{
                                feeTypeLayout.setVisibility(View.GONE);
                            }
				    	/*打包要求**/
                            if(StringUtils.isNotEmpty(orderDetail.getOrdReturnPackAsk())){
                                requirement.setText(orderDetail.getOrdReturnPackAsk());
                                requirementLayout.setVisibility(View.VISIBLE);
                            }else{
                                requirementLayout.setVisibility(View.GONE);
                            }
                            returnLayout.setVisibility(View.VISIBLE);
                        }
                       /*特殊要求**/
                        if(StringUtils.isNotEmpty(demand)){
                            mandLayout.setVisibility(View.VISIBLE);
                            mandVal.setText(demand);
                        }else{
                            mandLayout.setVisibility(View.GONE);
                        }
                        // Shows the image count, e.g. 3 becomes "共3张".
                        goodsImageNum.setText("共" + orderDetail.getImgCount() + "张");
                        // Picture choice: the first goods image if set; otherwise the first entry
                        // of the comma list when the count is above zero, so "a.jpg,b.jpg" shows
                        // a.jpg; otherwise the picture area is hidden.
                        if (StringUtils.isNotEmpty(goodsPicUrl)) {
                            ImageUtils.withUrlInfoImage(context, goodsPicUrl, goodsPic);
                        } else {
                            if(orderDetail.getImgCount() > 0) {
                                ImageUtils.withUrlInfoImage(context, orderDetail.getAllGoodsImgUrl().split(",")[0], goodsPic);
                            }else{
                                 goodsImgLayout.setVisibility(View.GONE);
                            }
                        }
                        guestAddr.setText(guestAddress);
                        //退换货
                        if (ServiceType.RETURN_GOODS.getKey().equals(orderType)) {
                            // The type-specific hiding below runs after the generic non-empty
                            // checks, so it overrides rows those checks made visible.
                            trunkLayout.setVisibility(View.GONE);
                        }
                        //维修
                        if (ServiceType.REPAIR.getKey().equals(orderType)) {
                            // Repair orders drop the trunk, volume, weight and floors rows and
                            // count repair spots, so "2" shows as "2 处"; every other type shows "2
                            // 件".
                            trunkLayout.setVisibility(View.GONE);
                            volumeLayout.setVisibility(View.GONE);
                            weightLayout.setVisibility(View.GONE);
                            floorsLayout.setVisibility(View.GONE);
                            quantityLabel.setText("维修数量：");
                            quantityVal.setText(ordGdsamt+" 处");
                        }else{
                            quantityVal.setText(ordGdsamt+ " 件");
                        }
                        if(ServiceType.INSTALL.getKey().equals(orderType)){
                            // Install orders hide quantity as well as floors, volume and weight.
                            quantityLayout.setVisibility(View.GONE);
                            floorsLayout.setVisibility(View.GONE);
                            volumeLayout.setVisibility(View.GONE);
                            weightLayout.setVisibility(View.GONE);
                        }
                        if(ServiceType.DELIVERY_DOWNSTAIRS.getKey().equals(orderType)){
                            floorsLayout.setVisibility(View.GONE);
                        }
                        // The goods description block is hidden on every load.
                        goodsDescLayout.setVisibility(View.GONE);
                        // The cash-on-delivery fee row appears only for a positive amount; the
                        // float is turned to text as is, so 12.5 shows "12.5".
                        if (orderDetail.getOrdTopayFee() > 0) {
                            topayFee.setText(orderDetail.getOrdTopayFee()+"");
                            topayFeeLayout.setVisibility(View.VISIBLE);
                        }else{
                            topayFeeLayout.setVisibility(View.GONE);
                        }
                        if(StringUtils.isNotEmpty(orderDetail.getOrdOther())){
                            otherLayout.setVisibility(View.VISIBLE);
                            otherVal.setText(orderDetail.getOrdOther());
                        }else{
                            otherLayout.setVisibility(View.GONE);
                        }
                        // The fault description needs both a repair order and non-empty text; any
                        // other case hides it.
                        if(StringUtils.isNotEmpty(orderDetail.getOrdGdstail())&&
                                ServiceType.REPAIR.getKey().equals(orderType)){
                            faultDesc.setText(orderDetail.getOrdGdstail());
                            faultLayout.setVisibility(View.VISIBLE);
                        }else{
                            faultLayout.setVisibility(View.GONE);
                        }
                        if(StringUtils.isNotEmpty(orderDetail.getGoodsVideoUrl()))
                            videoLayout.setVisibility(View.VISIBLE);
                        else
                            videoLayout.setVisibility(View.GONE);
                        // Cancelling first keeps at most one timer writing to quoteText when a
                        // reload replaces an earlier countdown.
                        if (countdown != null) {
                            countdown.cancel();
                        }
                        // Status "4" is the grab flow: the button reads "grab" and a SnatchTimer
                        // counts to stopTime at 1000 ms per tick. An order already quoted
                        // (hasBargain) shows the quoted fee and time with no button and no timer.
                        // Everything else is the quote flow, which shows the button and runs a
                        // QuoteTimer. A null status throws here into the catch.
                        if (orderStatus.equals("4")) {
                            quoteStatus.setText("待抢单");
                            quoteButton.setText("抢单");
                            quoteDesc.setText("订单金额：￥" + quoteFee);
                            countdown = new SnatchTimer(quoteText, stopTime, 1000).start();
                        } else if (orderDetail.getHasBargain()) {
                            quoteButton.setVisibility(View.GONE);
                            quoteStatus.setText("等待指派");
                            quoteText.setText("报价金额："+ orderDetail.getBarFee());
                            quoteDesc.setText("报价时间：" + orderDetail.getOrderLogDate());
                            quoteButton.setVisibility(View.GONE);
                        } else {
                            quoteStatus.setText("待报价");
                            quoteButton.setVisibility(View.VISIBLE);
                            countdown = new QuoteTimer(quoteText, stopTime, 1000).start();
                        }
                        // "1" means the goods have arrived, so the label changes and the full time
                        // is shown; otherwise only the first 10 characters are kept, e.g.
                        // "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd", and a shorter non-empty value
                        // throws into the catch.
                        if("1".equals(isArrival)){
                            arrivalLabel.setText("到货时间：");
                            arrivalVal.setText(arrivalTime);
                        }else{
                            if (StringUtils.isNotEmpty(arrivalTime))
                                arrivalVal.setText("未到货(预计"+ arrivalTime.substring(0, 10)+")");
                            else
                                arrivalVal.setText("未到货");
                        }
                        // The invited-merchant badge shows only for invited orders; tapping it
                        // opens the commission notice in onClick.
                        if (orderDetail.isHasInvitation()){
                            business_level.setVisibility(View.VISIBLE);
                        } else {
                            business_level.setVisibility(View.GONE);
                        }
                        // Comma-separated names are shown one per line, so "A,B,C" becomes three
                        // lines; a leading empty piece is dropped because the builder is still
                        // empty at that point, while empty pieces in the middle leave blank lines.
                        if(StringUtils.isNotEmpty(goodsName) && goodsName.contains(",")){
                            String goodsNamesStr = "";
                            String []goodsNames = goodsName.split(",");
                            for (int i = 0; i < goodsNames.length; i++) {
                                if(StringUtils.isNotEmpty(goodsNamesStr)){
                                    goodsNamesStr += "\n" + goodsNames[i];
                                }else{
                                    goodsNamesStr = goodsNames[i];
                                }
                            }
                            goodsNameVal.setText(goodsNamesStr);
                        }else{
                            goodsNameVal.setText(goodsName);
                        }
                    }else{
                        Toast.makeText(activity, hbxHttpResponse.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or filling lands here; rows filled before
                    // the throw keep their new values.
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network failures only dismiss the dialog and toast, through a helper that may be
                // called from any thread; the page keeps its previous content.
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.business_level:
                // A title-only dialog with no buttons, which explains that the platform deducts 2%
                // of the quote as commission; touching outside closes it.
                AlertDialog dialog = new AlertDialog.Builder(OrderQuoteDetailActivity.this)
                        .setTitle("此商家为特邀商家，将从师傅报价中扣除2%作为邀请师傅佣金")
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.quoted_button:
                if ("2".equals(orderStatus)) {
                    // The quote dialog is kept in its own field, so later requests still show and
                    // dismiss the loading dialog in progressDialog.
                    quoteDialog = CustomProgressDialog.getQuoteDialog(context);
                    // The inputs are looked up in the newly built dialog before bindSubmitListener
                    // runs, because that listener reads these fields.
                    quotePrice = (EditText) quoteDialog.findViewById(R.id.quotePrice);
                    quoteRemark = (EditText) quoteDialog.findViewById(R.id.quote_remark);
                    submitQuote = (TextView) quoteDialog.findViewById(R.id.submit_quote);
                    quoteDialog.setCanceledOnTouchOutside(true);
                    quoteDialog.show();
                    bindSubmitListener();
                }
                if ("4".equals(orderStatus)) {
                    // Disabled before the request so repeated taps cannot send more grabs;
                    // grabOrder enables it again on every failure path.
                    quoteButton.setEnabled(false);
                    grabOrder();
                }
                break;
            case R.id.qgpic:
                // Opens the viewer at index 0 with every goods image, falling back to the single
                // first-image URL when the full list is empty.
                List<String> paths = StringUtils.isNotEmpty(orderDetail.getAllGoodsImgUrl()) ?
                        CommonUtil.StringToList(orderDetail.getAllGoodsImgUrl()) : CommonUtil.StringToList(goodsPicUrl);
                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.video_check:
                intent = new Intent();
                // The video URL is handed to the web page screen as "web_url".
                intent.putExtra("web_url", orderDetail.getGoodsVideoUrl());
                intent.setClass(context, WebBaseActivity.class);
                startActivity(intent);
                break;
        }

    }

    //抢单
    private void grabOrder() {
        // Posts token, from "1" and orderId to the grab endpoint. On success the screen closes
        // instead of reloading; every failure enables the button again so the user can retry.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("from", "1");
        params.addBodyParameter("orderId", recId);

        HBXHttpClient.post(ApiUrls.orderGrabUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!OrderQuoteDetailActivity.this.isFinishing())
                    progressDialog.show();
            }

            @Override
            public void onSuccess(String info) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject hbxHttpResponse = JSON.parseObject(info, HBXHttpResponseWithObject.class);
                    if ("1".equals(hbxHttpResponse.getCode())) {
                        Toast.makeText(activity, "抢单成功", Toast.LENGTH_LONG).show();
                        // Closing here returns to the previous screen, and the countdown is
                        // cancelled in onDestroy.
                        finish();
                    } else {
                        // A rejected grab leaves the page unchanged and only shows the server
                        // message.
                        quoteButton.setEnabled(true);
                        Toast.makeText(activity, hbxHttpResponse.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    quoteButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                CustomProgressDialog.dismissDialog(progressDialog);
                quoteButton.setEnabled(true);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }

    /**
     * Attaches the submit handler to the dialog built by the current tap; because each tap builds
     * a new dialog, the handler is bound again every time.
     */
    private void bindSubmitListener() {
        submitQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a double tap cannot send two quotes; each early return and
                // failure path below enables it again.
                submitQuote.setEnabled(false);
                String quotePriceStr = quotePrice.getText().toString().trim(),
                        remarkStr = quoteRemark.getText().toString();
                // The price is trimmed and required, while the remark is taken untrimmed and may
                // be empty but must be at most 50 characters, so a 51-character remark is
                // rejected.
                if(StringUtils.isEmpty(quotePriceStr)){
                    submitQuote.setEnabled(true);
                    Toast.makeText(activity, "请填写报价", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(StringUtils.isNotEmpty(remarkStr) && remarkStr.length() > 50){
                    submitQuote.setEnabled(true);
                    Toast.makeText(activity, "备注最多50字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The token is read again from shared preferences and written into the inherited
                // field before this request, so later requests on this screen use it too.
                token= SharedPreferencesUtils.getSharedPreferences("token", context);
                RequestParams params = new RequestParams(ApiUrls.orderQuoteUrl);
                params.addBodyParameter("token", token);
                params.addBodyParameter("orderId", recId);
                // from is "2" for a quote, against "1" for a grab.
                params.addBodyParameter("from", "2");
                params.addBodyParameter("price", quotePriceStr);
                params.addBodyParameter("remark", remarkStr);

                HBXHttpClient.post(ApiUrls.orderQuoteUrl, params, new HBXHttpCommonCallback<String>() {
                    @Override
                    public void onStart() {
                        if (!OrderQuoteDetailActivity.this.isFinishing())
                            progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String info) {
                        try {
                            CustomProgressDialog.dismissDialog(progressDialog);
                            HBXHttpResponseWithObject hbxHttpResponse = JSON.parseObject(info, HBXHttpResponseWithObject.class);
                            if ("1".equals(hbxHttpResponse.getCode())) {
                                Toast.makeText(activity, "报价成功", Toast.LENGTH_LONG).show();
                                // On success the dialog closes and the detail is loaded again, so
                                // the header and button reflect the server's new state.
                                quoteDialog.dismiss();
                                loadOrderDetail();
                            } else {
                                // A rejected quote keeps the dialog open with its input, so the
                                // user can change the price and resend.
                                submitQuote.setEnabled(true);
                                Toast.makeText(activity, hbxHttpResponse.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            submitQuote.setEnabled(true);
                            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // The dialog stays open after a network failure, with submit enabled
                        // again.
                        CustomProgressDialog.dismissDialog(progressDialog);
                        submitQuote.setEnabled(true);
                        OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        super.onCancelled(e);
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }
                }, true);
            }
        });
    }

    /**
     * Copies the order number text to the clipboard; load sets the text even though it hides the
     * row.
     */
    public void copy(View v){
        String text = orderNoVal.getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(activity,"复制成功",Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies whatever text the delivery phone view holds, by the same clipboard steps as copy.
     */
    public void copyLogistics(View v){
        String text = deliveryPhoneVal.getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(activity,"复制成功",Toast.LENGTH_SHORT).show();
    }
}
