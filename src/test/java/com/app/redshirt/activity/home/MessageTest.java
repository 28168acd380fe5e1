/*
 * Checks the message screen's three lists and their unread badges against a freshly reset stub
 * server and a logged-in token. setUp builds the activity and waits until the default chat list
 * holds 3 rows and the notice badge reads 2, then idles a frame so the rows are drawn, so every
 * test starts from that state. rows() reads the Message items of the list's wrapped adapter,
 * badge() gives a badge's text only while it is visible, and tap() clicks a data row and returns
 * the Intent it started, which is null when the screen only starts one after a later response.
 */
package com.app.redshirt.activity.home;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.order.OrderDetailActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.model.home.Message;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MessageActivity: chats, order messages and notices, opening one, marking one and all read. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The login token, checked at the end of the chat URL.
     */
    private String token;
    private MessageActivity screen;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        token = TestSupport.logIn();
        screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The notice badge is part of the wait because the badges fill in separately from the chat
        // rows.
        assertTrue(TestSupport.waitFor(() -> rows().size() == 3 && badge(R.id.msg_3).equals("2"), 3000));
        // A frame draws the rows through the screen's adapter (header row + data rows).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // More than one child means at least one data row was drawn besides the header.
        assertTrue(((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView().getChildCount() > 1);
    }

    private java.util.List<Message> rows() {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // The wrapped adapter leaves out the header, so index 0 is the first message.
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        java.util.List<Message> out = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add((Message) adapter.getItem(i));
        }
        return out;
    }

    private String badge(int id) {
        TextView view = screen.findViewById(id);
        // A hidden badge reads as an empty string, which is how markAllReadClearsEveryBadge checks
        // that nothing is unread.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private void click(int id) {
        TestSupport.click(screen.findViewById(id));
    }

    private Intent tap(int i) {
        ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView().performItemClick(null, i + 1, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void chatsComeFirstWithUnreadCountsAndOpenTheOrderChat() {
        assertEquals("2", badge(R.id.msg_1));
        assertEquals("2", badge(R.id.msg_2));
        assertEquals("HBX240105", rows().get(0).getCrOrdNo());
        // The newest chat, about HBX240105, opens a web page titled for contacting the merchant
        // with both the token and the order number in its URL.
        Intent chat = tap(0);
        assertEquals(ExamActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("联系商家", chat.getStringExtra("title"));
        assertEquals(ApiUrls.rootUrl + "app/chat/toChat?token=" + token + "&ordNo=HBX240105", chat.getStringExtra("web_url"));
    }

    @Test
    public void anOrderMessageIsMarkedReadAndOpensTheShopsOrder() {
        click(R.id.order_msg_img);
        // Waiting on the first row's type makes sure the order messages have replaced the 3 chat
        // rows, which have the same count.
        assertTrue(TestSupport.waitFor(() -> rows().size() == 3 && "ORDER".equals(rows().get(0).getMessageType()), 3000));
        // The newest: a reminder about HBX240105, one of the shop's orders.
        Message reminder = rows().get(0);
        assertEquals("HBX240105", reminder.getBusinessId());
        // Its return is not used because the order screen starts only after a later response; the
        // wait below polls for it.
        tap(0);
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 3000));
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("3105", next[0].getStringExtra("recId"));
        // The server's unread count of order messages drops.
        assertTrue(TestSupport.waitFor(() -> badge(R.id.msg_2).equals("1") && rows().size() == 3, 3000));

        // An order given to another shop only says so.
        Message other = rows().get(2);
        assertEquals("HBX240007", other.getBusinessId());
        tap(2);
        // This order starts no screen; the only sign is the toast.
        assertTrue(TestSupport.waitFor(() -> "该订单已指派其他师傅".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void unreadOnlyNoticesShrinkAsOneIsRead() {
        click(R.id.notice_msg_img);
        assertTrue(TestSupport.waitFor(() -> rows().size() == 3 && "NOTICE".equals(rows().get(0).getMessageType()), 3000));
        // rl_button1 narrows the list to unread notices: 3 become 2, and the radio check box is
        // set.
        click(R.id.rl_button1);
        assertTrue(TestSupport.waitFor(() -> rows().size() == 2, 3000));
        assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.radio)).isChecked());
        tap(0);
        // Reading one notice drops the unread list to 1 row and the badge from 2 to 1.
        assertTrue(TestSupport.waitFor(() -> rows().size() == 1 && badge(R.id.msg_3).equals("1"), 3000));
    }

    @Test
    public void markAllReadClearsEveryBadge() {
        // After rl_button2 marks everything read, each badge is hidden and so reads as an empty
        // string.
        click(R.id.rl_button2);
        assertTrue(TestSupport.waitFor(() -> badge(R.id.msg_1).isEmpty() && badge(R.id.msg_2).isEmpty() && badge(R.id.msg_3).isEmpty(), 3000));
        // What the server now says: nothing unread.
        click(R.id.rl_button1);
        // The empty unread list shows the no_msg view.
        assertTrue(TestSupport.waitFor(() -> rows().isEmpty() && screen.findViewById(R.id.no_msg).getVisibility() == View.VISIBLE, 3000));
    }
}
