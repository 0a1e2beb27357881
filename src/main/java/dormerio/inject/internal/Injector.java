/*
 * Each annotation and its element go to inject one at a time; generate then writes the source they
 * built up.
 */
package dormerio.inject.internal;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

/**
 * Collects the annotations of one enclosing class and writes its generated source.
 */
abstract class Injector {

    abstract void inject(TypeElement annotation, Element element);

    abstract void generate();
}
