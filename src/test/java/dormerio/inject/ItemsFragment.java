/*
 * ListFragment whose annotated item-click method logs the position and id, used to check that item
 * clicks reach a ListFragment's list.
 */
package dormerio.inject;

import android.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/** Created as the generated ItemsFragmentInjected. */
public class ItemsFragment extends ListFragment {

    final List<Object> calls = new ArrayList<>();

    @OnItemClick(android.R.id.list)
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        calls.add(position);
        calls.add(id);
    }
}
