/*
 * Hosts four bottom tabs (home, order, study, mine) in a TabHost, each backed by its own activity,
 * and keeps the selected index in shared preferences under ApiUrls.currentPageKey. onCreate builds
 * the tabs and selects home. onResume reads the stored index back and replays a click on the
 * matching tab, so the icons, label colours and stored value stay in step. Broadcasts with the
 * actions gotoRedShirt and gotofenlei switch tabs from outside, and UserEventmsg events on the
 * EventBus make the home tab reload its badge. While ApiUrls.updateChecked is false, onResume
 * binds UpdateService and asks it to check for a new version.
 */
package com.app.redshirt.activity.common;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.home.HomePageActivity;
import com.app.redshirt.activity.mine.MineActivity;
import com.app.redshirt.activity.order.OrderActivity;
import com.app.redshirt.activity.study.StudyActivity;
import com.app.redshirt.model.home.UserEventmsg;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.UpdateService;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class MainTabActivity extends TabActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Assigned in initTabs, which onCreate calls before any other use; onResume still tests it for
     * null before restoring the stored tab.
     */
    private TabHost tabHost;
    private RadioGroup radioGroup;
    private ImageView homeIcon, orderIcon, studyIcon, mineIcon;
    private TextView homeLabel, orderLabel, studyLabel, mineLabel;
    private RelativeLayout homeTab, orderTab, studyTab, mineTab;
    RadioButton homeRadioButton;
    String token;
    private MainTabReceiver receiver;
    /**
     * A quarter of the screen width in pixels, used by initTabs (minus 10) as the height of the
     * radio group. For example, a 1080 px wide screen gives 270 here and a bar height of 260.
     */
    private int tabWidth;
    private int ScreenWidth;
    /**
     * The handler forces the home tab only while this is false.
     */
    private boolean isClick = false;
    /**
     * Holds the connection from bindUpdateService until onDestroy unbinds it and sets the field
     * back to null.
     */
    UpdateServiceConnection serviceConnection;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent with a light grey colour before the layout is set, so
        // the layout draws under it.
        QMUIStatusBarHelper.translucent(this, Color.parseColor("#FFf3f3f3"));
        setContentView(R.layout.main_tab_layout);
        token = SharedPreferencesUtils.getSharedPreferences("token", this);

        // Sets the app-wide ApiUrls.offlineModeEnabled flag every time this screen is created.
        ApiUrls.offlineModeEnabled = true;

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ScreenWidth = metric.widthPixels;
        tabWidth = ScreenWidth / 4;
        // initTabs must run before the click below, because it assigns homeTab and registers the
        // click listener that performClick invokes.
        initTabs();
        // Selecting home through a click runs onClick, which highlights the home icon and label
        // and stores "0" as the current page, instead of only switching the TabHost.
        homeTab.performClick();
        // 注册广播
        receiver = new MainTabReceiver();
        // One receiver handles both actions; it is unregistered in onDetachedFromWindow.
        IntentFilter intentFilter = new IntentFilter("gotoRedShirt");
        intentFilter.addAction("gotofenlei");
        registerReceiver(receiver, intentFilter);
        // Pairs with the unregister in onDestroy; while registered, EventBus delivers UserEventmsg
        // to onEvent on the main thread, which looks up the home activity by its tab tag "0".
        EventBus.getDefault().register(this);
    }

    /** A push message arrived: the home tab reloads its unread-message badge. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserEventmsg event) {
        ((HomePageActivity) getLocalActivityManager().getActivity("0")).getMessageNumber();
    }

    /**
     * Maps gotoRedShirt to the mine tab and gotofenlei to the order tab by clicking the tab view,
     * so the same highlight and stored-page logic runs as for a user tap; any other action is
     * ignored.
     */
    public class MainTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("gotoRedShirt".equals(intent.getAction())) {
                mineTab.performClick();
            } else if ("gotofenlei".equals(intent.getAction())) {
                orderTab.performClick();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the receiver registered in onCreate when the window is detached.
        unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        OtherUtils.logTestInfo("", "mainActivity onStop " + " start save remind data");
        super.onStop();
    }

    @Override
    protected void onResume() {
        // ApiUrls.updateChecked is shared state; while it stays false, every resume binds the
        // update service again.
        if (!ApiUrls.updateChecked) {
            bindUpdateService();// 开始检查版本更新
        }
        // The stored value is a tab index as text, written by onClick as "0" to "3".
        String currentPage = SharedPreferencesUtils.getSharedPreferences(ApiUrls.currentPageKey, this);
        if (tabHost != null && !StringUtils.isEmpty(currentPage)) {
            // parseInt runs before the string match below, so the stored text must be a decimal
            // number. setCurrentTab switches the page at once.
            int index = Integer.parseInt(currentPage);
            tabHost.setCurrentTab(index);
            // The explicit click repeats the switch but also restores the selected icon and label
            // colour and stores the page again; a value outside "0" to "3" switches the tab
            // without a click.
            if ("0".equals(currentPage)) {
                homeTab.performClick();
            } else if ("1".equals(currentPage)) {
                orderTab.performClick();
            } else if ("2".equals(currentPage)) {
                studyTab.performClick();
            } else if ("3".equals(currentPage)) {
                mineTab.performClick();
            }
        }
        super.onResume();
    }

    /**
     * 绑定更新服务
     */
    private void bindUpdateService() {
        // BIND_AUTO_CREATE starts the service if it is not running; the actual check begins only
        // in onServiceConnected.
        Intent bindIntent = new Intent(this, UpdateService.class);
        serviceConnection = new UpdateServiceConnection();
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Casts the binder to UpdateService.MyBinder and asks it to check for updates as soon as the
     * connection is made; a disconnect is only logged.
     */
    class UpdateServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OtherUtils.logTestInfo("MainTabActivity", "服务已连接");
            UpdateService.MyBinder binder = (UpdateService.MyBinder) service;
            binder.callCheckUpdate();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OtherUtils.logTestInfo("MainTabActivity", "服务已断开");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On message 1 the handler returns to the home tab and checks the first radio button unless
     * isClick is true; every message then passes to the base handler.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isClick == false) {
                    // 默认为首页
                    tabHost.setCurrentTab(0);
                    homeRadioButton.setChecked(true);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化底部导航
     */
    private void initTabs() {
        // getTabHost comes from TabActivity and depends on the layout set in onCreate; the radio
        // group's layout params are cast to FrameLayout.LayoutParams, so its parent must be a
        // FrameLayout.
        tabHost = this.getTabHost();
        radioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) radioGroup
                .getLayoutParams();
        params.height = tabWidth - 10;
        radioGroup.setLayoutParams(params);
        radioGroup.setOnCheckedChangeListener(this);
        homeRadioButton = (RadioButton) findViewById(R.id.radio_button0);
        // The tab tags "0" to "3" match the stored page values and the indices passed to
        // setCurrentTab. Indicators are empty because the visible bar is the custom layout wired
        // below.
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator("")
                .setContent(new Intent(this, HomePageActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("")
                .setContent(new Intent(this, OrderActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("")
                .setContent(new Intent(this, StudyActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator("")
                .setContent(new Intent(this, MineActivity.class)));
        homeIcon = (ImageView) this.findViewById(R.id.imageView1);
        orderIcon = (ImageView) this.findViewById(R.id.imageView2);
        studyIcon = (ImageView) this.findViewById(R.id.imageView3);
        mineIcon = (ImageView) this.findViewById(R.id.imageView4);
        homeLabel = (TextView) this.findViewById(R.id.tv_question);
        orderLabel = (TextView) this.findViewById(R.id.textView2);
        studyLabel = (TextView) this.findViewById(R.id.textView3);
        mineLabel = (TextView) this.findViewById(R.id.textView4);
        homeTab = (RelativeLayout) this.findViewById(R.id.rl_home);
        orderTab = (RelativeLayout) this.findViewById(R.id.rl_order);
        studyTab = (RelativeLayout) this.findViewById(R.id.rl_study);
        mineTab = (RelativeLayout) this.findViewById(R.id.rl_mine);
        // All four tab views share onClick, which tells them apart by view id.
        homeTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        studyTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every label is reset to black and every icon to its normal image first, so that only the
        // tapped tab is left highlighted after the switch below.
        homeLabel.setTextColor(getResources().getColor(R.color.black_color));
        orderLabel.setTextColor(getResources().getColor(R.color.black_color));
        studyLabel.setTextColor(getResources().getColor(R.color.black_color));
        mineLabel.setTextColor(getResources().getColor(R.color.black_color));
        OtherUtils.logTestInfo("MainTabActivity", "------------");
        homeIcon.setImageResource(R.drawable.home_icon_nor);
        orderIcon.setImageResource(R.drawable.order_icon_nor);
        studyIcon.setImageResource(R.drawable.study_icon_nor);
        mineIcon.setImageResource(R.drawable.mine_icon_nor);
        switch (view.getId()) {
            case R.id.rl_home:
                tabHost.setCurrentTab(0);
                homeLabel.setTextColor(getResources().getColor(R.color.red_color));
                homeIcon.setImageResource(R.drawable.home_icon_sel);
                // Storing the index lets onResume restore this tab the next time the screen
                // resumes.
                SharedPreferencesUtils.setSharedPreferences(ApiUrls.currentPageKey, "0", this);
                break;
            case R.id.rl_order:
                tabHost.setCurrentTab(1);
                orderLabel.setTextColor(getResources().getColor(R.color.red_color));
                orderIcon.setImageResource(R.drawable.order_icon_sel);
                SharedPreferencesUtils.setSharedPreferences(ApiUrls.currentPageKey, "1", this);
                break;
            case R.id.rl_study:
                tabHost.setCurrentTab(2);
                studyLabel.setTextColor(getResources().getColor(R.color.red_color));
                studyIcon.setImageResource(R.drawable.study_icon_sel);
                SharedPreferencesUtils.setSharedPreferences(ApiUrls.currentPageKey, "2", this);
                break;
            case R.id.rl_mine:
                tabHost.setCurrentTab(3);
                mineLabel.setTextColor(getResources().getColor(R.color.red_color));
                mineIcon.setImageResource(R.drawable.mine_icon_sel);
                SharedPreferencesUtils.setSharedPreferences(ApiUrls.currentPageKey, "3", this);
                break;
            // An unknown view id leaves every tab unhighlighted and does not change the page or
            // the stored value.
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps each radio button id to the tab with the same index; any other id leaves the
        // current tab unchanged.
        switch (i) {
            case R.id.radio_button0:
                tabHost.setCurrentTab(0);
                break;
            case R.id.radio_button1:
                tabHost.setCurrentTab(1);
                break;
            case R.id.radio_button2:
                tabHost.setCurrentTab(2);
                break;
            case R.id.radio_button3:
                tabHost.setCurrentTab(3);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the shared force-update flag is set, the first back press is consumed and clears
        // the flag, so the next back press is handled normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ApiUrls.forceUpdateEnabled) {//强制更新
            ApiUrls.forceUpdateEnabled = false;
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the unbind when no bind was made; clearing the field keeps a later call from
        // unbinding twice.
        if (serviceConnection != null) {
            unbindService(serviceConnection);// 取消绑定更新服务
            serviceConnection = null;
        }

        EventBus.getDefault().unregister(this);
    }
}
