/*
 * Subclasses RequestParams; its File body-parameter override only delegates unchanged to the
 * superclass.
 */
package com.app.redshirt.utils.http;

import java.io.File;

import org.xutils.http.RequestParams;

public class MyRequestParams extends RequestParams {

    @Override
    public void addBodyParameter(String name, File value) {
        super.addBodyParameter(name, value);
    }

}
