/*
 * Runs the generated ViewsActivityInjected under Robolectric and checks the wiring it adds to
 * ViewsActivity: field lookups after each setContentView, click, long-click and item-click
 * listeners, the options-menu fallback and the loader callbacks. Each test reads the activity's
 * shared calls list, so each expected list gives the exact order in which the annotated methods
 * ran. assertLoaders is static so that FragmentTest can run the same loader checks against a
 * fragment.
 */
package dormerio.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.LoaderManager;
import android.content.Loader;
import android.view.MenuItem;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /**
     * setup takes the activity through create, start and resume, so fields and listeners are in
     * place before any test body runs.
     */
    private final ActivityController<ViewsActivityInjected> controller =
            Robolectric.buildActivity(ViewsActivityInjected.class).setup();
    private final ViewsActivityInjected activity = controller.get();

    @Test
    public void injectViewAfterEitherSetContentView() {
        final View text1 = activity.findViewById(android.R.id.text1);
        assertSame(text1, activity.text1);
        assertSame(activity.findViewById(android.R.id.list), activity.list);

        // A second setContentView replaces the hierarchy, and the field must then point at the new
        // text1 rather than the old one.
        activity.setContentView(android.R.layout.simple_list_item_2);
        assertNotSame(text1, activity.text1);
        assertSame(activity.findViewById(android.R.id.text1), activity.text1);
    }

    @Test
    public void onClickForEachIdUntilPaused() {
        final View button1 = activity.findViewById(android.R.id.button1);
        final View button2 = activity.findViewById(android.R.id.button2);
        button1.performClick();
        button2.performClick();
        assertEquals(Arrays.asList(button1, button2), activity.calls);

        // Once paused, a click no longer reaches onClick, so the list stays at two entries.
        controller.pause();
        button1.performClick();
        assertEquals(2, activity.calls.size());
    }

    @Test
    public void onLongClickReturnsTheMethodsResult() {
        final View button1 = activity.findViewById(android.R.id.button1);
        activity.result = true;
        assertTrue(button1.performLongClick());
        activity.result = false;
        // The listener returns whatever the annotated method returns, so flipping result flips
        // performLongClick.
        assertFalse(button1.performLongClick());
        assertEquals(Arrays.asList(button1, button1), activity.calls);
    }

    @Test
    public void onItemClickGetsParentPositionAndId() {
        // No item view is passed; position 2 and id 42 must arrive unchanged, with the list itself
        // as the parent.
        activity.list.performItemClick(null, 2, 42L);
        assertEquals(Arrays.asList(activity.list, 2, 42L), activity.calls);
    }

    @Test
    public void onActionClickOrSuper() {
        final MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.result = true;
        // The handler returns true, so the onOptionsItemSelected override in ViewsActivity is not
        // reached.
        assertTrue(activity.onOptionsItemSelected(home));
        assertEquals(Collections.singletonList(home), activity.calls);

        activity.calls.clear();
        activity.result = false;
        // When the handler returns false the call falls through to the superclass method, and that
        // method's true is returned.
        assertTrue(activity.onOptionsItemSelected(home));
        assertEquals(Arrays.asList(home, "super"), activity.calls);

        activity.calls.clear();
        // An item id with no handler goes straight to the superclass method.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        assertEquals(Collections.singletonList("super"), activity.calls);
    }

    @Test
    public void loaderCallbacksById() {
        assertLoaders(activity.getLoaderManager(), activity, activity.calls);
    }

    /** The created loaders run; each one's data reaches the finished method of its own id. */
    static void assertLoaders(LoaderManager manager, LoaderFacade facade, List<Object> calls) {
        // Only ids 1 and 2 have annotated methods, so id 3 has no callbacks.
        assertNull(facade.getLoaderCallbacks(3));
        manager.initLoader(1, null, facade.getLoaderCallbacks(1));
        manager.initLoader(2, null, facade.getLoaderCallbacks(2));
        final Loader<String> loader1 = manager.getLoader(1);
        final Loader<String> loader2 = manager.getLoader(2);
        loader1.deliverResult("one");
        loader2.deliverResult("two");
        // Both loaders are created during initLoader, in id order; after that, id 1's finished
        // method logs 1 and its data, and id 2's logs its loader and its data.
        assertEquals(Arrays.asList(loader1, loader2, 1, "one", loader2, "two"), calls);

        calls.clear();
        manager.destroyLoader(1);
        // Destroying loader 1 runs the shared reset method with that loader.
        assertEquals(Arrays.asList("reset", loader1), calls);
    }
}
