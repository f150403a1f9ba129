// Stand-in for Google sign-in's internal helper (sign-in intents, silent sign-in, sign-out): not
// served by the registries here; answers as the service would for one player on this machine.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.d;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class e {

    private e() {
    }

    /** The sign-in intent. */
    public static Intent a(Context context, GoogleSignInOptions options) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** The sign-in intent (fallback implementation). */
    public static Intent b(Context context, GoogleSignInOptions options) {
        return a(context, options);
    }

    /** The sign-in intent (no implementation). */
    public static Intent c(Context context, GoogleSignInOptions options) {
        return a(context, options);
    }

    /** Silent sign-in: succeeds with the stored account, fails (4, sign-in required) without. */
    public static d a(GoogleApiClient client, Context context, GoogleSignInOptions options,
            boolean fallback) {
        GoogleSignInAccount account = o.a(context).b();
        if (account == null) {
            return new d(new Status(4), null);
        }
        return new d(new Status(0), account);
    }

    /** Sign-out: forgets the stored account. */
    public static Status a(GoogleApiClient client, Context context, boolean fallback) {
        o.a(context).clear();
        return new Status(0);
    }
}
