// Stand-in for Google's task API (OnCompleteListener): not served by the registries here.
package com.google.android.gms.tasks;

public interface b<T> {

    /** onComplete */
    void a(e<T> task);
}
