/*
 * Builds one scheduler bound to a Handler on the main looper while this class initializes, passing
 * its Callable through the creation hook. a() then returns that scheduler after the per-call hook
 * in the sibling a_2.
 */
package io.reactivex.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

public final class a_2 {
    private static final Scheduler a = io.reactivex.a.a.a_2.a(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return a();
        }

        public Scheduler a() {
            return a_3.a;
        }
    });

    public static Scheduler a() {
        return io.reactivex.a.a.a_2.a(a);
    }

    private static final class a_3 {
        static final Scheduler a = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
