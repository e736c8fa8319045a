package me.samlss.share.base;

/**
 * Receives the outcome of a share: success, user cancel, or an error.
 */
public interface ShareCallback {
    /**
     * Share callback success
     */
    void onSuccess();

    /**
     * User click cancel share
     */
    void onCancel();

    /**
     * Error occurs
     *
     * @param throwable errors
     */
    void onError(Throwable throwable);
}
