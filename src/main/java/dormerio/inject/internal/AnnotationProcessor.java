/*
 * Runs as a javac annotation processor. Each round, it sends each element carrying a supported
 * annotation to the injector for its enclosing class. That injector is created once per class, as
 * an ActivityInjector for Activity subclasses or a FragmentInjector for Fragment subclasses. After
 * all elements are fed in, generate is called on every injector held in mInjectors.
 */
package dormerio.inject.internal;

import com.sun.tools.javac.processing.JavacProcessingEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

@SupportedAnnotationTypes({
        "dormerio.inject.InjectView",
        "dormerio.inject.OnClick",
        "dormerio.inject.OnLongClick",
        "dormerio.inject.OnActionClick",
        "dormerio.inject.OnItemClick",
        "dormerio.inject.OnCreateLoader",
        "dormerio.inject.OnLoadFinished",
        "dormerio.inject.OnLoaderReset"
        })
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public class AnnotationProcessor extends AbstractProcessor {

    // Keyed by enclosing class element and kept across rounds.
    private final Map<Element, Injector> mInjectors = new HashMap<Element, Injector>();

    private JavacProcessingEnvironment mJavac;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        // The injectors are built with the javac-specific environment, so the generic one is cast
        // to it.
        mJavac = (JavacProcessingEnvironment) processingEnv;
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment rEnv) {
        // A round with no supported annotations returns false and generates nothing.
        if (annotations == null || annotations.isEmpty()) {
            return false;
        }
        for (final TypeElement annotation : annotations) {
            final Set<? extends Element> elements = rEnv.getElementsAnnotatedWith(annotation);
            for (Element element : elements) {
                // For an annotated field or method, the enclosing element is its class.
                findInjector(element.getEnclosingElement())
                        .inject(annotation, element);
            }
        }
        for (final Injector injector : mInjectors.values()) {
            injector.generate();
        }
        return true;
    }

    // The Activity check comes first; a class matching neither supertype throws
    // IllegalArgumentException, which stops processing.
    private Injector findInjector(Element enclosingClass) {
        Injector injector = mInjectors.get(enclosingClass);

        if (injector == null) {
            if (ElementUtils.isSubtypeOfType(enclosingClass.asType(), "android.app.Activity")) {
                injector = new ActivityInjector(mJavac, (TypeElement) enclosingClass);
                mInjectors.put(enclosingClass, injector);
            } else if (ElementUtils.isSubtypeOfType(enclosingClass.asType(), "android.app.Fragment")) {
                injector = new FragmentInjector(mJavac, (TypeElement) enclosingClass);
                mInjectors.put(enclosingClass, injector);
            }
        }
        if (injector != null) {
            return injector;
        }
        throw new IllegalArgumentException("Unsupported enclosing element " + enclosingClass);
    }
}
