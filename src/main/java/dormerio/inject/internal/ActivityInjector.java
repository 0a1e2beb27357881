/*
 * Builds, as source text, a helper class that wires an Activity's annotated handlers into its
 * lifecycle. Each inject* call checks the handler method. For each id, the view and menu ones emit
 * a private registration method and queue a call to it into a lifecycle body, while the loader
 * ones hand the method to a per-id LoaderInjector. generateBody then writes the overrides, pouring
 * queued lines into setContentView (view lookups), onCreate (loader callbacks) and onPostCreate
 * (listener registration), and emitting resume, pause and destroy code that attaches, detaches and
 * clears the stored listeners. All inject calls must happen before generateBody, which reads
 * mLoaders and the queued lines.
 */
package dormerio.inject.internal;

import com.sun.tools.javac.processing.JavacProcessingEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;

class ActivityInjector extends ViewInjector {

    /**
     * One LoaderInjector per loader id, created on first use by getLoader, so create, finish and
     * reset handlers for the same id end up in the same injector.
     */
    private final Map<Integer, LoaderInjector> mLoaders = new HashMap<>();

    /**
     * The emitted fields keep every listener keyed by its view, menu item id or loader id, so
     * onResume can reattach them, onPause detach them and onDestroy drop them.
     */
    ActivityInjector(JavacProcessingEnvironment javac, TypeElement classElement) {
        super(javac, classElement);
        imports("android.app.LoaderManager");
        imports("android.content.Loader");
        imports("android.os.Bundle");
        imports("android.view.Menu");
        imports("android.view.MenuItem");
        imports("android.support.v4.util.ArrayMap");
        imports("android.util.SparseArray");
        imports("android.widget.AdapterView");
        imports("dormerio.inject.LoaderFacade");
        imports("java.util.Map");
        field("private final Map<View, View.OnClickListener> mOnClick = new ArrayMap<>();");
        field("private final Map<View, View.OnLongClickListener> mOnLongClick = new ArrayMap<>();");
        field("private final SparseArray<MenuItem.OnMenuItemClickListener> mOnActionClick = new SparseArray<>();");
        field("private final Map<AdapterView<?>, AdapterView.OnItemClickListener> mOnItemClick = new ArrayMap<>();");
        field("private final SparseArray<LoaderManager.LoaderCallbacks<?>> mLoaderCallbacks = new SparseArray<>();");
    }

    /**
     * The generated class implements LoaderFacade; its getLoaderCallbacks is the method written by
     * getLoaderCallbacks() below.
     */
    @Override
    List<String> getInterfaces() {
        return Arrays.asList("LoaderFacade");
    }

    /**
     * For ids {5, 7} this emits injectOnClick5 and injectOnClick7 and queues
     * "injectOnClick5(Views.<View>findById(mDelegate, 5));" and the 7 twin into onPostCreate, so
     * each stored listener forwards the clicked view to the annotated method.
     */
    @Override
    void injectOnClick(ExecutableElement method, int[] ids) {
        checkModifiers(method);
        for (final int viewId : ids) {
            final String methodName = "injectOnClick" + viewId;
            final StringBuilder sb = new StringBuilder();
            sourceCode(sb, "    private void %s(View view) {\n", methodName);
            // When the lookup yields null, nothing is stored, so the generated onResume and
            // onPause never meet a null key.
            sourceCode(sb, "        if(view != null) {\n");
            sourceCode(sb, "            mOnClick.put(view, new View.OnClickListener() {\n");
            sourceCode(sb, "                @Override\n");
            sourceCode(sb, "                public void onClick(View v) {\n");
            sourceCode(sb, "                    mDelegate.%s(v);\n", method.getSimpleName());
            sourceCode(sb, "                }\n");
            sourceCode(sb, "            });\n");
            sourceCode(sb, "        }\n");
            sourceCode(sb, "    }\n\n");
            privateMethod(sb.toString());
            // "mDelegate" is passed as its own argument rather than written into the format,
            // because FragmentInjector swaps exactly that argument for "view".
            postInjectListener("%s(Views.%sfindById(%s, %d));", methodName, "<View>", "mDelegate", viewId);
        }
    }

