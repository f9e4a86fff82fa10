/*
 * Checks how CoroutinesKt starts coroutines. Each start goes through the CoroutineDispatcher found
 * in the completion's context, and the final value reaches a completion as a raw value or as a
 * Result.Failure. One dispatcher counts its executions and runs each command inline, so a
 * coroutine has finished before startCoroutine or startCoroutineCancellable returns. The other
 * dispatcher throws one shared exception, so identity can be asserted. The counters are fields of
 * the test instance and start at zero in each test.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Test;

public class CoroutinesKtTest {
    private int dispatches;
    /**
     * Runs each dispatched command on the calling thread, so one start gives dispatches == 1 and
     * the result is already recorded when the call returns.
     */
    private final CoroutineDispatcher dispatcher = ExecutorsKt.from(command -> {
        dispatches++;
        command.run();
    });
    private final IllegalStateException refused = new IllegalStateException("refused");
    /**
     * Throws the same instance on every dispatch, which lets the tests compare the thrown and the
     * delivered exception with assertSame.
     */
    private final CoroutineDispatcher refusing = ExecutorsKt.from(command -> {
        throw refused;
    });
    /**
     * Returns without suspending, so receiver "VIN" completes with "VIN scanned".
     */
    private final Function2<String, Continuation<? super String>, Object> scan = (vin, continuation) -> vin + " scanned";
    private int cancellations;
    private final Function1<Throwable, Unit> onCancellation = cause -> {
        cancellations++;
        return Unit.INSTANCE;
    };

    /**
     * Keeps the last value passed to resumeWith; its context decides which dispatcher and Job the
     * started coroutine sees.
     */
    private static final class Completion implements Continuation<Object> {
        private final CoroutineContext context;
        private Object result;

        Completion(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    /**
     * Builds an uncontinued coroutine that completes done with "started" and is not intercepted,
     * so any counted dispatch comes from the CoroutinesKt call.
     */
    private static Continuation<Unit> created(Completion done) {
        return IntrinsicsKt.createCoroutineUnintercepted(
                (Function1<Continuation<? super String>, Object>) continuation -> "started", done);
    }

    @Test
    public void startCoroutineResumesThroughDispatcher() {
        Completion done = new Completion(dispatcher);
        CoroutinesKt.startCoroutine(created(done), new Completion(dispatcher));
        assertEquals("started", done.result);
        assertEquals(1, dispatches);
    }

    @Test
    public void startCoroutineCancellableRunsFunctionOnReceiver() {
        Completion done = new Completion(dispatcher);
        CoroutinesKt.startCoroutineCancellable(scan, "1HGCM82633A004352", done, null);
        assertEquals("1HGCM82633A004352 scanned", done.result);
        assertEquals(1, dispatches);
    }

    @Test
    public void onCancellationIsPassedOnUnlessMaskBit4() {
        Job cancelled = JobKt.Job((Job) null);
        cancelled.cancel(null);
        Completion done = new Completion(dispatcher.plus(cancelled));
        // With the Job already cancelled, the handler runs once and done receives a Result.Failure
        // instead of the scanned value.
        CoroutinesKt.startCoroutineCancellable(scan, "VIN", done, onCancellation);
        assertEquals(1, cancellations);
        assertTrue(done.result instanceof Result.Failure);
        // Through the default-argument form with mask 4, the handler is expected not to run, so
        // the count stays at 1.
        CoroutinesKt.startCoroutineCancellable$default(scan, "VIN", done, onCancellation, 4, null);
        assertEquals(1, cancellations);
    }

    @Test
    public void dispatchFailureReachesNamedCompletionAndIsThrown() {
        Completion done = new Completion(refusing);
        Completion client = new Completion(refusing);
        assertSame(refused, assertThrows(IllegalStateException.class,
                () -> CoroutinesKt.startCoroutine(created(done), client)));
        // The second argument, not the coroutine's own completion, receives the failure, so done
        // stays null.
        assertSame(refused, ((Result.Failure) client.result).exception);
        assertNull(done.result);

        assertSame(refused, assertThrows(IllegalStateException.class,
                () -> CoroutinesKt.startCoroutineCancellable(scan, "VIN", done, null)));
        assertSame(refused, ((Result.Failure) done.result).exception);
    }
}
