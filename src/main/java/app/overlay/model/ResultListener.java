/*
 * Callback that receives a whole list of result strings in one call.
 */
package app.overlay.model;

import java.util.ArrayList;

public interface ResultListener {
    void onResults(ArrayList<String> stringArrayList);
}
