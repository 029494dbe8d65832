// Replacement for the ej.annotation library: only the annotation that this project uses.
package ej.annotation;

/**
 * Marks a field, parameter or return value that may be null.
 */
public @interface Nullable {
}
