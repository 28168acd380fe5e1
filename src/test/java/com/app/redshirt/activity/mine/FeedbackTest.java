/*
 * Robolectric tests for the feedback screen, reached through the mine tab's mine_list_go7 row, run
 * against a fresh stub server with the seeded account logged in. A submitted form is checked
 * through the server's feedback list, which MineScreens.serverList reads from its state. Blank
 * text must be refused locally, and an unknown token must send the user to login.
 */
package com.app.redshirt.activity.mine;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static com.app.redshirt.activity.mine.MineScreens.serverList;
import static com.app.redshirt.activity.mine.MineScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback (FeedbackActivity), reached from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    /**
     * Goes through the mine tab and opens the feedback screen with the intent the row started, so
     * the screen gets the same extras as in the app.
     */
    private static FeedbackActivity feedback() {
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.mine_list_go7);
        return open(FeedbackActivity.class, next(mine));
    }

    @Test
    public void feedbackIsSavedAnonymouslyWithTheContact() {
        FeedbackActivity page = feedback();
        // The spaces around the text are trimmed before saving, as the check on content shows.
        type(page, R.id.et_text, "  派单太晚了  ");
        type(page, R.id.phone, "13911112222");
        // One click turns anonymous on; the saved record's anonymous flag must then be true.
        click(page, R.id.anonymous);
        click(page, R.id.tv_btn);
        assertTrue(toast("保存成功"));
        assertTrue(page.isFinishing());
        // Only one submission has been made, so the saved entry is the first in the list.
        JSONObject saved = serverList("feedback").get(0);
        assertEquals("派单太晚了", saved.getString("content"));
        assertEquals("13911112222", saved.getString("contact"));
        assertTrue(saved.getBooleanValue("anonymous"));
        assertEquals("3", saved.getString("sayMode"));
    }

    @Test
    public void blankFeedbackIsNotSent() {
        FeedbackActivity page = feedback();
        // Text made only of spaces counts as empty and triggers the prompt toast.
        type(page, R.id.et_text, "   ");
        click(page, R.id.tv_btn);
        assertTrue(toast("请输入您的宝贵意见"));
        // Idling gives any request that was sent time to reach the server, so the empty-list check
        // is not passed only because it ran too early.
        TestSupport.idle(200);
        assertTrue(serverList("feedback").isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void anExpiredTokenOpensLogin() {
        // "expired" is not a token the server issued; the screen is opened directly instead of
        // through the mine tab.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        FeedbackActivity page = open(FeedbackActivity.class);
        type(page, R.id.et_text, "建议");
        click(page, R.id.tv_btn);
        assertEquals(LoginActivity.class.getName(), nextName(page));
        // Login is started but the feedback page stays open behind it.
        assertFalse(page.isFinishing());
    }
}
