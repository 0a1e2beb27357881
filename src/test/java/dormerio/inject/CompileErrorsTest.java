/*
 * Compiles small one-class sources with the annotation processor and checks that processing fails
 * with the expected text. Each source puts an OnClick(1) method in class p.<name>, which extends
 * the given superclass. The failure must reach the caller of task.call as an exception whose cause
 * message contains every expected fragment.
 */
package dormerio.inject;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dormerio.inject.internal.AnnotationProcessor;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Test;

/** Runs javac in-process with the processor on small sources. */
public class CompileErrorsTest {

    @Test
    public void privateMethodAndUnsupportedClassFail() {
        // Under an Activity a private method fails, and the message names the class and the method
        // signature.
        assertFails("Private", "android.app.Activity", "private void click(android.view.View v) {}",
                "should not be 'private'", "p.Private", "void click(android.view.View v)");
        // An enclosing class that extends Object is rejected as unsupported.
        assertFails("Plain", "Object", "void click(android.view.View v) {}", "Unsupported enclosing element p.Plain");
    }

    private static void assertFails(String name, String superclass, String method, String... expected) {
        final String source = "package p; class " + name + " extends " + superclass + " {\n"
                + "@dormerio.inject.OnClick(1) " + method + "\n}";
        final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // -proc:only runs annotation processing without compiling classes, and the test classpath
        // lets the source resolve the annotation and Android types.
        final JavaCompiler.CompilationTask task = javac.getTask(null, null, null,
                Arrays.asList("-proc:only", "-classpath", System.getProperty("java.class.path")), null,
                Collections.singletonList(new SimpleJavaFileObject(
                        URI.create("string:///p/" + name + ".java"), SimpleJavaFileObject.Kind.SOURCE) {
                    @Override
                    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                        return source;
                    }
                }));
        task.setProcessors(Collections.singletonList(new AnnotationProcessor()));
        try {
            task.call();
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not hide a source that compiles.
            fail(name + " compiled");
        } catch (RuntimeException e) {
            for (final String text : expected) {
                // The cause's message is also the assertion message, so a mismatch shows the full
                // text.
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(text));
            }
        }
    }
}
