/*
 * Builds a thread that runs the given block, applies only the settings that were supplied, and
 * starts it if asked. A second overload fills omitted arguments from a bit mask.
 */
package app.thread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ThreadsKt {

    public static final Thread newThread(boolean start, boolean isDaemon, ClassLoader contextClassLoader,
             String name, int priority, final Function0<Unit> block) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                block.invoke();
            }
        };

        if (isDaemon) {
            thread.setDaemon(true);
        }
        if (priority > 0) {
            thread.setPriority(priority);
        }
        if (name != null) {
            thread.setName(name);
        }
        if (contextClassLoader != null) {
            thread.setContextClassLoader(contextClassLoader);
        }
        // All settings come before start, because setDaemon fails on a thread that has already
        // started.
        if (start) {
            thread.start();
        }
        return thread;
    }

    public static Thread newThread(boolean start, boolean isDaemon, ClassLoader contextClassLoader,
             String name, int priority, Function0<Unit> block, int mask, Object handler) {
        // Each mask bit marks one omitted argument; mask 24 (8 and 16) drops name and priority, so
        // the thread keeps its default name and priority.
        if ((mask & 1) != 0) start = true;
        if ((mask & 2) != 0) isDaemon = false;
        if ((mask & 4) != 0) contextClassLoader = null;
        if ((mask & 8) != 0) name = null;
        if ((mask & 16) != 0) priority = -1;

        return newThread(start, isDaemon, contextClassLoader, name, priority, block);
    }
}
