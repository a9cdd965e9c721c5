// Stand-in for Play services' Auth (Google sign-in); result Intent extras: "id", "idToken".
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The sign-in intent has the action "com.google.android.gms.auth.SIGN_IN". The host answers it
 * with a result Intent whose string extras describe the account: "id" (required; a null intent
 * or no "id" means the sign-in failed) and "idToken" (optional, the account's ID token).
 */
public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        private static final String ACTION = "com.google.android.gms.auth.SIGN_IN";
        private static final String EXTRA_ID = "id";
        private static final String EXTRA_ID_TOKEN = "idToken";

        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            return new GoogleSignInResult(id == null ? null
                    : new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN)));
        }
    }
}
