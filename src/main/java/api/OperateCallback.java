package api;

/**
 * The outcome of a reunification transfer sent to the server, kept until its reply comes.
 */
public interface OperateCallback {
    void onSuccess(String data);

    void onFail(String data);
}
