/*
 * Starts coroutines by intercepting a continuation and resuming it with Unit through cancellable
 * dispatch. The continuation is either an existing one or one built from a block and receiver. If
 * starting throws, the failure is handed to a completion continuation and then rethrown unchecked.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutinesKt {

    public static final void startCoroutine(Continuation<? super Unit> completion, Continuation<?> clientCompletion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(completion);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        }
        catch (Throwable failure) {
            resumeWithException(clientCompletion, failure);
        }
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation created = IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
            Continuation intercepted = IntrinsicsKt.intercepted(created);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable failure) {
            resumeWithException(completion, failure);
        }
    }

    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object handler) {
        // Bit 4 marks onCancellation as omitted, so mask 4 passes no cancellation handler; other
        // bits are ignored.
        if ((mask & 4) != 0) onCancellation = null;
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    private static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            completion.resumeWith(ResultKt.createFailure(exception));
            // Reached only after resumeWith returns; if resumeWith itself throws, that throwable
            // is rethrown below instead of the original exception.
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so checked exceptions pass through; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
