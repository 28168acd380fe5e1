/*
 * Checks the countdown texts: the SMS-code button on the password change screen, and the
 * hours-minutes-seconds countdowns on the quote, refund and complaint detail screens. secondsShown
 * opens a screen with one extra, waits until the text starts with the screen's prefix and turns
 * the first hours-minutes-seconds match into seconds; about then accepts a minute of drift from
 * the expected value. setUp resets the stub server and logs in before each test, so the seeded
 * orders, refund and complaint are present.
 */
package com.app.redshirt.utils.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.order.OrderQuoteDetailActivity;
import com.app.redshirt.activity.order.complaint.ComplaintDetailActivity;
import com.app.redshirt.activity.order.refund.RefundRefuseDetailActivity;
import com.app.redshirt.activity.user.UpdateLoginPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The countdowns on the screens: the SMS-code resend button, and the quote, refund and complaint deadlines. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    /**
     * Matches text of the form 2小时05分09秒; each group is one or more digits, so hours above 99
     * still match.
     */
    private static final Pattern HMS = Pattern.compile("(\\d+)小时(\\d+)分(\\d+)秒");
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** Opens the screen and waits for its countdown text; returns the seconds it shows. */
    private static long secondsShown(Class<? extends Activity> screen, String extra, String value, int view, String prefix) {
        Activity a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value)).setup().get();
        TextView text = a.findViewById(view);
        assertTrue(TestSupport.waitFor(() -> text.getText().toString().startsWith(prefix), 5000));
        Matcher m = HMS.matcher(text.getText());
        assertTrue(m.find());
        // For 2小时05分09秒 this gives 2 × 3600 + 5 × 60 + 9 = 7509 seconds.
        return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }

    private static void about(long expectedSeconds, long shown) {
        // A minute either way absorbs the time between the test reading the clock and the screen
        // computing its own value.
        assertTrue("shown " + shown + " s, expected about " + expectedSeconds + " s", Math.abs(expectedSeconds - shown) <= 60);
    }

    @Test
    public void theCodeButtonCountsDownAndCanBeUsedAgainAtTheEnd() {
        UpdateLoginPasswordActivity screen = Robolectric.buildActivity(UpdateLoginPasswordActivity.class).setup().get();
        TextView button = screen.findViewById(R.id.tv_get_code);
        button.performClick();
        // After the click the button must show the resend text with a number of seconds and stop
        // taking clicks.
        assertTrue(TestSupport.waitFor(() -> button.getText().toString().matches("重新获取\\d+"), 5000));
        assertTrue(!button.isClickable());
        // Idling the main looper for 61 s runs all the countdown's pending ticks, after which the
        // button shows the plain resend text and is enabled and clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isEnabled() && button.isClickable());
    }

    @Test
    public void theQuoteDetailCountsDownToTheStopTime() {
        String stop = server.order("HBX240001").getString("ordStoptime");
        // The expected seconds are the seeded stop time minus now, parsed with the server's
        // timestamp pattern.
        long left = Duration.between(LocalDateTime.now(), LocalDateTime.parse(stop, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).getSeconds();
        about(left, secondsShown(OrderQuoteDetailActivity.class, "recId", "3001", R.id.quoteText, "距离报价结束："));
    }

    @Test
    public void refundAndComplaintDetailsCountDownToTheAutomaticConfirmation() {
        // Seeded: refund 9001 applied 3 hours ago (confirmed after 48 h), complaint 8001 made 5 hours ago (after 72 h).
        about(45 * 3600, secondsShown(RefundRefuseDetailActivity.class, "recId", "9001", R.id.time_text, "* 系统将于"));
        // The complaint screen is opened by order number rather than record id; 72 h less 5 h
        // elapsed leaves 67 h, as 48 h less 3 h leaves 45 h for the refund above.
        about(67 * 3600, secondsShown(ComplaintDetailActivity.class, "ordNo", "HBX240109", R.id.time_text, "* 系统将于"));
    }
}
