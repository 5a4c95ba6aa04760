/*
 * Reports a stage 2 (commence) error with code -1. FileUploadCallback posts it to the UI thread
 * when building or enqueuing the commence request throws.
 */
package app.upload;

public final class CommenceFailureRunnable implements Runnable {
    public final ServiceCallHelper helper;

    public CommenceFailureRunnable(ServiceCallHelper serviceCallHelper) {
        this.helper = serviceCallHelper;
    }

    @Override
    public final void run() {
        this.helper.callback.onError(2, -1);
    }
}
