/*
 * Declares native image-buffer methods implemented in the openCV library, which loads once at
 * class initialization.
 */
package com.zallania.jni;

public class OpenCV {
    static {
        System.loadLibrary("openCV");
    }

    public native void scaleSize(byte[] src, byte[] dst);

    public native void initsize(int src_width,int src_height, int dst_width, int dst_height);

    public native void yuvToRGB(byte[] yuvIn,int[] rgbOut,int width,int height);
}
