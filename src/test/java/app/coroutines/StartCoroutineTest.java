/*
 * Exercises three coroutine starters using plain Java continuations. A Completion records the
 * Result object delivered to resumeWith and the thread that delivered it. The returning helper
 * builds a block that answers receiver:value without suspending, and THROWING fails at once. Each
 * test starts a block against a Completion and then asserts the delivered value or the wrapped
 * failure. One test also checks the thread and that a thread-local set by the context is restored
 * afterwards.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.ThreadContextElementKt;

import org.junit.Test;

public class StartCoroutineTest {

    /** Records what the coroutine delivers and on which thread. */
    private static final class Completion implements Continuation<Object> {
        /**
         * The context is fixed at construction and is what the starters see. A thread-context
         * element placed here is what the undispatched test relies on.
         */
        private final CoroutineContext context;
        Object result;
        Thread thread;

        Completion(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            // From Java the raw Kotlin Result representation arrives here: the value itself on
            // success, or a Result.Failure on error.
            this.result = result;
            this.thread = Thread.currentThread();
        }
    }

    private static Function2<Object, Continuation<? super Object>, Object> returning(final Object value) {
        return new Function2<Object, Continuation<? super Object>, Object>() {
            @Override
            public Object invoke(Object receiver, Continuation<? super Object> continuation) {
                // Returns its value directly instead of suspending, so the completion is resumed
                // before the starter returns. The assertions right after the call rely on that.
                // With receiver "r" and value "done" the result is "r:done".
                return receiver + ":" + value;
            }
        };
    }

    private static final Function2<Object, Continuation<? super Object>, Object> THROWING =
            new Function2<Object, Continuation<? super Object>, Object>() {
                @Override
                public Object invoke(Object receiver, Continuation<? super Object> continuation) {
                    throw new IllegalStateException("boom");
                }
            };

    /**
     * Fails the test if the result is a success value, then unwraps the exception that the
     * Result.Failure carries.
     */
    private static Throwable failure(Object result) {
        assertTrue(result instanceof Result.Failure);
        return ((Result.Failure) result).exception;
    }

    @Test
    public void startCoroutineCancellableDeliversTheResultOrTheFailure() {
        Completion completion = new Completion(EmptyCoroutineContext.INSTANCE);
        ContinuationUtilsKt.startCoroutineCancellable(returning("done"), "r", completion, null);
        assertEquals("r:done", completion.result);

        Completion failed = new Completion(EmptyCoroutineContext.INSTANCE);
        ContinuationUtilsKt.startCoroutineCancellable(THROWING, "r", failed, null);
        assertEquals("boom", failure(failed.result).getMessage());
    }

    @Test
    public void startCoroutineResumesWithUnit() {
        Completion completion = new Completion(EmptyCoroutineContext.INSTANCE);
        // The assertion is on the first argument: it, not the second Completion, is resumed with
        // Unit.INSTANCE.
        ContinuationUtilsKt.startCoroutine(completion, new Completion(EmptyCoroutineContext.INSTANCE));
        assertSame(Unit.INSTANCE, completion.result);
    }

    @Test
    public void startCoroutineUndispatchedRunsHereWithTheCompletionsContext() {
        final ThreadLocal<String> local = new ThreadLocal<>();
        // asContextElement makes the ThreadLocal hold "inside" while code runs in this context and
        // puts the previous value back afterwards.
        Completion completion = new Completion(ThreadContextElementKt.asContextElement(local, "inside"));
        StartCoroutineKt.startCoroutineUndispatched(new Function2<Object, Continuation<? super Object>, Object>() {
            @Override
            public Object invoke(Object receiver, Continuation<? super Object> continuation) {
                return receiver + ":" + local.get();
            }
        }, "r", completion);
        assertEquals("r:inside", completion.result);
        // The block and the resume both ran on the calling test thread rather than on a
        // dispatcher.
        assertSame(Thread.currentThread(), completion.thread);
        // The thread-local is null again, so the context element was undone after a successful
        // block.
        assertNull(local.get());

        Completion failed = new Completion(ThreadContextElementKt.asContextElement(local, "inside"));
        StartCoroutineKt.startCoroutineUndispatched(THROWING, "r", failed);
        assertEquals("boom", failure(failed.result).getMessage());
        // It is restored after a failing block as well.
        assertNull(local.get());
    }
}
