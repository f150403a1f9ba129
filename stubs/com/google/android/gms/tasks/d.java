// Stand-in for Google's task API (OnSuccessListener): not served by the registries here.
package com.google.android.gms.tasks;

public interface d<T> {

    /** onSuccess */
    void a(T result);
}
