// Stand-in for Firebase Auth's FirebaseUser: a signed-in user, a() = uid.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String a() {
        return uid;
    }
}
