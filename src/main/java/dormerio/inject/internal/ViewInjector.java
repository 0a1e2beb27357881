/*
 * Gathers the pieces of a generated subclass of one annotated class and writes them out in a fixed
 * order: sorted imports, fields, a mDelegate field bound to this, the main source, then private
 * methods. inject sends each annotation either to a view lookup or to an abstract per-kind hook.
 * Subclasses implement the hooks by calling imports, field, putToMethod, sourceCode and
 * privateMethod. generate calls generateBody first, so everything a subclass adds is in the
 * buffers before any of them are written.
 */
package dormerio.inject.internal;

import com.sun.tools.javac.model.JavacElements;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;

import dormerio.inject.InjectView;
import dormerio.inject.OnActionClick;
import dormerio.inject.OnClick;
import dormerio.inject.OnCreateLoader;
import dormerio.inject.OnItemClick;
import dormerio.inject.OnLoadFinished;
import dormerio.inject.OnLoaderReset;
import dormerio.inject.OnLongClick;

/**
 * Collects the imports, fields, method bodies and private methods for one annotated class, then
 * writes its subclass: in the same package, named after it with the suffix "Injected".
 * Subclasses emit the overridden methods in generateBody().
 */
abstract class ViewInjector extends Injector {

    final JavacProcessingEnvironment mJavac;
    final JavacElements mUtils;
    /** The annotated class. */
    final TypeElement mDelegate;

    /**
     * A TreeSet keeps imports sorted and drops duplicates, so several hooks may add the same
     * class.
     */
    private final Set<String> mImports = new TreeSet<>();
    private final List<String> mFields = new ArrayList<>();
    /**
     * Bodies are keyed by the name of the generated method and kept in the order they were added.
     */
    private final Map<String, List<String>> mMethodBodies = new HashMap<>();
    private final StringBuilder mSource = new StringBuilder();
    private final StringBuilder mPrivateMethods = new StringBuilder();

    ViewInjector(JavacProcessingEnvironment javac, TypeElement classElement) {
        mJavac = javac;
        mUtils = javac.getElementUtils();
        mDelegate = classElement;
        // Always imported, since every view lookup emits a Views.findById call.
        imports("android.view.View");
        imports("dormerio.inject.Views");
    }

    abstract List<String> getInterfaces();

    abstract void generateBody();

    abstract void postInjectView(String bodyFormat, Object... args);

    abstract void injectOnClick(ExecutableElement method, int[] ids);

    abstract void injectOnLongClick(ExecutableElement method, int[] ids);

    abstract void injectOnActionClick(ExecutableElement method, int[] ids);

    abstract void injectOnItemClick(ExecutableElement method, int[] ids);

    abstract void injectOnCreateLoader(ExecutableElement method, int[] ids);

    abstract void injectOnLoadFinished(ExecutableElement method, int[] ids);

    abstract void injectOnLoaderReset(ExecutableElement method, int[] ids);

    @Override
    void inject(TypeElement annotation, Element element) {
        // Dispatch is on the annotation type's qualified name; a name that matches none of the
        // branches is ignored.
        final String name = annotation.getQualifiedName().toString();
        // InjectView annotates a field, so it returns before the element is cast to a method.
        if (InjectView.class.getName().equals(name)) {
            injectView((VariableElement) element, ElementUtils.<Integer>call(element, InjectView.class, "value"));
            return;
        }
        final ExecutableElement method = (ExecutableElement) element;
        if (OnClick.class.getName().equals(name)) {
            injectOnClick(method, ElementUtils.<int[]>call(element, OnClick.class, "value"));
        } else if (OnLongClick.class.getName().equals(name)) {
            injectOnLongClick(method, ElementUtils.<int[]>call(element, OnLongClick.class, "value"));
        } else if (OnActionClick.class.getName().equals(name)) {
            injectOnActionClick(method, ElementUtils.<int[]>call(element, OnActionClick.class, "value"));
        } else if (OnItemClick.class.getName().equals(name)) {
            injectOnItemClick(method, ElementUtils.<int[]>call(element, OnItemClick.class, "value"));
        } else if (OnCreateLoader.class.getName().equals(name)) {
            injectOnCreateLoader(method, ElementUtils.<int[]>call(element, OnCreateLoader.class, "value"));
        } else if (OnLoadFinished.class.getName().equals(name)) {
            injectOnLoadFinished(method, ElementUtils.<int[]>call(element, OnLoadFinished.class, "value"));
        } else if (OnLoaderReset.class.getName().equals(name)) {
            injectOnLoaderReset(method, ElementUtils.<int[]>call(element, OnLoaderReset.class, "value"));
        }
    }

    /**
     * For field text1 and id 42 the subclass receives mDelegate.text1 = Views.findById(mDelegate,
     * 42); once it is formatted.
     */
    private void injectView(VariableElement field, int viewId) {
        // "mDelegate" is an argument, so FragmentInjector can swap it for the fragment's view.
        postInjectView("mDelegate.%s = Views.findById(%s, %d);", field.getSimpleName(), "mDelegate", viewId);
    }

    void imports(String className) {
        mImports.add(className);
    }

    void field(String declaration) {
        mFields.add(declaration);
    }

    void privateMethod(String source) {
        mPrivateMethods.append(source);
    }

    void sourceCode(String format, Object... args) {
        sourceCode(mSource, format, args);
    }

    void sourceCode(StringBuilder sb, String format, Object... args) {
        sb.append(String.format(format, args));
    }

    /**
     * The body is formatted at once, so later changes to the arguments do not affect it;
     * putToMethod("onResume", "x(%d);", 7) adds x(7); to the onResume list.
     */
    void putToMethod(String methodName, String bodyFormat, Object... args) {
        mMethodBodies.computeIfAbsent(methodName, k -> new ArrayList<>()).add(String.format(bodyFormat, args));
    }

    /**
     * For a known name this returns the stored list itself, so adding to it changes what is kept;
     * otherwise it returns the immutable empty list, which rejects adds.
     */
    List<String> forMethod(String methodName) {
        return mMethodBodies.getOrDefault(methodName, Collections.emptyList());
    }

    @Override
    void generate() {
        // Must come first, because generateBody fills the imports, fields and source that the
        // writes below read.
        generateBody();
        final String packageName = ElementUtils.getPackageName(mDelegate.asType());
        final String delegateName = ElementUtils.getSimpleName(mDelegate.asType());
        final String className = delegateName + "Injected";
        try (Writer writer = mJavac.getFiler().createSourceFile(packageName + "." + className, mDelegate).openWriter()) {
            writer.write("package " + packageName + ";\n\n");
            for (final String name : mImports) {
                writer.write("import " + name + ";\n");
            }
            // getInterfaces must return at least one name, because the implements clause is always
            // written.
            writer.write("\npublic class " + className + " extends " + delegateName
                    + " implements " + String.join(", ", getInterfaces()) + " {\n\n");
            for (final String field : mFields) {
                writer.write("    " + field + "\n");
            }
            // Gives the subclass a mDelegate that is itself, so emitted text such as
            // mDelegate.text1 resolves to the field inherited from the annotated class.
            writer.write("    private final " + delegateName + " mDelegate = this;\n\n");
            writer.write(mSource.toString());
            writer.write(mPrivateMethods.toString());
            writer.write("}\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
