/*
 * Reports a stage 1 (file upload) error with HTTP code -1 to helper.callback when run, for posting
 * to the UI thread.
 */
package app.upload;

public final class FileUploadFailureRunnable implements Runnable {
    public final ServiceCallHelper helper;

    public FileUploadFailureRunnable(ServiceCallHelper serviceCallHelper) {
        this.helper = serviceCallHelper;
    }

    @Override
    public final void run() {
        this.helper.callback.onError(1, -1);
    }
}
