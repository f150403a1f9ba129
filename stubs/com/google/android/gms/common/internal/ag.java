// Stand-in for Google Play services' PendingResultUtil: not served by the registries here. Turns
// a sign-in result or a status into a task that succeeds or fails by it.
package com.google.android.gms.common.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.d;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.e;

import java.util.function.Function;

public final class ag {

    private ag() {
    }

    /** toTask(result, converter) */
    public static e<GoogleSignInAccount> a(d result, Function<d, GoogleSignInAccount> converter) {
        if (result.a.b()) {
            return e.done(converter.apply(result));
        }
        return e.failed();
    }

    /** toVoidTask(result) */
    public static e<Void> a(Status status) {
        if (status.b()) {
            return e.done(null);
        }
        return e.failed();
    }
}
