// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.SpeechError), which no Maven registry
// serves. The stand-in never fails, so it creates none; the app only names the type.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
