/*
 * Wraps the CodecH264 native encoder, whose native methods take no handle from Java. Callers run
 * initialize with a preset, tune and frame settings, then encode once per frame, then destroy.
 * Every nonzero native return becomes an Exception carrying that code. encode reuses two fixed
 * buffers: native code writes encoded bytes into one and their count into the other.
 */
package com.jalsatec.android.libs.codec.h264;

public class H264Encoder {
	
	private static final int MAX_BUFFER_SIZE = 65535;
	
	/* Pre-allocated buffers that the native encoder writes into. */
	private byte[] outputBuffer = new byte[MAX_BUFFER_SIZE];
	/**
	 * Receives the encoded byte count as four bytes in the platform's native byte order; encode
	 * reads it back in that same order.
	 */
	private byte[] lengthBuffer = new byte[4];
	
	public enum Preset {
		kUltrafast, kSuperfast, kVeryfast, kFaster, kFast, kMedium,
		kSlow, kSlower, kVeryslow, kPlacebo
	}
	
	public enum Tune {
		kFilm, kAnimation, kGrain, kStillimage, kPSNR, kSSIM,
		kFastDecode, kZeroLatency
	}
	
	static {
		System.loadLibrary("CodecH264");
	}
	
	public void initialize(Preset preset, Tune tune, int width, int height,
			int frameRate, int bitRate, int frameRotation, int qualityLevel)
			throws Exception {
		// Enums travel as ordinals, so reordering their constants changes the numbers native code
		// receives; for example kMedium is 5 and kZeroLatency is 7.
		int errorCode = nativeInitialize(preset.ordinal(), tune.ordinal(), 
				width, height, frameRate, bitRate, frameRotation, qualityLevel);
		if (errorCode != 0)
			throw new Exception("Native method error: " + errorCode);
	}
	
	public byte[] encode(byte[] inputBuffer) throws Exception {
		int errorCode = nativeEncode(inputBuffer, outputBuffer, lengthBuffer);
		if (errorCode != 0) {
			throw new Exception("Native method error: " + errorCode);
		}
		
		// The count is valid only after a zero return from nativeEncode, which is why it is read
		// after the error check.
		int encodedLength = java.nio.ByteBuffer.wrap(lengthBuffer).
				order(java.nio.ByteOrder.nativeOrder()).getInt();
		
		if (encodedLength > outputBuffer.length) {
			// Avoid reading past the end of outputBuffer if the number of
			// encoded bytes is longer than outputBuffer.
			throw new ArrayIndexOutOfBoundsException("Native method error: "
					+ "Encoded output length larger than preallocated buffer.");
		} else {
			// A fresh array of exactly encodedLength bytes is returned, so a count of 0 yields an
			// empty array. The caller may keep it while the next encode overwrites outputBuffer.
			byte[] copyArray = new byte[encodedLength];
			java.nio.ByteBuffer.wrap(outputBuffer).
					order(java.nio.ByteOrder.nativeOrder()).
				    get(copyArray, 0, encodedLength);
			return copyArray;
		}
	}
	
	public void destroy() throws Exception {
		int errorCode = nativeDestroy();
		if (errorCode != 0)
			throw new Exception("Native method error: " + errorCode);;
	}
	
	private static native int nativeInitialize(int preset, int tune, int width,
			int height, int frameRate, int bitRate, int frameRotation,
			int qualityLevel);
	
	private static native int nativeEncode(byte[] inputBuffer,
			byte[] outputBuffer, byte[] lengthBuffer);
	
	private static native int nativeDestroy();
}
