/*
 * Makes an unmodifiable four-element set, and throws if any argument is null or two are equal.
 */
package app.prefs;

import java.util.Set;

public abstract class SetFactory {

    public static Set of(Object elem1, Object elem2, Object elem3, Object elem4) {

        return ImmutableSetBuilder.fromArray(new Object[]{elem1, elem2, elem3, elem4});
    }
    

}
