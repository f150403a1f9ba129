// Stand-in for Google sign-in's GoogleSignInApi: not served by the registries here; answers as
// the service would for one player on this machine.
//
// The sign-in intent's result carries the chosen account as two string extras, "account_name"
// and "account_id". A result with an account id is a successful sign-in and stores the account;
// any other result (none, or no account) is a failed one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.o;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    /** getSignInResultFromIntent */
    public d a(Intent data) {
        String id = data == null ? null : data.getStringExtra("account_id");
        if (id == null) {
            // 12501: sign-in cancelled, no account was chosen.
            return new d(new Status(12501), null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("account_name"), id);
        o.a(null).save(account);
        return new d(new Status(0), account);
    }
}
