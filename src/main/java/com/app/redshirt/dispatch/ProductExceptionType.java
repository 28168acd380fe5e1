/*
 * Lists kinds of product exception, such as missing items, on-site refusal or a location error,
 * each with a Chinese label.
 */
package com.app.redshirt.dispatch;

public enum ProductExceptionType {
      PRODUCT_ABNORMAL("商品异常"),
      PRODUCT_LACK("商品少件"),
      SEND_ONLY_NO_LOAD("只送未装"),
      REJECTION_SITE("现场拒收"),
      ABNORMAL_RETURN("异常返货"),
      NOT_PICK_UP("我未提货"),
      ABNORMAL_POSITIONING("定位异常")
    ;

    String label;
    ProductExceptionType(String label) {
        this.label = label;
    }

}
