/*
 * Annotated activity that the tests start through its generated subclass. onCreate builds the
 * views in code. Every annotated method appends its arguments to calls, so tests can check both
 * the order and the values.
 */
package dormerio.inject;

import android.app.Activity;
import android.content.Loader;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Started as the generated ViewsActivityInjected. */
public class ViewsActivity extends Activity {

    /**
     * These ids match views built in onCreate, so each lookup finds a view.
     */
    @InjectView(android.R.id.text1) TextView text1;
    @InjectView(android.R.id.list) ListView list;

    final List<Object> calls = new ArrayList<>();
    /**
     * Returned by both the long-click and home handlers, so tests can choose the result.
     */
    boolean result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout root = new LinearLayout(this);
        // views and ids are parallel arrays: the view at index i gets the id at index i.
        final View[] views = {new TextView(this), new Button(this), new Button(this), new ListView(this)};
        final int[] ids = {android.R.id.text1, android.R.id.button1, android.R.id.button2, android.R.id.list};
        for (int i = 0; i < views.length; i++) {
            views[i].setId(ids[i]);
            root.addView(views[i]);
        }
        setContentView(root);
    }

    @OnClick({android.R.id.button1, android.R.id.button2})
    void onClick(View view) {
        calls.add(view);
    }

    @OnLongClick(android.R.id.button1)
    boolean onLongClick(View view) {
        calls.add(view);
        return result;
    }

    @OnItemClick(android.R.id.list)
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        calls.add(parent);
        calls.add(position);
        calls.add(id);
    }

    @OnActionClick(android.R.id.home)
    boolean onHome(MenuItem item) {
        calls.add(item);
        return result;
    }

    /**
     * Logs super and returns true, which shows the tests when the generated code falls back to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        calls.add("super");
        return true;
    }

    /**
     * One create method serves both ids; each id has its own finished method, and both share the
     * reset method.
     */
    @OnCreateLoader({1, 2})
    Loader<String> createLoader(int id, Bundle args) {
        final Loader<String> loader = new Loader<>(this);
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
