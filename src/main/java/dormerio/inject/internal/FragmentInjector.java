/*
 * Reuses ActivityInjector's handler and loader generation for Fragment classes, but emits fragment
 * lifecycle methods. View lookups and listener registration go into onViewCreated, using the
 * fragment's view as the lookup root. Loader callbacks go into onActivityCreated, and every
 * override is public.
 */
package dormerio.inject.internal;

import com.sun.tools.javac.processing.JavacProcessingEnvironment;

import javax.lang.model.element.TypeElement;

class FragmentInjector extends ActivityInjector {

    FragmentInjector(JavacProcessingEnvironment javac, TypeElement classElement) {
        super(javac, classElement);
        // Queued in the constructor, before any inject call, so getListView() is the first line of
        // onViewCreated, ahead of all lookups.
        if (ElementUtils.isSubtypeOfType(classElement.asType(), "android.app.ListFragment")) {
            putToMethod("onViewCreated", "getListView(); // ensure list");
        }
    }

    /**
     * No setContentView, onCreate or onPostCreate is emitted; postInjectLoaderCallbacks still runs
     * first so that onActivityCreated receives its lines.
     */
    @Override
    void generateBody() {
        postInjectLoaderCallbacks();
        onViewCreated();
        onActivityCreated();
        onOptionsItemSelected();
        onResume();
        onPause();
        onDestroy();
        getLoaderCallbacks();
    }

    /**
     * Any argument exactly equal to "mDelegate" becomes "view", giving
     * "injectOnClick5(Views.<View>findById(view, 5));"; calls without arguments pass through
     * unchanged.
     */
    @Override
    void postInjectListener(String bodyFormat, Object... args) {
        final Object[] newArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            newArgs[i] = "mDelegate".equals(args[i]) ? "view" : args[i];
        }
        putToMethod("onViewCreated", bodyFormat, newArgs);
    }

    @Override
    void postInjectView(String bodyFormat, Object... args) {
        // Views are looked up in the fragment's view, as the listeners are.
        postInjectListener(bodyFormat, args);
    }

    @Override
    void postInjectOnCreateLoader(String bodyFormat, Object... args) {
        putToMethod("onActivityCreated", bodyFormat, args);
    }

    /**
     * Fragment lifecycle methods are public, so every override uses "public".
     */
    @Override
    String getMethodModifier(String methodName) {
        return "public";
    }

    private void onViewCreated() {
        sourceCode("    @Override\n");
        sourceCode("    public void onViewCreated(View view, Bundle savedInstanceState) {\n");
        sourceCode("        super.onViewCreated(view, savedInstanceState);\n");
        for (final String body : forMethod("onViewCreated")) {
            sourceCode("        %s\n", body);
        }
        sourceCode("    }\n\n");
    }

    private void onActivityCreated() {
        sourceCode("    @Override\n");
        sourceCode("    public void onActivityCreated(Bundle savedInstanceState) {\n");
        sourceCode("        super.onActivityCreated(savedInstanceState);\n");
        for (final String body : forMethod("onActivityCreated")) {
            sourceCode("        %s\n", body);
        }
        sourceCode("    }\n\n");
    }

}
