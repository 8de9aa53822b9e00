package api;

/**
 * Progress and outcome of a file download.
 */
public interface DownloadListener {
    void onProgress(int index);

    void onSuccess();

    void onFailure();
}