    /**
     * Same scheme as the click case, but the generated listener returns the annotated method's
     * result, so that method must return boolean for the output to compile.
     */
    @Override
    void injectOnLongClick(ExecutableElement method, int[] ids) {
        checkModifiers(method);
        for (final int viewId : ids) {
            final String methodName = "injectOnLongClick" + viewId;
            final StringBuilder sb = new StringBuilder();
            sourceCode(sb, "    private void %s(View view) {\n", methodName);
            sourceCode(sb, "        if(view != null) {\n");
            sourceCode(sb, "            mOnLongClick.put(view, new View.OnLongClickListener() {\n");
            sourceCode(sb, "                @Override\n");
            sourceCode(sb, "                public boolean onLongClick(View v) {\n");
            sourceCode(sb, "                    return mDelegate.%s(v);\n", method.getSimpleName());
            sourceCode(sb, "                }\n");
            sourceCode(sb, "            });\n");
            sourceCode(sb, "        }\n");
            sourceCode(sb, "    }\n\n");
            privateMethod(sb.toString());
            postInjectListener("%s(Views.%sfindById(%s, %d));", methodName, "<View>", "mDelegate", viewId);
        }
    }

    /**
     * Menu items need no view lookup: the listener is stored straight under the item id, and the
     * queued call has no arguments.
     */
    @Override
    void injectOnActionClick(ExecutableElement method, int[] ids) {
        checkModifiers(method);
        for (final int viewId : ids) {
            final String methodName = "injectOnActionClick" + viewId;
            final StringBuilder sb = new StringBuilder();
            sourceCode(sb, "    private void %s() {\n", methodName);
            sourceCode(sb, "        mOnActionClick.put(%d, new MenuItem.OnMenuItemClickListener() {\n", viewId);
            sourceCode(sb, "            @Override\n");
            sourceCode(sb, "            public boolean onMenuItemClick(MenuItem item) {\n");
            sourceCode(sb, "                return mDelegate.%s(item);\n", method.getSimpleName());
            sourceCode(sb, "            }\n");
            sourceCode(sb, "        });\n");
            sourceCode(sb, "    }\n\n");
            privateMethod(sb.toString());
            postInjectListener("%s();", methodName);
        }
    }

    /**
     * The lookup's type argument is AdapterView<?>, and the generated listener forwards all four
     * of onItemClick's parameters to the annotated method.
     */
    @Override
    void injectOnItemClick(ExecutableElement method, int[] ids) {
        checkModifiers(method);
        for (final int viewId : ids) {
            final String methodName = "injectOnItemClick" + viewId;
            final StringBuilder sb = new StringBuilder();
            sourceCode(sb, "    private void %s(AdapterView<?> view) {\n", methodName);
            sourceCode(sb, "        if(view != null) {\n");
            sourceCode(sb, "            mOnItemClick.put(view, new AdapterView.OnItemClickListener() {\n");
            sourceCode(sb, "                @Override\n");
            sourceCode(sb, "                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {\n");
            sourceCode(sb, "                    mDelegate.%s(parent, view, position, id);\n", method.getSimpleName());
            sourceCode(sb, "                }\n");
            sourceCode(sb, "            });\n");
            sourceCode(sb, "        }\n");
            sourceCode(sb, "    }\n\n");
            privateMethod(sb.toString());
            postInjectListener("%s(Views.%sfindById(%s, %d));", methodName, "<AdapterView<?>>", "mDelegate", viewId);
        }
    }

    /**
     * No code is emitted here; each id's LoaderInjector collects the method, and
     * postInjectLoaderCallbacks later registers the callbacks.
     */
    @Override
    void injectOnCreateLoader(ExecutableElement method, int[] ids) {
        checkModifiers(method);
        for (final int loaderId : ids) {
            getLoader(loaderId).injectOnCreateLoader(method);
        }
    }

    @Override
    void injectOnLoadFinished(ExecutableElement method, int[] ids) {
        checkModifiers(method);
        for (final int loaderId : ids) {
            getLoader(loaderId).injectOnLoadFinished(method);
        }
    }

    @Override
    void injectOnLoaderReset(ExecutableElement method, int[] ids) {
        checkModifiers(method);
        for (final int loaderId : ids) {
            getLoader(loaderId).injectOnLoaderReset(method);
        }
    }

