/*
 * Annotated fragment used through its generated subclass; its view comes from a framework two-line
 * layout, and each annotated method logs to calls.
 */
package dormerio.inject;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Created as the generated ViewsFragmentInjected. */
public class ViewsFragment extends Fragment {

    @InjectView(android.R.id.text1) TextView text1;

    final List<Object> calls = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // simple_list_item_2 holds text1 and text2, the ids the annotations use.
        return inflater.inflate(android.R.layout.simple_list_item_2, container, false);
    }

    @OnClick(android.R.id.text2)
    void onClick(View view) {
        calls.add(view);
    }

    @OnActionClick(android.R.id.home)
    boolean onHome(MenuItem item) {
        calls.add(item);
        // Always true, so the home item is always reported as handled.
        return true;
    }

    @OnCreateLoader({1, 2})
    Loader<String> createLoader(int id, Bundle args) {
        // The loader takes the host activity as its context, since a Fragment is not a Context.
        final Loader<String> loader = new Loader<>(getActivity());
        calls.add(loader);
        return loader;
    }

    @OnLoadFinished(1)
    void onLoadFinished1(Loader<String> loader, String data) {
        calls.add(1);
        calls.add(data);
    }

    @OnLoadFinished(2)
    void onLoadFinished2(Loader<String> loader, String data) {
        calls.add(loader);
        calls.add(data);
    }

    @OnLoaderReset({1, 2})
    void onLoaderReset(Loader<String> loader) {
        calls.add("reset");
        calls.add(loader);
    }
}
