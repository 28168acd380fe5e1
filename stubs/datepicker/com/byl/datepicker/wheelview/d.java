// Stand-in for the date picker wheel's OnWheelScrollListener, under the obfuscated name the app
// imports (com.byl.datepicker.wheelview.d); no Maven registry serves the library.
package com.byl.datepicker.wheelview;

public interface d {
    /** The user started moving the wheel. */
    void onScrollingStarted(WheelView wheel);

    /** The wheel came to rest on an item after being moved. */
    void onScrollingFinished(WheelView wheel);
}
