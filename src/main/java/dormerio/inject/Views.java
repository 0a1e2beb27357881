/*
 * Finds a view by id under an activity or a view and casts it to the type the caller assigns it
 * to, so a wrong type fails at that assignment.
 */
package dormerio.inject;

import android.app.Activity;
import android.view.View;

/**
 * View lookups that generated code calls. The caller picks the view type.
 */
public final class Views {

    private Views() {}

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
