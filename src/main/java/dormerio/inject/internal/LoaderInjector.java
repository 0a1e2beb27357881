/*
 * Builds, for one loader id of one annotated class, the source of a LoaderManager.LoaderCallbacks
 * class that forwards each callback to the delegate's annotated method. The three inject methods
 * record which methods to forward to. generate must run after them, because both the data type and
 * the emitted bodies depend on what was recorded. A callback with no recorded method gets an empty
 * body, and onCreateLoader returns null.
 */
package dormerio.inject.internal;

import com.sun.tools.javac.processing.JavacProcessingEnvironment;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

/**
 * Writes the LoaderCallbacks class of one loader id: in the delegate's package, named after the
 * delegate with the suffix "Loader" and the id. Each callback calls the annotated method, if any,
 * on the delegate with the callback's own arguments.
 */
class LoaderInjector {

    private final JavacProcessingEnvironment mJavac;
    private final TypeElement mDelegate;
    private final int mLoaderId;
    /**
     * Each stays null until its inject method runs; calling an inject method twice keeps only the
     * last method.
     */
    private ExecutableElement mOnCreateLoader;
    private ExecutableElement mOnLoadFinished;
    private ExecutableElement mOnLoaderReset;

    LoaderInjector(JavacProcessingEnvironment javac, TypeElement delegate, int loaderId) {
        mJavac = javac;
        mDelegate = delegate;
        mLoaderId = loaderId;
    }

    void injectOnCreateLoader(ExecutableElement method) {
        mOnCreateLoader = method;
    }

    void injectOnLoadFinished(ExecutableElement method) {
        mOnLoadFinished = method;
    }

    void injectOnLoaderReset(ExecutableElement method) {
        mOnLoaderReset = method;
    }

    int getLoaderId() {
        return mLoaderId;
    }

    /**
     * For delegate ViewsActivity and id 2 this gives ViewsActivityLoader2, which is used as both
     * the class name and the constructor name.
     */
    String getSimpleName() {
        return ElementUtils.getSimpleName(mDelegate.asType()) + "Loader" + mLoaderId;
    }

    void generate() {
        final String packageName = ElementUtils.getPackageName(mDelegate.asType());
        final String delegateName = ElementUtils.getSimpleName(mDelegate.asType());
        // Worked out once, so the class header and every callback signature use the same type
        // argument.
        final String data = getDataType();
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("package %s;\n\n", packageName));
        sb.append("import android.app.LoaderManager;\n");
        sb.append("import android.content.Loader;\n");
        sb.append("import android.os.Bundle;\n\n");
        sb.append(String.format("class %s implements LoaderManager.LoaderCallbacks<%s> {\n\n", getSimpleName(), data));
        sb.append(String.format("    private final %s mDelegate;\n\n", delegateName));
        sb.append(String.format("    %s(%s delegate) {\n", getSimpleName(), delegateName));
        sb.append("        mDelegate = delegate;\n");
        sb.append("    }\n\n");
        sb.append("    @Override\n");
        sb.append(String.format("    public Loader<%s> onCreateLoader(int id, Bundle args) {\n", data));
        // With createLoader recorded this emits return mDelegate.createLoader(id, args); the
        // argument names are the ones in the generated signature.
        sb.append(String.format("        return %s;\n", mOnCreateLoader == null ? "null" : call(mOnCreateLoader, "id, args")));
        sb.append("    }\n\n");
        sb.append("    @Override\n");
        sb.append(String.format("    public void onLoadFinished(Loader<%s> loader, %s data) {\n", data, data));
        if (mOnLoadFinished != null) {
            sb.append(String.format("        %s;\n", call(mOnLoadFinished, "loader, data")));
        }
        sb.append("    }\n\n");
        sb.append("    @Override\n");
        sb.append(String.format("    public void onLoaderReset(Loader<%s> loader) {\n", data));
        if (mOnLoaderReset != null) {
            sb.append(String.format("        %s;\n", call(mOnLoaderReset, "loader")));
        }
        sb.append("    }\n");
        sb.append("}\n");
        // Passing mDelegate as the originating element ties the generated file to the annotated
        // class; a failed write is rethrown unchecked and leaves generate.
        try (Writer writer = mJavac.getFiler().createSourceFile(packageName + "." + getSimpleName(), mDelegate).openWriter()) {
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the method's name is used, so the annotated method must take exactly these arguments,
     * in this order.
     */
    private static String call(ExecutableElement method, String args) {
        return "mDelegate." + method.getSimpleName() + "(" + args + ")";
    }

    /**
     * The data parameter of the finished method, else the type argument of the created or reset
     * loader.
     */
    private String getDataType() {
        // The data is the finished method's second parameter, after the loader, so its declared
        // type is used as written, e.g. String.
        if (mOnLoadFinished != null) {
            return mOnLoadFinished.getParameters().get(1).asType().toString();
        }
        // Otherwise the loader type comes from the create method's return type or the reset
        // method's only parameter, so at least one of the three methods must be recorded before
        // generate.
        final TypeMirror loader = mOnCreateLoader != null
                ? mOnCreateLoader.getReturnType() : mOnLoaderReset.getParameters().get(0).asType();
        final List<? extends TypeMirror> arguments = ((DeclaredType) loader).getTypeArguments();
        // A raw Loader has no type arguments and falls back to Object; Loader<String> gives
        // String.
        return arguments.isEmpty() ? "Object" : arguments.get(0).toString();
    }
}
