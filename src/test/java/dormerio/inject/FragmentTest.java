/*
 * Hosts generated fragments in a plain activity under Robolectric and checks that view lookups,
 * clicks, menu items, list item clicks and loader callbacks work from the fragment's own view.
 */
package dormerio.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FragmentTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private <T extends Fragment> T add(T fragment) {
        // commitNow attaches the fragment at once, so its view exists and is injected by the time
        // add returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void viewsClicksAndMenuItemsFromTheFragmentsView() {
        // The generated subclass is added, while the assertions read the annotated class's fields.
        final ViewsFragment fragment = add(new ViewsFragmentInjected());
        assertSame(fragment.getView().findViewById(android.R.id.text1), fragment.text1);

        final View text2 = fragment.getView().findViewById(android.R.id.text2);
        text2.performClick();
        final MenuItem home = new RoboMenuItem(android.R.id.home);
        // The annotated home handler returns true, so the call reports the item as handled.
        assertTrue(fragment.onOptionsItemSelected(home));
        assertEquals(Arrays.asList(text2, home), fragment.calls);
    }

    @Test
    public void listFragmentItemClick() {
        final ItemsFragment fragment = add(new ItemsFragmentInjected());
        // The click goes through the ListFragment's own list view; position 2 and id 42 are logged
        // as given.
        fragment.getListView().performItemClick(null, 2, 42L);
        assertEquals(Arrays.asList(2, 42L), fragment.calls);
    }

    @Test
    public void loaderCallbacksById() {
        final ViewsFragmentInjected fragment = add(new ViewsFragmentInjected());
        // Reuses the activity's loader checks with the fragment's loader manager and calls list.
        ActivityTest.assertLoaders(fragment.getLoaderManager(), fragment, fragment.calls);
    }
}