    /**
     * postInjectLoaderCallbacks must run first: it queues lines into onCreate's body, and
     * onCreate() writes them out, so a later call would lose them.
     */
    @Override
    void generateBody() {
        postInjectLoaderCallbacks();
        setContentView();
        onCreate();
        onPostCreate();
        onOptionsItemSelected();
        onResume();
        onPause();
        onDestroy();
        getLoaderCallbacks();
    }

    /**
     * Each LoaderInjector generates its own output first, then this class does.
     */
    @Override
    void generate() {
        for (final LoaderInjector injector : mLoaders.values()) {
            injector.generate();
        }
        super.generate();
    }

    /**
     * Two overloads, one taking int layoutResId and one taking View view, both call super and then
     * the queued view lookups, so lookups run after the content exists whichever overload the
     * activity uses.
     */
    void setContentView() {
        final String[] types = {"int", "View"};
        final String[] names = {"layoutResId", "view"};
        for (int i = 0; i<names.length; i++) {
            sourceCode("    @Override\n");
            sourceCode("    %s void setContentView(%s %s) {\n", getMethodModifier("setContentView"), types[i], names[i]);
            sourceCode("        super.setContentView(%s);\n", names[i]);
            for (final String body : forMethod("setContentView")) {
                sourceCode("        %s\n", body);
            }
            sourceCode("    }\n\n");
        }
    }

    /**
     * Loader callback registrations queued by postInjectOnCreateLoader run right after
     * super.onCreate.
     */
    void onCreate() {
        sourceCode("    @Override\n");
        sourceCode("    %s void onCreate(Bundle savedInstanceState) {\n", getMethodModifier("onCreate"));
        sourceCode("        super.onCreate(savedInstanceState);\n");
        for (final String body : forMethod("onCreate")) {
            sourceCode("        %s\n", body);
        }
        sourceCode("    }\n\n");
    }

    /**
     * Listener registrations run here, after super.onPostCreate, which Android calls after
     * onCreate, so the layout set there is already in place.
     */
    void onPostCreate() {
        sourceCode("    @Override\n");
        sourceCode("    %s void onPostCreate(Bundle savedInstanceState) {\n", getMethodModifier("onPostCreate"));
        sourceCode("        super.onPostCreate(savedInstanceState);\n");
        for (final String body : forMethod("onPostCreate")) {
            sourceCode("        %s\n", body);
        }
        sourceCode("    }\n\n");
    }

    /**
     * Since && binds tighter than ||, a stored listener returning true ends handling; with no
     * listener, or one returning false, the call falls back to super.onOptionsItemSelected.
     */
    void onOptionsItemSelected() {
        sourceCode("    @Override\n");
        sourceCode("    %s boolean onOptionsItemSelected(MenuItem item) {\n", getMethodModifier("onOptionsItemSelected"));
        sourceCode("        final MenuItem.OnMenuItemClickListener listener = mOnActionClick.get(item.getItemId());\n");
        sourceCode("        return listener != null && listener.onMenuItemClick(item) || super.onOptionsItemSelected(item);\n");
        sourceCode("    }\n\n");
    }

    /**
     * Entries stay in the maps until onDestroy, so every resume reattaches the same listeners that
     * the matching pause removed.
     */
    void onResume() {
        sourceCode("    @Override\n");
        sourceCode("    %s void onResume() {\n", getMethodModifier("onResume"));
        sourceCode("        super.onResume();\n");
        sourceCode("        for(final Map.Entry<View, View.OnClickListener> entry : mOnClick.entrySet()){\n");
        sourceCode("            entry.getKey().setOnClickListener(entry.getValue());\n");
        sourceCode("        }\n");
        sourceCode("        for(final Map.Entry<View, View.OnLongClickListener> entry : mOnLongClick.entrySet()){\n");
        sourceCode("            entry.getKey().setOnLongClickListener(entry.getValue());\n");
        sourceCode("        }\n");
        sourceCode("        for(final Map.Entry<AdapterView<?>, AdapterView.OnItemClickListener> entry : mOnItemClick.entrySet()){\n");
        sourceCode("            entry.getKey().setOnItemClickListener(entry.getValue());\n");
        sourceCode("        }\n");
        sourceCode("    }\n\n");
    }

