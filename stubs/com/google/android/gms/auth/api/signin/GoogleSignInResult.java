// Stand-in for Play services' GoogleSignInResult: c() = isSuccess, a() = the signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    /** A null account means the sign-in failed. */
    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }
}
