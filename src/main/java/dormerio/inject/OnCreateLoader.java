/*
 * Source-only method annotation listing int ids, consumed by the annotation processor during
 * compilation.
 */
package dormerio.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface OnCreateLoader {
    int[] value();
}
