/*
 * Gives every xUtils CommonCallback method an empty body and adds an onStart hook, so subclasses
 * override only what they need; HBXHttpClient calls onStart itself before sending.
 */
package com.app.redshirt.utils.http;

import org.xutils.common.Callback;

/**
 * 继承自 xUtils 自带网络请求 回调接口
 */

public abstract class HBXHttpCommonCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    /**
     * 网络请求之前调用
     */
    public void onStart() {

    }

    @Override
    public void onSuccess(ResultType result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
