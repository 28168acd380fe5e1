// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.InitListener), which no Maven registry
// serves: told the result code (0 = success) once a synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
