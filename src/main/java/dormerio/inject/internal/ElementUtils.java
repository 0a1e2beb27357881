/*
 * Static helpers that work on types through their printed names. They check whether a type extends
 * a given class by walking its superclass chain, read an annotation attribute by reflection, and
 * split a qualified name into package and simple name.
 */
package dormerio.inject.internal;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

final class ElementUtils {

    private ElementUtils() {}

    /**
     * Compares the printed name, then the generic form, then recurses into the superclass until it
     * reaches NONE; interfaces are never checked. For MyActivity extending android.app.Activity,
     * the first level fails and the superclass matches.
     */
    static boolean isSubtypeOfType(TypeMirror type, String otherType) {
        if (otherType.equals(type.toString())) {
            return true;
        } else if (!(type instanceof DeclaredType)) {
            return false;
        }
        final DeclaredType declaredType = (DeclaredType) type;

        final Element element = declaredType.asElement();
        if (isSubtypeOfType(declaredType.getTypeArguments(), element, otherType)) {
            return true;
        } else if (!(element instanceof TypeElement)) {
            return false;
        }
        final TypeElement typeElement = (TypeElement) element;
        TypeMirror superType = typeElement.getSuperclass();
        if (superType.getKind() == TypeKind.NONE) {
            return false;
        } else {
            return isSubtypeOfType(superType, otherType);
        }
    }

    /**
     * Precondition: the element must carry the annotation. call(e, OnClick.class, "value") invokes
     * the attribute method on the annotation object and returns the int[]; reflective failures are
     * rethrown as RuntimeException.
     */
    static <T> T call(Element element, Class<? extends Annotation> clazz, String methodName) {
        try {
            final Annotation annotation = element.getAnnotation(clazz);
            final Method method = annotation.getClass().getDeclaredMethod(methodName);
            //noinspection unchecked
            return (T) method.invoke(annotation);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean inSamePackage(TypeMirror type1, TypeMirror type2) {
        return Objects.equals(getPackageName(type1), getPackageName(type2));
    }

    /**
     * Everything before the last dot: "a.b.C" gives "a.b", and a name without a dot gives "".
     */
    static String getPackageName(TypeMirror type) {
        final String typeName = type.toString();
        final int lastDotIndex = typeName.lastIndexOf(".");
        if (lastDotIndex != -1) {
            return typeName.substring(0, lastDotIndex);
        } else {
            return "";
        }
    }

    /**
     * Everything after the last dot: "a.b.C" gives "C", and a name without a dot is returned
     * whole.
     */
    static String getSimpleName(TypeMirror type) {
        final String typeName = type.toString();
        final int lastDotIndex = typeName.lastIndexOf(".");
        if (lastDotIndex != -1) {
            return typeName.substring(lastDotIndex + 1);
        } else {
            return typeName;
        }
    }

    /**
     * Builds the raw name with one "?" per type argument, for example "java.util.Map<?,?>" for two
     * arguments; only that exact spelling of otherType matches.
     */
    private static boolean isSubtypeOfType(List<? extends TypeMirror> typeArguments,
            Element element, String otherType) {
        if (!typeArguments.isEmpty()) {
            final StringBuilder typeString = new StringBuilder(element.toString());
            typeString.append('<');
            for (int i = 0; i < typeArguments.size(); i++) {
                if (i > 0) {
                    typeString.append(',');
                }
                typeString.append('?');
            }
            typeString.append('>');
            if (typeString.toString().equals(otherType)) {
                return true;
            }
        }
        return false;
    }
}
