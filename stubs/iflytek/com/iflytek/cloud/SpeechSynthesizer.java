// Stand-in for iFlytek's speech synthesizer (com.iflytek.cloud.SpeechSynthesizer), which no Maven
// registry serves. There is no speech engine behind it: parameters are stored, and startSpeaking
// speaks nothing but records the text (getSpoken) and reports the start and the normal end
// (onCompleted(null)) to the listener on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    private final Map<String, String> parameters = new HashMap<>();
    private static final List<String> spoken = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Records the text (see getSpoken()) and returns 0 (success). */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        spoken.add(text);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    /** The texts given to startSpeaking, oldest first. */
    public static List<String> getSpoken() {
        return spoken;
    }
}
