/*
 * Keeps one GoogleApiClient for the given MainActivity. connect builds it lazily with sign-in
 * options that ask for an ID token and the email, getApiClient hands it out, and disconnect or
 * signOutAndDisconnect let it go. Because the client is auto-managed by the activity, its
 * connection follows the activity's start and stop. Connection failures reach the listener field,
 * which logs the result and shows a short toast.
 */
package ace.jun.firebase;

import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;

import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Builds the GoogleApiClient configured for Google sign-in with the app's web client ID.
 * BackupAccount uses this client to start sign-in.
 */
public class GoogleApiClientHelper {
    private final String logTag = "GoogleApiClientHelper";

    private MainActivity activity;
    private GoogleApiClient apiClient;

    public GoogleApiClientHelper(MainActivity activity){
        this.activity = activity;
    }

    public void connect(){
        // The client is built only once; later calls reuse it.
        if (apiClient == null){
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            // enableAutoManage makes the activity connect the client on start and disconnect it on
            // stop, and sends failures to connectionFailedListener.
            apiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, connectionFailedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    public GoogleApiClient getApiClient() {
        // Returns null until connect has been called.
        return apiClient;
    }

    public void disconnect(){
        if (apiClient != null)
            apiClient.disconnect();
    }

    public void signOutAndDisconnect(){
        if (apiClient != null){
            // Auto-management is stopped before disconnecting so that the activity does not
            // connect the client again on its next start.
            if (apiClient.isConnected()){
                apiClient.stopAutoManage(activity);
                apiClient.disconnect();
            }
        }
    }

    GoogleApiClient.OnConnectionFailedListener connectionFailedListener =  new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            AppLog.debug(logTag, "onConnectionFailed:" + connectionResult);
            Toast.makeText(activity, "Google Play Services error.", Toast.LENGTH_SHORT).show();
        }
    };
}
