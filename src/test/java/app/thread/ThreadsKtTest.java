/*
 * Checks ThreadsKt.newThread, whose arguments are start, daemon, context class loader, name,
 * priority and block. A started thread runs the block with the given settings. Priority 0 keeps
 * the inherited priority, and start false leaves the thread unstarted. The default-argument form
 * replaces the masked arguments with their defaults.
 */
package app.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Test;

public class ThreadsKtTest {
    /**
     * Records which thread ran the block; it is read after join.
     */
    private final AtomicReference<Thread> ranOn = new AtomicReference<>();
    private final Function0<Unit> block = () -> {
        ranOn.set(Thread.currentThread());
        return Unit.INSTANCE;
    };
    private final ClassLoader loader = new URLClassLoader(new URL[0]);
    /**
     * Priority of the thread that builds the test instance, which is the value a new thread
     * inherits when none is set.
     */
    private final int inherited = Thread.currentThread().getPriority();

    @Test
    public void startedThreadRunsBlockWithGivenSettings() throws InterruptedException {
        Thread thread = ThreadsKt.newThread(true, true, loader, "scanner", 3, block);
        thread.join();
        assertSame(thread, ranOn.get());
        assertEquals("scanner", thread.getName());
        assertTrue(thread.isDaemon());
        assertEquals(3, thread.getPriority());
        assertSame(loader, thread.getContextClassLoader());
    }

    @Test
    public void zeroPriorityKeepsInheritedOneUnstarted() {
        Thread thread = ThreadsKt.newThread(false, false, null, null, 0, block);
        assertEquals(inherited, thread.getPriority());
        assertEquals(Thread.State.NEW, thread.getState());
    }

    @Test
    public void maskPutsDefaultsIn() throws InterruptedException {
        // Mask 31 is 1+2+4+8+16, one bit for each of the first five arguments, so start, daemon,
        // loader, name and priority all take defaults. The thread still runs, which shows that
        // start defaults to true.
        Thread thread = ThreadsKt.newThread(false, true, loader, "scanner", 3, block, 31, null);
        thread.join();
        assertSame(thread, ranOn.get());
        assertFalse(thread.getName().equals("scanner"));
        assertFalse(thread.isDaemon());
        assertEquals(inherited, thread.getPriority());
        assertSame(Thread.currentThread().getContextClassLoader(), thread.getContextClassLoader());
    }
}
