/*
 * Exercises the study tab and the web page host ExamActivity against the stub server. The tests
 * cover switching between the training and assessment panels, which H5 page each study button
 * opens, passing the settle-in and gold exams, the expired-token redirect and the bean mall link.
 * Exams are not filled in through the WebView. handIn fetches the exam page over HTTP and posts
 * its hidden fields back, and takeExam then cycles the tab through stop and restart so it can show
 * the new pass state. The account's assessLevel is the state shared between the server and the
 * tab.
 */
package com.app.redshirt.activity.study;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.activity.mine.MineScreens.account;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static com.app.redshirt.activity.mine.MineScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study tab (StudyActivity), its H5 pages and exams, hosted by ExamActivity. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    /**
     * The login token from setUp, kept because the bean mall URL must carry it.
     */
    private String token;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        token = TestSupport.logIn();
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Fails the test on any status other than 200, then reads the whole body as UTF-8.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Does what the exam page does when handed in: posts its form's hidden fields back to the page. */
    private static void handIn(String pageUrl) throws Exception {
        String page = read((HttpURLConnection) new URL(pageUrl).openConnection());
        StringBuilder form = new StringBuilder();
        // Collects every pair written as name="x" value="y" and joins them into a form body such
        // as a=1&b=2, URL-encoding each value. Only word-character names, with the value attribute
        // directly after the name, are matched.
        Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (field.find()) {
            // The & goes before every field except the first, decided by whether the builder is
            // still empty.
            form.append(form.length() > 0 ? "&" : "").append(field.group(1)).append('=')
                    .append(URLEncoder.encode(field.group(2), StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply to the post must say the exam was passed, so a failed hand-in fails here and
        // not later at the tab.
        assertTrue(read(post).contains("考试通过"));
    }

    /** Takes the exam behind a button: opens it as the tab does, hands it in, and comes back to the tab. */
    private static void takeExam(ActivityController<StudyActivity> tab, int button, String title) throws Exception {
        StudyActivity study = tab.get();
        click(study, button);
        // The intent is captured before the exam opens, so its title can be checked and its
        // web_url reused for the hand-in.
        Intent exam = next(study);
        assertEquals(title, exam.getStringExtra("title"));
        ExamActivity page = open(ExamActivity.class, exam);
        // Exam pages hide the native header.
        assertEquals(View.GONE, page.findViewById(R.id.rl_header).getVisibility());
        handIn(exam.getStringExtra("web_url"));
        // Walking the controller through pause, stop, restart, start and resume runs the tab's
        // return path again, so it can refresh what it shows after the exam.
        tab.pause().stop().restart().start().resume();
    }

    @Test
    public void tabsSwitchBetweenTrainingAndAssessment() {
        StudyActivity study = open(StudyActivity.class);
        click(study, R.id.click_assess);
        assertEquals(View.VISIBLE, study.findViewById(R.id.earmarked_layout).getVisibility());
        assertEquals(View.GONE, study.findViewById(R.id.online_layout).getVisibility());
        click(study, R.id.click_training);
        assertEquals(View.VISIBLE, study.findViewById(R.id.online_layout).getVisibility());
        assertEquals(View.GONE, study.findViewById(R.id.earmarked_layout).getVisibility());
    }

    @Test
    public void studyButtonsOpenTheirPages() {
        StudyActivity study = open(StudyActivity.class);
        int[] buttons = {R.id.std_btn_online, R.id.study_ru_online, R.id.pinpai_online, R.id.weixiu_btn};
        // The pages line up by index with the buttons. Only the URL ending is checked, so the stub
        // server's host and port do not matter.
        String[] pages = {"app/h5/newHandle", "app/h5/start", "app/h5/studyCenter", "app/h5/maintain"};
        for (int i = 0; i < buttons.length; i++) {
            click(study, buttons[i]);
            Intent web = next(study);
            assertEquals(ExamActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("web_url").endsWith(pages[i]));
        }
    }

    @Test
    public void theSettleInExamPassesOnlyItself() throws Exception {
        // Starting from level 0, passing the settle-in exam raises assessLevel to 1 and must not
        // mark the gold exam as passed.
        account().put("assessLevel", "0");
        // Built through a controller rather than open(), so takeExam can drive its lifecycle
        // afterwards.
        ActivityController<StudyActivity> tab = Robolectric.buildActivity(StudyActivity.class).setup();
        StudyActivity study = tab.get();
        // Gives the tab time to load before its button's initial text is checked.
        TestSupport.idle(300);
        assertNotEquals("已通过", text(study, R.id.dbtn_ruzhu_earmark));
        takeExam(tab, R.id.dbtn_ruzhu_earmark, "入驻考试");
        assertTrue(shows(study, R.id.dbtn_ruzhu_earmark, "已通过"));
        assertEquals("1", account().getString("assessLevel"));
        assertNotEquals("已通过", text(study, R.id.k_goldbtn));
    }

    @Test
    public void theGoldExamPassesBoth() throws Exception {
        // The seeded account already shows settle-in as passed, so the gold exam is open to it and
        // raises assessLevel to 2.
        ActivityController<StudyActivity> tab = Robolectric.buildActivity(StudyActivity.class).setup();
        StudyActivity study = tab.get();
        assertTrue(shows(study, R.id.dbtn_ruzhu_earmark, "已通过"));
        assertNotEquals("已通过", text(study, R.id.k_goldbtn));
        takeExam(tab, R.id.k_goldbtn, "黄金战士考试");
        assertTrue(shows(study, R.id.k_goldbtn, "已通过"));
        assertEquals("2", account().getString("assessLevel"));
    }

    @Test
    public void anExpiredTokenOpensPasswordLogin() {
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        StudyActivity study = open(StudyActivity.class);
        // The tab's request fails on the expired token, and the tab opens PasswordLoginActivity
        // rather than LoginActivity.
        assertEquals(PasswordLoginActivity.class.getName(), nextName(study));
    }

    @Test
    public void anH5PageShowsItsTitleAndBackCloses() {
        // A title extra shows in the header, and the page loads the given URL unchanged.
        Intent web = new Intent().putExtra("web_url", "http://127.0.0.1/app/h5/helpCenter").putExtra("title", "帮助中心");
        ExamActivity page = open(ExamActivity.class, web);
        assertEquals("帮助中心", text(page, R.id.title));
        assertEquals("http://127.0.0.1/app/h5/helpCenter", shadowOf((WebView) page.findViewById(R.id.web_stu_view)).getLastLoadedUrl());
        click(page, R.id.back_left);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBeanActivityLinkOpensTheBeanMall() {
        ExamActivity page = open(ExamActivity.class, new Intent().putExtra("web_url", "http://127.0.0.1/app/h5/activtyCenter"));
        WebView view = page.findViewById(R.id.web_stu_view);
        // Calls the page's WebViewClient as the WebView would for a link to the bean activity. The
        // client must open a new ExamActivity on the grade mall page, with the session token
        // appended as a query parameter.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/app/h5/hongdouActivity");
        Intent mall = next(page);
        assertEquals(ExamActivity.class.getName(), mall.getComponent().getClassName());
        assertTrue(mall.getStringExtra("web_url").endsWith("app/h5/gradeMall?token=" + token));
    }
}
