package app.overlay.model;

/**
 * Receives overlay UI updates; each implementation decides how to render every call.
 */
public interface OverlayCallback {

    void showMessage(String msg);

    void showStatus(String text);

    /**
     * Result and score arrive already formatted as text; the two flags are passed through
     * separately.
     */
    void showResult(String result, String score, boolean matched, boolean b40plus);

    void setActive(boolean details);


    void clear();
}
