/*
 * Builds an unmodifiable set from an array and rejects any null element (NullPointerException) or
 * repeated element (IllegalArgumentException).
 */
package app.prefs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSetBuilder {

    public static Set fromArray(Object[] arr) {
        Set set = new HashSet(arr.length);
        for (Object elem: arr) {

            Objects.requireNonNull(elem);
            boolean added = set.add(elem);

            // Equal elements count as duplicates, so {a, b, a} fails on the third element.
            if (!added) {
                throw new IllegalArgumentException("duplicate element: " + elem);
            }
        }
        return Collections.unmodifiableSet(set);
    }
    

}
