// Stand-in for Google Play services' GoogleApi (the base of every client): not served by the
// registries here; runs each call at once for one player on this machine.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.bh;
import com.google.android.gms.tasks.e;

public class c {

    /** The context the client was made with. */
    public final Context b_3;

    /** The client's connection. */
    public final GoogleApiClient h_3;

    /** The signed-in account the client was made for (null for the sign-in client). */
    public final GoogleSignInAccount account;

    public c(Context context, GoogleSignInAccount account) {
        this.b_3 = context;
        this.account = account;
        this.h_3 = new GoogleApiClient(account);
    }

    /** doRead / doWrite: runs the call and hands its result back as a task. */
    public <T> e<T> a(TaskApiCall<T> call) {
        return e.done(call.run(this));
    }

    /** registerListener: holds the listener under a key made from its type name. */
    public <L> bh<L> a(L listener, String listenerType) {
        return new bh<L>(listener, listenerType);
    }

    /** doRegisterEventListener: runs the register call; the unregister call is its pair. */
    public e<Void> a(TaskApiCall<Void> register, TaskApiCall<Void> unregister) {
        return a(register);
    }
}
