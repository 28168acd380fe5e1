/*
 * Shared by the tests. It keeps one StubServer per JVM at the port from the redshirt.server
 * setting, logs in by writing a token to the preferences, and drives the main looper in real-time
 * polling loops to wait for conditions, toasts and started screens. It also resets static state in
 * xUtils and FileProvider that would otherwise carry over between taps or tests. The server field
 * is the only shared state, and the class lock in server and freshServer guards it.
 */
package com.app.redshirt;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.app.redshirt.utils.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the in-process replacement server at the app's setting, and running the main looper. */
public final class TestSupport {

    /**
     * Static, so the server outlives single tests and stays bound to its port between them.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /** The replacement server, started once at the address of the setting redshirt.server. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // Only the port is taken from the setting. An unset property makes URI.create
                // throw a NullPointerException.
                server = StubServer.start(URI.create(System.getProperty("redshirt.server")).getPort());
            } catch (IOException e) {
                // A checked failure to start, such as a port already in use, is rethrown unchecked
                // so callers need no throws clause.
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** A server with freshly seeded state, in place of the running one, at the same address. */
    public static synchronized StubServer freshServer() {
        if (server != null) {
            // Stopping first frees the port before the new server binds to the same one.
            server.stop();
            server = null;
        }
        return server();
    }

    /** Logs the seeded shop account in, as the login screens leave it: its token in the preferences. */
    public static String logIn() {
        // The token is saved under the preferences key token and also returned, for tests that
        // send it themselves.
        String token = server().issueToken(StubServer.SEED_PHONE);
        SharedPreferencesUtils.setSharedPreferences("token", token, RuntimeEnvironment.getApplication());
        return token;
    }

    /**
     * Taps a view as a user who paused first: xUtils drops an @Event tap that comes within 300 ms of
     * the last one it passed, in any screen or test, so its record of that tap is cleared.
     */
    public static boolean click(View view) {
        // Setting the field to 0 makes the next tap look as if it came long after the last one, so
        // it passes the 300 ms filter.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        return view.performClick();
    }

    /**
     * Readies camera and file jobs: external storage mounted, and FileProvider's static cache of roots
     * cleared, since each test runs in new application directories.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds or the time runs out; tells whether it holds. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        // The deadline is in wall time. The looper is idled before each check, so even a millis of
        // 0 runs pending work and checks once.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The 10 ms sleep lets background threads, such as network calls, move on between
                // idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again for callers, and the wait ends as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void idle(long millis) {
        // A condition that never holds turns waitFor into a plain wait of millis, during which the
        // looper keeps running.
        waitFor(() -> false, millis);
    }

    public static String text(Activity a, int id) {
        // Casts without checking, so an id that is missing or not a TextView throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    public static boolean toast(String text) {
        // Only the latest toast is compared, so a later toast with other text hides an earlier
        // match.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The screen started next, once it is there (null if none within 5 s). */
    public static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local, so it stores into the array. getNextStartedActivity
        // removes the intent from its queue, so the intent must be kept as soon as it is seen.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    public static String nextName(Activity a) {
        Intent n = next(a);
        // Null when no screen was started within five seconds.
        return n == null ? null : n.getComponent().getClassName();
    }
}
