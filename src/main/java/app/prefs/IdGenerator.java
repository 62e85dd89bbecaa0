/*
 * Hands out unique ints, 0, 1, 2 and so on, from one thread-safe counter.
 */
package app.prefs;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger();

    public static int nextId()
    {
        return counter.getAndIncrement();
    }
}
