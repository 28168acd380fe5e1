package com.app.redshirt.activity.base;

/**
 * Base of the home page.
 */
public class BaseActivity3 extends com.app.redshirt.activity.BaseActivity {
}
