// Stand-in for Google's task API (Task): not served by the registries here. A task finishes with a
// result or fails; its listeners are called on the main looper, as the real tasks call them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e<T> {

    private boolean complete;
    private boolean successful;
    private T result;
    private final List<Runnable> waiting = new ArrayList<Runnable>();

    /** A task that has finished with the given result. */
    public static <T> e<T> done(T result) {
        e<T> task = new e<T>();
        task.finish(true, result);
        return task;
    }

    /** A task that has failed. */
    public static <T> e<T> failed() {
        e<T> task = new e<T>();
        task.finish(false, null);
        return task;
    }

    /** isSuccessful */
    public synchronized boolean b() {
        return successful;
    }

    /** getResult */
    public synchronized T c() {
        return result;
    }

    /** addOnCompleteListener(activity, listener) */
    public e<T> a(Activity activity, b<T> listener) {
        return a(listener);
    }

    /** addOnCompleteListener */
    public e<T> a(final b<T> listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                listener.a(e.this);
            }
        });
        return this;
    }

    /** addOnSuccessListener */
    public e<T> a(final d<T> listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                if (b()) {
                    listener.a(c());
                }
            }
        });
        return this;
    }

    /** continueWithTask: the returned task finishes as the continuation's task does. */
    public <R> e<R> a(final Continuation<T, R> continuation) {
        final e<R> next = new e<R>();
        whenDone(new Runnable() {
            @Override
            public void run() {
                continuation.then(e.this).a(new b<R>() {
                    @Override
                    public void a(e<R> task) {
                        next.finish(task.b(), task.c());
                    }
                });
            }
        });
        return next;
    }

    private synchronized void finish(boolean ok, T value) {
        complete = true;
        successful = ok;
        result = value;
        for (Runnable r : waiting) {
            post(r);
        }
        waiting.clear();
    }

    private synchronized void whenDone(Runnable r) {
        if (complete) {
            post(r);
        } else {
            waiting.add(r);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