    /**
     * Only the views' listeners are nulled; the map entries are kept for the next onResume.
     */
    void onPause() {
        sourceCode("    @Override\n");
        sourceCode("    %s void onPause() {\n", getMethodModifier("onPause"));
        sourceCode("        for(final View view : mOnClick.keySet()){\n");
        sourceCode("            view.setOnClickListener(null);\n");
        sourceCode("        }\n");
        sourceCode("        for(final View view : mOnLongClick.keySet()){\n");
        sourceCode("            view.setOnLongClickListener(null);\n");
        sourceCode("        }\n");
        sourceCode("        for(final AdapterView<?> view : mOnItemClick.keySet()){\n");
        sourceCode("            view.setOnItemClickListener(null);\n");
        sourceCode("        }\n");
        sourceCode("        super.onPause();\n");
        sourceCode("    }\n\n");
    }

    /**
     * Clearing every map, loader callbacks included, drops the references to views and listeners
     * before super.onDestroy.
     */
    void onDestroy() {
        sourceCode("    @Override\n");
        sourceCode("    %s void onDestroy() {\n", getMethodModifier("onDestroy"));
        sourceCode("        mOnClick.clear();\n");
        sourceCode("        mOnLongClick.clear();\n");
        sourceCode("        mOnActionClick.clear();\n");
        sourceCode("        mOnItemClick.clear();\n");
        sourceCode("        mLoaderCallbacks.clear();\n");
        sourceCode("        super.onDestroy();\n");
        sourceCode("    }\n\n");
    }

    /**
     * The cast is unchecked; SparseArray.get yields null for a loader id that has no registration.
     */
    void getLoaderCallbacks() {
        sourceCode("    @Override\n");
        sourceCode("    @SuppressWarnings(\"unchecked\")\n");
        sourceCode("    public <D> LoaderManager.LoaderCallbacks<D> getLoaderCallbacks(int loaderId) {\n");
        sourceCode("        return (LoaderManager.LoaderCallbacks<D>) mLoaderCallbacks.get(loaderId);\n");
        sourceCode("    }\n\n");
    }

    /**
     * View lookups are queued into setContentView's body.
     */
    @Override
    void postInjectView(String bodyFormat, Object... args) {
        putToMethod("setContentView", bodyFormat, args);
    }

    /**
     * Listener registrations are queued into onPostCreate; FragmentInjector redirects them to
     * onViewCreated.
     */
    void postInjectListener(String bodyFormat, Object... args) {
        putToMethod("onPostCreate", bodyFormat, args);
    }

    /**
     * Loader registrations are queued into onCreate; FragmentInjector moves them to
     * onActivityCreated.
     */
    void postInjectOnCreateLoader(String bodyFormat, Object... args) {
        putToMethod("onCreate", bodyFormat, args);
    }

    /**
     * For loader id 2 this queues "mLoaderCallbacks.put(2, new <name>(mDelegate));", where <name>
     * is that LoaderInjector's simple name.
     */
    void postInjectLoaderCallbacks() {
        for (final LoaderInjector injector : mLoaders.values()) {
            postInjectOnCreateLoader("mLoaderCallbacks.put(%d, new %s(mDelegate));",
                    injector.getLoaderId(), injector.getSimpleName());
        }
    }

    /**
     * The modifier has to match the Activity method's access, since an override cannot narrow it:
     * setContentView and onOptionsItemSelected are public, the rest protected.
     */
    String getMethodModifier(String methodName) {
        if ("setContentView".equals(methodName) || "onOptionsItemSelected".equals(methodName)) {
            return "public";
        } else {
            return "protected";
        }
    }

    /**
     * Private handlers are rejected because the generated class calls them from outside as
     * mDelegate.name(...); the message shows the delegate and the method's tree.
     */
    private void checkModifiers(ExecutableElement method) {
        if (method.getModifiers().contains(Modifier.PRIVATE)) {
            throw new IllegalArgumentException("\n\n" + mDelegate + "\n" +
                    mUtils.getTree(method) + "\n\n" +
                    "should not be 'private'");
        }
    }

    /**
     * Creates and stores the injector on first request for an id, then returns the same one on
     * later calls.
     */
    private LoaderInjector getLoader(int loaderId) {
        LoaderInjector injector = mLoaders.get(loaderId);
        if (injector == null) {
            injector = new LoaderInjector(mJavac, mDelegate, loaderId);
            mLoaders.put(loaderId, injector);
        }
        return injector;
    }
}
