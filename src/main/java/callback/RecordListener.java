package callback;

/**
 * The end of a recording, or a failure to record its sound or its picture.
 */
public interface RecordListener {
    void onRecordFinish();

    void onRecordAudioError();

    void onRecordVideoError();
}
