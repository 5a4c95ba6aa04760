package app.overlay.model;

/**
 * Receives overlay UI updates; each implementation decides how to render every call.
 */
public interface OverlayCallback {

    void showMessage(String msg);

    void showStatus(String text);

    /**
     * The left and right results arrive already formatted as text; the two match flags are passed
     * through separately.
     */
    void showResult(String leftResult, String rightResult, boolean leftMatched, boolean rightMatched);

    void setActive(boolean details);


    void clear();
}
