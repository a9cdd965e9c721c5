// Stand-in for Firebase Auth's FirebaseAuth: a local sign-in from a credential's ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Any credential carrying an ID token is accepted; the user's uid is a stable hash of that token
 * (SHA-256, 28 hex characters).
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.idToken == null || credential.idToken.isEmpty()) {
            return new Done<FirebaseUser>(null,
                    new IllegalArgumentException("The supplied auth credential has no ID token."));
        }
        FirebaseUser user = new FirebaseUser(uidOf(credential.idToken));
        currentUser = user;
        return new Done<FirebaseUser>(user, null);
    }

    private static String uidOf(String idToken) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(idToken.getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                uid.append(String.format("%02x", hash[i] & 0xff));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Done<T> extends Task<T> {
        Done(T result, Exception error) {
            complete(result, error);
        }
    }
}
