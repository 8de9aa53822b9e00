/*
 * Declares native AAC encoding methods implemented in the aacEncoder library.
 */
package com.zallania.jni;

public class AACEncoder {
    static {
        // Runs once, before any native method here can be called.
        System.loadLibrary("aacEncoder");
    }

    /**
     * 初始化AAC编码器
     */
    public native int aac_enc_init(int sampleRate, int channel);

    /**
     * 进行AAC编码
     */
    public native int aac_enc(byte[] dest, byte[] src, int len);

    /**
     * 关闭AAC编码
     */
    public native void aac_enc_uninit();
}
