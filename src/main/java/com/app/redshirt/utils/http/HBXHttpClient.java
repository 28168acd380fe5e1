/*
 * Wraps the xUtils x.http() client for GET, POST, any-method and download requests. The three
 * request methods apply the same setup to the caller's RequestParams (30-second connect timeout,
 * the URL, cache max age 0), call callback.onStart(), and then hand params and callback to
 * x.http(). When isRunInWorkThread is true, that start-and-send pair is wrapped in a Runnable
 * given to x.task().autoPost instead of running inline. params is changed in place, and post also
 * adds body fields to it, so reusing one instance would repeat those fields.
 */
package com.app.redshirt.utils.http;

import com.app.redshirt.constants.SignKeys;
import com.app.redshirt.utils.DateUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HBXHttpClient {

    private HBXHttpClient() {
    }

    /**
     * GET获取网络请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public static void get(final String url, final RequestParams params,
                           final HBXHttpCommonCallback callback, boolean isRunInWorkThread) {
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置URL地址
        params.setUri(url);
        //设置最长缓存时间
        params.setCacheMaxAge(0);

        // onStart and the send share one Runnable, so onStart always runs before the request is
        // queued whichever branch is taken.
        if (isRunInWorkThread) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    x.http().get(params, callback);
                }
            });
        } else {
            callback.onStart();
            x.http().get(params, callback);
        }
    }
    public static void post(final String url, final RequestParams params,
                           final HBXHttpCommonCallback callback, boolean isRunInWorkThread) {
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置URL地址
        params.setUri(url);
        //设置最长缓存时间
        params.setCacheMaxAge(0);
        // This one value is sent as the timestamp field and also hashed into the signature, so
        // both fields stay in step.
        long timestamp = DateUtils.getTimestampByTime();
        params.addBodyParameter("appId", SignKeys.appSecret);
        params.addBodyParameter("timestamp", timestamp+"");
        // The signature is the MD5 of appSecret, the timestamp and appKey joined in that order
        // with no separator, so changing the order or the timestamp's string form changes the
        // hash.
        params.addBodyParameter("signature", MD5.md5(SignKeys.appSecret+timestamp+SignKeys.appKey));
        if (isRunInWorkThread) {
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    x.http().post(params, callback);
                }
            });
        } else {
            callback.onStart();
            x.http().post(params, callback);
        }
    }

    public static void request(final String url, final HttpMethod method, final RequestParams params,
                               final HBXHttpCommonCallback callback, boolean isRunInWorkThread) {
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置URL地址
        params.setUri(url);
        //设置最长缓存时间
        params.setCacheMaxAge(0);

        if (isRunInWorkThread) {
             x.task().autoPost(new Runnable() {
                public void run() {
                    callback.onStart();
                    x.http().request(method, params, callback);
                }
            });
        } else {
            callback.onStart();
            x.http().request(method, params, callback);
        }
    }

    /**
     * download builds its own RequestParams, leaves the cache age unset and never calls onStart;
     * x.http() writes the response to savePath and reports progress through the ProgressCallback.
     */
    public static void download(final String url, final String savePath, final Callback.ProgressCallback callback) {
        //创建请求参数
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);

        //设置连接超时
        params.setConnectTimeout(30 * 1000);

        x.http().get(params, callback);
    }
}
