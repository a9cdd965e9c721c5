// Stand-in for Play services' GoogleSignInAccount: a() = account id, b() = ID token (may be null).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String a() {
        return id;
    }

    public String b() {
        return idToken;
    }
}
