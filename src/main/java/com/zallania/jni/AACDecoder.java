/*
 * Declares native AAC decoding methods implemented in the aacDecoder library.
 */
package com.zallania.jni;

public class AACDecoder {
    static {
        // Class loading fails with UnsatisfiedLinkError if the library is absent.
        System.loadLibrary("aacDecoder");
    }

    /**
     * 初始化AAC解码器
     */
    public native int aac_dec_init();

    /**
     * AAC解码
     */
    public native int aac_dec(byte[] dest, int destLen, byte[] src);

    /**
     * 关闭AAC解码
     */
    public native void aac_dec_uninit();
}
