/*
 * Static factory for the app's dialogs. Each method builds a Dialog from a layout and style, sets
 * its cancel behaviour and window look, and (except showMessageDialog) returns it unshown so the
 * caller can wire more views and call show(). The bottom sheets (home, select, quote, new picker)
 * share a window setup: bottom gravity, full width and wrap-content height. The date pickers write
 * a starting value into the target field as soon as they are built, hand that field to the
 * embedded picker view, and on cancel overwrite it with a fallback. showMessageDialog instead
 * shows itself and can finish the Activity.
 */
package com.app.redshirt.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.adapter.SelectListAdapter;
import com.app.redshirt.model.common.SelectModel;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.YuyueUtils;
import com.app.redshirt.views.selectDate.DatePickerView;
import com.app.redshirt.views.selectDate.MonthDayView;
import com.app.redshirt.views.selectDate.MonthPickerView;
import com.app.redshirt.views.selectDate.YuyueDatePickerView;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;

public class CustomProgressDialog {

    private final ArrayList<String> values = new ArrayList<String>();

    /**
     * Loading dialog: back cancels it but an outside tap does not, so a stray touch can't drop the
     * overlay. The transparent window background leaves only the inflated layout visible.
     */
    public static Dialog getProgressDialog(Context c, String text) {
        Dialog loadingDialog = new Dialog(c, R.style.progress_dialog);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog, null);
        TextView tv = (TextView) root.findViewById(R.id.id_tv_loadingmsg);
        tv.setText(text);
        loadingDialog.setContentView(root);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return loadingDialog;
    }


    /**
     * Uses the same text view id as the loading dialog but the dialog_toast layout, and unlike it,
     * an outside tap dismisses it.
     */
    public static Dialog getToastDialog(Context c, String text) {
        Dialog dialog = new Dialog(c, R.style.progress_dialog);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_toast, null);
        TextView tv = (TextView) root.findViewById(R.id.id_tv_loadingmsg);
        tv.setText(text);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 编辑弹框
     *
     * @param c
     * @return
     */
    public static Dialog getEditDialog(Context c) {
        // No views are touched here; callers find and wire the fields of dialog_edit through
        // dialog.findViewById on the returned dialog.
        Dialog dialog = new Dialog(c, R.style.progress_dialog);
        dialog.setContentView(R.layout.dialog_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 关闭dialog
     *
     * @param mDialog
     */
    public static void dismissDialog(Dialog mDialog) {
        // The null check lets callers pass a dialog field that may never have been created.
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    /**
     * 底部弹出的对话框
     *
     * @param c
     * @return
     */
    public static Dialog getHomeDialog(Context c) {
        // Black background with alpha 1 and dimAmount 0.6 sets how dark the page behind is dimmed;
        // bottom gravity plus MATCH_PARENT width makes the sheet span the bottom edge.
        Dialog dialog = new Dialog(c, R.style.home_dialog);
        dialog.setContentView(R.layout.dialog_home_down);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);
        // These are the window's own params; the setAttributes call below is what applies the
        // edits to the window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * 底部弹出的对话框 单选 多选
     *
     * @param c
     * @param selectList
     * @param sel
     * @param text_view
     * @return
     */
    public static Dialog getSelectDialog(Context c, final ArrayList<SelectModel> selectList, final Boolean sel, final EditText text_view) {
        // The caller's selectList is mutated in place by the click handlers and handed back to the
        // adapter. The SelectModel objects therefore keep their isSel flags after the dialog
        // closes, and if the same list is passed again, earlier picks show as selected.
        final Dialog dialog = new Dialog(c, R.style.home_dialog);
        dialog.setContentView(R.layout.select_dialog);

        ListView listview = (ListView) dialog.findViewById(R.id.select_dialog_listview);
        final SelectListAdapter adapter = new SelectListAdapter(dialog.getContext(), selectList);
        listview.setAdapter(adapter);


        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        // 全选
        TextView all_text = (TextView) dialog.findViewById(R.id.tv_all_election);

        // 确定
        TextView confirm_text = (TextView) dialog.findViewById(R.id.select_confirm);

        // 控制是否多选 单选隐藏
        if (sel) {
            // sel must not be null: the Boolean is unboxed here and again in the item click
            // listener.
            all_text.setVisibility(View.VISIBLE);
        } else {
            all_text.setVisibility(View.GONE);
        }


        // In multi-select a tap only toggles that row, and the field is written on confirm. In
        // single-select a tap clears every flag, marks this row, writes its name straight into
        // text_view and dismisses, so confirm is not needed.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (sel) {
                    // 多选
                    if (selectList.get(position).isSel()) {
                        selectList.get(position).setSel(false);
                    } else {
                        selectList.get(position).setSel(true);
                    }
                } else {
                    // 单选
                    for (SelectModel sm : selectList) {
                        sm.setSel(false);
                    }
                    selectList.get(position).setSel(true);
                    text_view.setText(selectList.get(position).getName());
                    dialog.dismiss();
                }
                // Runs after both branches so the adapter redraws the changed flags.
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();
            }
        });

        all_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all only sets flags; text_view is not written until confirm is tapped.
                for (SelectModel sm : selectList) {
                    sm.setSel(true);
                }
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();
            }
        });

        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the selected names in list order, joined by commas. A comma is added only
                // before a selected item once sb is non-empty, so there is no leading or trailing
                // comma. Example: A(selected), B(not), C(selected) gives "A,C"; with nothing
                // selected, text_view is set to an empty string.
                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < selectList.size(); i++) {
                    if (StringUtils.isNotEmpty(sb.toString())) {
                        // 已有内容时添加一个逗号
                        if (selectList.get(i).isSel()) {
                            sb.append(",");
                        }
                    }
                    if (selectList.get(i).isSel()) {
                        sb.append(selectList.get(i).getName());
                    }
                }

                text_view.setText(sb.toString());

                dialog.dismiss();
            }
        });

        return dialog;
    }


    /**
     * 选择时间
     *
     * @param c
     * @return
     */
    public static Dialog showDatePicker(Context c, final EditText time) {
        // Uses the default Dialog theme, not the bottom-sheet style.
        final Dialog dialog = new Dialog(c);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_datepicker, null);

        // 控制时间的层级
        LinearLayout ll_wheel_picker_content = (LinearLayout) root.findViewById(R.id.ll_wheel_picker_content);
        // The views are looked up on the standalone inflated root, so they exist before
        // setContentView is called further down.
        TextView btn_ok = (TextView) root.findViewById(R.id.btn_ok);
        TextView btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);
        DatePickerView datePickerView = new DatePickerView(c, time);
        ll_wheel_picker_content.addView(datePickerView.getDatePick());
        // time is filled with the picker's starting value as soon as the dialog is built, even if
        // it is never shown.
        time.setText(CommonUtil.getDateAndTime(datePickerView));


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the dialog; whatever text time holds at that moment is kept as
                // the choice.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    // Cancel replaces the text with the R.string.none string rather than restoring
                    // what the field held before.
                    time.setText(R.string.none);
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 时间选择预约工单
     *
     * @param c
     * @return
     */
    public static Dialog showYuyueDatePicker(Context c, final EditText time) {
        final Dialog dialog = new Dialog(c);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_datepicker, null);
        // 控制时间的层级
        LinearLayout ll_wheel_picker_content = (LinearLayout) root.findViewById(R.id.ll_wheel_picker_content);
        TextView btn_ok = (TextView) root.findViewById(R.id.btn_ok);
        TextView btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);
        // Same flow as showDatePicker, but the starting text comes from the picker's own
        // getCurrentSelect instead of CommonUtil.
        YuyueDatePickerView datePickerView = new YuyueDatePickerView(c, time);
        ll_wheel_picker_content.addView(datePickerView.getDatePick());
        time.setText(datePickerView.getCurrentSelect());

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    time.setText(R.string.none);
                    dialog.dismiss();
                }
            }
        });


        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 选择日期年月
     *
     * @param c
     * @return
     */
    public static Dialog showMonthPicker(Context c, final TextView time) {
        final Dialog dialog = new Dialog(c);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_datepicker, null);

        // 控制时间的层级
        LinearLayout ll_wheel_picker_content = (LinearLayout) root.findViewById(R.id.ll_wheel_picker_content);
        TextView btn_ok = (TextView) root.findViewById(R.id.btn_ok);
        TextView btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);
        // Takes a TextView rather than an EditText, and unlike the other pickers it does not
        // pre-fill time here.
        MonthPickerView mMonthPickerView = new MonthPickerView(c, time, 9);
        ll_wheel_picker_content.addView(mMonthPickerView.getMonthPick());
        // Captured once at build time and final so the cancel listener can read it; it is not
        // recomputed on later shows.
        final String date = CommonUtil.getMonth(mMonthPickerView);


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    // Cancel writes the month captured in date when the dialog was built, instead
                    // of the R.string.none text used by the other pickers.
                    time.setText(date);
                    dialog.dismiss();
                }

            }
        });

        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 报价dialog
     *
     * @param c
     * @return
     */
    public static Dialog getQuoteDialog(Context c) {
        // Same bottom-sheet window setup as getHomeDialog with the dialog_quote layout; its views
        // are left for the caller to wire.
        Dialog dialog = new Dialog(c, R.style.home_dialog);
        dialog.setContentView(R.layout.dialog_quote);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }


    /**
     * 详情页按钮弹框，显示在左下角
     *
     * @param c
     * @return
     */
    public static Dialog getDetailBtnsDialog(Context c) {
        // tips style with dimAmount 0 and outside-tap dismissal, so it behaves like a light popup
        // over the page that stays usable.
        Dialog dialog = new Dialog(c, R.style.tips);
        dialog.setContentView(R.layout.detail_btns_layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0;
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width and offsets are raw pixels, not dp. With BOTTOM|LEFT gravity, x=20 moves the popup
        // 20 px right of the left edge and y=90 lifts it 90 px above the bottom.
        lp.width = 250;
        // 弹框相对左下角的偏移
        lp.y = 90;
        lp.x = 20;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }


    /**
     * 确认退定金
     *
     * @param c
     * @return
     */
    public static Dialog getDepositDialog(Context c) {
        // Keeps the default window position and a transparent background, with none of the
        // bottom-gravity params used by getHomeDialog; the caller wires the buttons.
        Dialog dialog = new Dialog(c, R.style.home_dialog);
        dialog.setContentView(R.layout.dialog_return_deposit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * 签到成功
     *
     * @param c
     * @return
     */
    public static Dialog getSignSuccessDialog(Context c) {
        // Same construction as getDepositDialog with the dialog_sign_in layout.
        Dialog dialog = new Dialog(c, R.style.home_dialog);
        dialog.setContentView(R.layout.dialog_sign_in);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 取件确认码
     *
     * @param c
     * @return
     */
    public static Dialog getFinishedSuccessDialog(Context c) {
        // Same construction as getDepositDialog with the finish_get_code layout.
        Dialog dialog = new Dialog(c, R.style.home_dialog);
        dialog.setContentView(R.layout.finish_get_code);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * Shows itself and returns nothing, so the caller holds no handle to dismiss it. Outside taps
     * are disabled, and the confirm button closes it. With isFinish true, the confirm button also
     * finishes the Activity that showed it.
     */
    public static void showMessageDialog(final Activity context, String msg, final boolean isFinish) {
        View mView = View.inflate(context, R.layout.show_common_message_dialog, null);
        TextView tv_console_content = (TextView) mView.findViewById(R.id.common_content_tv);
        Button bt_console_confirm = (Button) mView.findViewById(R.id.common_confirm_btn);
        // A blank msg leaves the layout's own default text in place.
        if (!StringUtils.isBlank(msg)) {
            tv_console_content.setText(msg);
        }
        final MyDialog mMyDialog = new MyDialog(context, R.style.showMsg_dialog);
        mMyDialog.setContentView(mView);
        mMyDialog.setCanceledOnTouchOutside(false);
        // 设置窗口显示位置
        mMyDialog.getWindow().setGravity(Gravity.CENTER);
        bt_console_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the dialog window before its Activity finishes.
                if (isFinish) {
                    mMyDialog.dismiss();
                    context.finish();
                } else {
                    mMyDialog.dismiss();
                }
            }
        });
        mMyDialog.show();
    }


    /**
     * 确认弹框
     *
     * @param a
     * @param title
     * @param content
     * @return
     */
    public static Dialog getConfirmDialog(Context a, String title, String content) {
        // Only the cancel button is wired; any other button in dialog_confirm is left for the
        // caller to find on the returned dialog. dialog is final so the listener can dismiss it.
        final Dialog dialog = new Dialog(a, R.style.home_dialog);
        dialog.setContentView(R.layout.dialog_confirm);

        TextView title_txt = (TextView) dialog.findViewById(R.id.confirm_title);
        title_txt.setText(title);
        TextView content_txt = (TextView) dialog.findViewById(R.id.confirm_content);
        content_txt.setText(content);

        Button bt_cancel = (Button) dialog.findViewById(R.id.cancel_button);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }


    /**
     * 只显示月 日
     *
     * @param c
     * @param time
     * @return
     */
    public static Dialog getBirthDayDialog(Context c, final EditText time) {
        // Month-and-day variant: time is pre-filled from CommonUtil.getMonthAndDay, and cancel
        // writes R.string.none, as in showDatePicker.
        final Dialog dialog = new Dialog(c);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_datepicker, null);
        // 控制时间的层级
        LinearLayout ll_wheel_picker_content = (LinearLayout) root.findViewById(R.id.ll_wheel_picker_content);

        TextView btn_ok = (TextView) root.findViewById(R.id.btn_ok);
        TextView btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);
        MonthDayView datePickerView = new MonthDayView(c, time);
        ll_wheel_picker_content.addView(datePickerView.getDatePick());
        time.setText(CommonUtil.getMonthAndDay(datePickerView));


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    time.setText(R.string.none);
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 新版预约时间
     *
     * @param c
     * @return
     */
    public static Dialog showNewPicker(Context c) {

        // Bottom-anchored, full-width panel whose wheel is filled from YuyueUtils.getData(). Only
        // the close icon is wired; reading the wheel's selection is left to the caller through
        // R.id.select_time.
        final Dialog dialog = new Dialog(c, R.style.home_dialog);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_yuyue, null);

        WheelPicker wheelPicker = (WheelPicker) root.findViewById(R.id.select_time);
        wheelPicker.setData(YuyueUtils.getData());
        ImageView close = (ImageView) root.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // Sets gravity and size only; alpha and dimAmount are left at what the home_dialog style
        // gives, unlike getHomeDialog.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }


    /**
     * 提示弹框
     *
     * @param a
     * @param title
     * @param content
     * @return
     */
    public static Dialog getTipsDialog(Context a, String title, String content) {
        // Like getConfirmDialog with the dialog_tips_one layout, but no button is wired here; back
        // or an outside tap dismisses it.
        Dialog dialog = new Dialog(a, R.style.home_dialog);
        dialog.setContentView(R.layout.dialog_tips_one);

        TextView title_txt = (TextView) dialog.findViewById(R.id.confirm_title);
        title_txt.setText(title);

        TextView content_txt = (TextView) dialog.findViewById(R.id.confirm_content);
        content_txt.setText(content);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }
}
