/*
 * Posts token, flag and, when it is not blank, number as body fields to the given URL through
 * HBXHttpClient.post, which also adds the signing fields. The dialog acts as a busy indicator: it
 * is shown in onStart and dismissed in onFinished, which xUtils calls after success, error or
 * cancellation alike, so it closes whatever the outcome.
 */
package com.app.redshirt.utils.http;

import android.app.Activity;
import android.app.Dialog;

import com.app.redshirt.utils.StringUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RequestCommonHttp {
    public static void requestShareData(final Activity activity, String url, final String token, final String flag, final Dialog dialog, String number, String from) {
        RequestParams entity = new RequestParams();
        entity.addBodyParameter("token", token);
        entity.addBodyParameter("flag", flag);
        if (!StringUtils.isBlank(number)) {
            entity.addBodyParameter("number", number);
        }
        // Passing true routes onStart, and so dialog.show(), through x.task().autoPost instead of
        // calling it inline.
        HBXHttpClient.post(url, entity, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                dialog.dismiss();
            }
        }, true);
    }
}
