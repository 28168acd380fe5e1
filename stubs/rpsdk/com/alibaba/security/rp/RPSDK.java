// Stand-in for Alibaba's real-person face verification SDK (com.alibaba.security.rp.RPSDK), which
// no Maven registry serves. No verification is done: start answers AUDIT_NOT (not verified) to the
// listener, unless a test has set another answer with setAuditResult.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {

    public enum AUDIT {
        AUDIT_PASS,
        AUDIT_FAIL,
        AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code, String message);
    }

    private static Context context;
    private static AUDIT auditResult = AUDIT.AUDIT_NOT;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The application context kept by initialize. */
    public static Context getContext() {
        return context;
    }

    /** For tests: the answer later start calls give; null restores AUDIT_NOT. */
    public static void setAuditResult(AUDIT audit) {
        auditResult = audit == null ? AUDIT.AUDIT_NOT : audit;
    }

    /** Answers the listener on the main thread, after start has returned. */
    public static void start(String token, Context context, final RPCompletedListener listener) {
        // Token and context are ignored here and no screen opens, unlike the real SDK, which runs
        // the face verification that the token names.
        final AUDIT audit = auditResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuditResult(audit, "", "");
            }
        });
    }
}
