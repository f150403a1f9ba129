// Stand-in for Google's task API (Continuation, as continueWithTask takes it): not served by the
// registries here.
package com.google.android.gms.tasks;

public interface Continuation<T, R> {

    e<R> then(e<T> task);
}
