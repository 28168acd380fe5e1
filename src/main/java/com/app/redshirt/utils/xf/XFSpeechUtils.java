/*
 * Speaks text through the iFlytek cloud speech synthesizer and also writes the synthesized audio
 * to a .pcm file under the external Download directory. Each call to speak creates its own
 * synthesizer, sets voice, speed, volume, cloud engine and output path, then starts speaking. All
 * calls share one listener whose callbacks are empty, so callers get no notice of progress,
 * completion or errors.
 */
package com.app.redshirt.utils.xf;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class XFSpeechUtils {

    /**
     * This single static instance is passed to every startSpeaking call; since onCompleted is
     * empty, any SpeechError passed to it is dropped.
     */
    private static SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * 合成并播放语音，同时把合成的音频保存到本地
     *
     * @param text 要转换成语音的文字
     * @param path 保存的文件名（保存在Download目录下，后缀为.pcm）
     */
    public static void speak(Context context, String text, String path) {
        // The init listener argument is null, so the result of initializing the synthesizer is not
        // observed here.
        SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context, null);

        mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
        // 设置合成语速
        mTts.setParameter(SpeechConstant.SPEED, "50");
        // 设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME, "80");
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);


        // Example: path "order1" writes <external storage>/Download/order1.pcm; the caller passes
        // a bare name without directory or extension.
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/Download/" + path + ".pcm");

        // Starts cloud synthesis and playback of text with the parameters set above.
        mTts.startSpeaking(text, mSynListener);


    }

}
