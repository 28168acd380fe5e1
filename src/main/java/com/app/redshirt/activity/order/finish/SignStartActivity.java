/*
 * Collects whether the order was finished and whether it has an exception, with a remark and up to
 * three exception tags, then writes the answers as extras onto the received intent and forwards it
 * to SignActivity. Radio buttons 1 and 2 answer finished or not finished, and 3 and 4 answer
 * exception or none. Choosing 2 forces 3 and locks both 3 and 4. Three boolean fields track the
 * tag toggles. On confirm, the choices are checked, and the outgoing label is rebuilt from the
 * starting label plus the chosen tags.
 */
package com.app.redshirt.activity.order.finish;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.dispatch.ProductExceptionType;
import com.app.redshirt.dispatch.ServiceType;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 开始签收
 */
@ContentView(R.layout.sign_start_layout)
public class SignStartActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.order_no)
    TextView orderNoView;
    @ViewInject(R.id.order_guest_name)
    TextView guestNameView;
    @ViewInject(R.id.order_guest_address)
    TextView guestAddressView;
    @ViewInject(R.id.order_goods_name)
    TextView goodsNameView;
    @ViewInject(R.id.order_type)
    TextView orderTypeView;
    @ViewInject(R.id.radio_button1)
    RadioButton radioButton1;
    @ViewInject(R.id.radio_button2)
    RadioButton radioButton2;
    @ViewInject(R.id.radio_button3)
    RadioButton radioButton3;
    @ViewInject(R.id.radio_button4)
    RadioButton radioButton4;
    @ViewInject(R.id.exception_layout)
    RelativeLayout exceptionLayout;
    @ViewInject(R.id.abnormal_remark)
    EditText remarkEdit;
    String ordType;
    String ordGuestName;
    String ordGuestAddress;
    String ordGoodsName;
    String ordNo;
    /**
     * Compared with ServiceType keys to hide tags 2 and 3 for repair and install orders.
     */
    String ordertype;

    //异常
    String abnormalLabel;
    //返回理由
    String returnRemark;
    //源头
    String origins;
    //异常类型标签
    @ViewInject(R.id.tag_1)
    TextView tag1View;
    @ViewInject(R.id.tag_2)
    TextView tag2View;
    @ViewInject(R.id.tag_3)
    TextView tag3View;

    /**
     * Every tag starts unselected whenever the screen is created, including a redo from
     * SignEndActivity.
     */
    boolean tag1Selected = false;
    boolean tag2Selected = false;
    boolean tag3Selected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        titleView.setText("在线签收");

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            ordType = getIntent().getStringExtra("ordType");
            ordGuestName = getIntent().getStringExtra("ordGuestname");
            ordGuestAddress = getIntent().getStringExtra("ordGuestaddress");
            ordGoodsName = getIntent().getStringExtra("ordGoodsname");
            ordNo = getIntent().getStringExtra("ordNo");
            // A redo comes back on this same intent, its abnormalLabel holding the last pass's
            // tags; the label FinishOrderActivity put is kept under baseLabel.
            abnormalLabel = bundle.getString("baseLabel", bundle.getString("abnormalLabel"));
            intent.putExtra("baseLabel", abnormalLabel);
            returnRemark = bundle.getString("returnRemark");
            origins = bundle.getString("origins");
            ordertype = bundle.getString("ordertype");
        }
        orderNoView.setText(ordNo);
        guestNameView.setText(ordGuestName);
        guestAddressView.setText(ordGuestAddress);
        goodsNameView.setText(ordGoodsName);
        orderTypeView.setText(ordType);

        // 安装和维修只显示标签一内容
        if (ServiceType.REPAIR.getKey().equals(ordertype) || ServiceType.INSTALL.getKey().equals(ordertype)) {
            // Hidden tags cannot be tapped, so tag2Selected and tag3Selected stay false for these
            // types.
            tag2View.setVisibility(View.GONE);
            tag3View.setVisibility(View.GONE);
        }

    }

    @Event({R.id.back_left, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3,
            R.id.radio_button4, R.id.confirm_button, R.id.tag_1, R.id.tag_2, R.id.tag_3})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.radio_button1:
                // Unlocks 3 and 4, which choosing 2 disabled, but keeps 3's checked state and the
                // layout's visibility as they were.
                radioButton2.setChecked(false);
                radioButton4.setEnabled(true);
                radioButton3.setEnabled(true);
                break;
            case R.id.radio_button2:
                // Not finished implies an exception: 3 is checked and both 3 and 4 are locked, so
                // the remark area must be filled.
                radioButton1.setChecked(false);
                radioButton4.setChecked(false);
                radioButton3.setChecked(true);
                radioButton4.setEnabled(false);
                radioButton3.setEnabled(false);
                exceptionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_button3:
                // Buttons 3 and 4 are kept mutually exclusive here by hand; 3 shows the remark and
                // tag area and 4 hides it.
                radioButton4.setChecked(false);
                exceptionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_button4:
                radioButton3.setChecked(false);
                exceptionLayout.setVisibility(View.GONE);
                break;
            case R.id.tag_1:
                // The flag holds the state before the tap: a selected tag turns grey and an
                // unselected one turns red, then the flag flips.
                if (tag1Selected) {
                    tag1View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag1View.setTextColor(Color.parseColor("#888888"));
                } else {
                    tag1View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag1View.setTextColor(Color.parseColor("#ff0000"));
                }
                tag1Selected = !tag1Selected;
                break;
            case R.id.tag_2:
                if (tag2Selected) {
                    tag2View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag2View.setTextColor(Color.parseColor("#888888"));
                } else {
                    tag2View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag2View.setTextColor(Color.parseColor("#ff0000"));
                }
                tag2Selected = !tag2Selected;
                break;
            case R.id.tag_3:
                if (tag3Selected) {
                    tag3View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag3View.setTextColor(Color.parseColor("#888888"));
                } else {
                    tag3View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag3View.setTextColor(Color.parseColor("#ff0000"));
                }
                tag3Selected = !tag3Selected;
                break;
            case R.id.confirm_button:
                // Checks run in order (finished answer, exception answer, then remark). Each
                // failure shows a toast and returns without leaving the screen.
                if (!radioButton1.isChecked() && !radioButton2.isChecked()) {
                    OtherUtils.showShortToastInAnyThread(this, "请选择是否完成");
                    return;
                }

                if (!radioButton3.isChecked() && !radioButton4.isChecked()) {
                    OtherUtils.showShortToastInAnyThread(this, "请选择是否异常");
                    return;
                }

                if (radioButton1.isChecked()) {

                    intent.putExtra("finish", "1");

                } else {

                    intent.putExtra("finish", "0");

                }

                // Answers of an earlier pass are dropped, so only this pass's reach the next screens.
                intent.removeExtra("remark");
                // An empty or over-long remark returns after these extras are already written. The
                // next confirm rewrites each of them.
                intent.removeExtra("REJECTION_SITE");
                // Reset to the starting label so tags from an earlier pass do not pile up on a
                // redo.
                intent.putExtra("abnormalLabel", abnormalLabel);
                if (radioButton3.isChecked()) {

                    intent.putExtra("exception", "1");

                    String remark = remarkEdit.getText().toString();

                    if (StringUtils.isEmpty(remark)) {

                        OtherUtils.showShortToastInAnyThread(this, "请填写异常描述");
                        return;

                    } else if (remark.length() > 50) {

                        OtherUtils.showShortToastInAnyThread(this, "异常描述最多能填写50个字");
                        return;
                    }

                    intent.putExtra("remark", remark);

                    // For example, a starting label "A" with tags 1 and 3 gives "A," +
                    // PRODUCT_ABNORMAL + "," + REJECTION_SITE. With tag 1 alone the trailing comma
                    // stays, and with no label and no tags the result is empty.
                    StringBuffer abnormalLabelStr = new StringBuffer();
                    if (StringUtils.isNotEmpty(abnormalLabel))
                        abnormalLabelStr.append(abnormalLabel).append(",");

                    // 产品异常
                    if (tag1Selected) {
                        abnormalLabelStr.append(ProductExceptionType.PRODUCT_ABNORMAL).append(",");
                    }

                    if (tag2Selected) {
                        abnormalLabelStr.append(ProductExceptionType.SEND_ONLY_NO_LOAD).append(",");
                    }

                    // 现场拒收
                    if (tag3Selected) {
                        abnormalLabelStr.append(ProductExceptionType.REJECTION_SITE);
                        // This "1" makes SignEndActivity show the rejection tips dialog after a
                        // successful submit.
                        intent.putExtra("REJECTION_SITE","1");
                    }

                    intent.putExtra("abnormalLabel", abnormalLabelStr.toString());

                } else {

                    // With no exception, no remark or tag goes on; the incoming label alone stays.
                    intent.putExtra("exception", "0");

                }

                // The same intent is forwarded and this screen closes, so Back from the signature
                // pad does not return here; SignEndActivity's cancel reopens it instead.
                intent.setClass(context, SignActivity.class);
                startActivity(intent);
                finish();

                break;
        }
    }

}
