/*
 * Thin Java wrapper over the CodecH264 native library. The constructor obtains a native handle,
 * and initialize, decode and destroy each pass that handle to the matching static native method
 * and return its int result unchanged.
 */
package com.jalsatec.android.libs.codec.h264;

public class H264Decoder {

	private long handle = 0;
	static {
		System.loadLibrary("CodecH264");
	}
	public H264Decoder() {
		handle = nativeGetInterface();
		// A -1 handle is only logged; the object is still built, and later calls pass -1 on to
		// native code.
		if (handle == -1) {
			System.out.println("GetInterface failed !");
		}
	}
	public int initialize() {
		return nativeInitilaize(handle);
	}
	public int decode(byte[] index, int length,byte[] output,
			int mLinesize,int mChromaStride, byte[] output_y,byte[] output_u) {
		return nativeDecode(handle, index, length, output, mLinesize,
				mChromaStride, output_y, output_u);
	}
	
	public int destroy(){
		return nativeDestroy(handle);
	}
	private static native long nativeGetInterface();
	private static native int nativeDecode(long handle, byte[] index, int length,byte[] output,
			int mLinesize,int mChromaStride, byte[] output_y,byte[] output_u);
	private static native int nativeInitilaize(long handle);
	private static native int nativeDestroy(long handle);
}
