package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class b_2 extends GwtFuturesCatchingSpecialization {

    /**
     * The callback is rejected up front when null, not later when the future completes and the
     * listener runs on the executor.
     */
    public static void a(ListenableFuture<?> future, FutureCallback callback, Executor executor) {
        Preconditions.checkNotNull(callback);
        future.addListener(new a_2(future, callback), executor);
    }

    private static final class a_2 implements Runnable {
        final Future<?> d;
        final FutureCallback e;

        a_2(Future<?> future, FutureCallback callback) {
            this.d = future;
            this.e = callback;
        }

        @Override
        public void run() {
            Future<?> localFuture = d;
            Object value;
            // A failed future raises ExecutionException, and only its cause reaches onFailure.
            // Each catch returns, so onSuccess never runs after a failure.
            try {
                value = b(localFuture);
            } catch (ExecutionException e) {
                this.e.onFailure(e.getCause());
                return;
            } catch (RuntimeException e2) {
                this.e.onFailure(e2);
                return;
            } catch (Error e3) {
                this.e.onFailure(e3);
                return;
            }
            this.e.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(e).toString();
        }
    }

    /**
     * This is valid only after completion. checkState throws with this message if the future is
     * not yet done.
     */
    public static Object b(Future<?> future) throws ExecutionException {
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }

}
