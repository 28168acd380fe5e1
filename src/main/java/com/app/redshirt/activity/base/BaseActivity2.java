/*
 * Adds only mContext, set to the screen after the common base's onCreate has read the token and
 * injected the views.
 */
package com.app.redshirt.activity.base;

import android.content.Context;
import android.os.Bundle;

/**
 * Base of the screens used before login (login, register, password reset) and a few others.
 */
public class BaseActivity2 extends com.app.redshirt.activity.BaseActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
