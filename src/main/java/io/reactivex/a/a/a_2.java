/*
 * Applies optional hook functions to schedulers. One hook can replace how the initial scheduler is
 * produced from a Callable; the other can swap a scheduler each time it is requested. With no hook
 * set, the Callable's result or the given scheduler is returned unchanged, and a null result on
 * either creation path throws NullPointerException.
 */
package io.reactivex.a.a;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public final class a_2 {
    private static volatile Function<Callable<Scheduler>, Scheduler> a;
    private static volatile Function<Scheduler, Scheduler> b;

    public static Scheduler a(Callable<Scheduler> callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Callable<Scheduler>, Scheduler> handler = a;
        // The hook is copied into a local, so a concurrent change to the volatile field cannot
        // swap it between the null check and the call.
        return handler == null ? b(callable) : a(handler, callable);
    }

    static Scheduler b(Callable<Scheduler> callable) {
        try {
            Scheduler schedulerCallable = callable.call();
            if (schedulerCallable != null) {
                return schedulerCallable;
            }
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable th) {
            // Exceptions.propagate rethrows unchecked throwables as they are and wraps checked
            // ones, so the NullPointerException above escapes unchanged.
            throw Exceptions.propagate(th);
        }
    }

    static Scheduler a(Function<Callable<Scheduler>, Scheduler> handler, Callable<Scheduler> callable) {
        Scheduler apply = (Scheduler) a((Function) handler, (Object) callable);
        if (apply != null) {
            return apply;
        }
        throw new NullPointerException("Scheduler Callable returned null");
    }

    public static Scheduler a(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function handler = b;
        return handler == null ? scheduler : (Scheduler) a(handler, scheduler);
    }

    static <T, R> R a(Function<T, R> handler, T t) {
        try {
            return handler.apply(t);
        } catch (Throwable th) {
            throw Exceptions.propagate(th);
        }
    }
}
