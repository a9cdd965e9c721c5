// Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for; f = the defaults.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean email;

    private GoogleSignInOptions(String serverClientId, boolean email) {
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            email = options.email;
        }

        /** Requests an ID token for the given server client id. */
        public Builder a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** Requests the email address. */
        public Builder b() {
            email = true;
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(serverClientId, email);
        }
    }
}
