/*
 * Reads PCM audio from an AudioRecord on a separate thread while a call flag is set, and appends
 * each chunk to a static 10000-byte ByteBuffer.
 */
package com.zallania.support;

import android.media.AudioRecord;

import java.nio.ByteBuffer;

public class AudioRecordThread extends Thread {
    AudioRecord recorder=null;
    byte[] readBuffer;
    byte[] spareBuffer;
    public static ByteBuffer buffer;

    public AudioRecordThread(AudioRecord recorder,byte[] readBuffer,byte[] spareBuffer){
        this.readBuffer=readBuffer;
        this.spareBuffer=spareBuffer;
        this.recorder=recorder;
        // Each new instance replaces the static buffer that all readers share.
        this.buffer=ByteBuffer.allocate(10000);
    }

    @Override
    public void run() {
        // The flag is checked before each read, so clearing it stops the loop once the current
        // read returns.
        while(BusinessConfig.isInVideoCall){
            int read=recorder.read(readBuffer,0,BusinessConfig.recordSize);
            if(read>0) buffer.put(readBuffer,0,read);
        }
        super.run();
    }
}
