/*
 * Signs the user in with a Google account and then with Firebase, so that a Firebase user id is
 * available for backups. Construction registers resultHandler on the activity, startSignIn
 * launches the Google sign-in screen, and the activity result then flows through resultHandler and
 * firebaseAuthWithGoogle to the AccountListener. firebaseUser is shared state: isSignedIn or a
 * successful sign-in fills it, and getUserId reads it.
 */
package ace.jun.firebase;

import ace.jun.prefs.AppController;
import ace.jun.simplepie.MainActivity;
import ace.jun.tool.AppLog;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class BackupAccount {


    private final String logTag = "FirebaseSignHelper";

    private MainActivity activity;
    private Context context;

    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    private AccountListener authListener;



    /**
     * The activity comes from the AppController singleton and must already exist, because init
     * registers the result handler on it straight away.
     */
    public BackupAccount(Context context) {
        this.context = context;
        this.activity = AppController.getInstance(context).getActivity();
        init();
    }

    public void init(){
        firebaseAuth = FirebaseAuth.getInstance();
        activity.setResultHandler(resultHandler);
    }

    public void setAuthListener(AccountListener authListener) {
        this.authListener = authListener;
    }

    /**
     * Also refreshes the cached firebaseUser, so when this returns true getUserId can be called
     * without a new sign-in.
     */
    public boolean isSignedIn(){
        firebaseUser = firebaseAuth.getCurrentUser();
        return firebaseUser != null;
    }

    public void startSignIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(AppController.getInstance(context).getApiClientHelper().getApiClient());
        // 9001 is the request code of the Google sign-in result
        activity.startActivityForResult(signInIntent, 9001);
    }

    /*SignIn Callback*/
    ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the sign-in request code is handled, and resultCode is ignored; success or
            // failure is read from the sign-in result carried in the intent.
            if (requestCode == 9001) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()){
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = result.getSignInAccount();
                    firebaseAuthWithGoogle(account);
                }
                else{
                    // On a Google failure the chain ends here: the progress indicator is hidden
                    // and the AccountListener is never called.
                    AppController.getInstance(context).hideProgress();
                    Toast.makeText(activity, "Backup Google Sign In failed.",
                            Toast.LENGTH_SHORT).show();
                    AppLog.error(logTag, "Google Sign In failed.");
                }
            }
        }
    };

    public interface ResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent resultData);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AppLog.debug(logTag, "firebaseAuthWithGoogle:" + acct.getId());
        // The Google id token is exchanged for a Firebase credential; no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        Task authResult = firebaseAuth.signInWithCredential(credential);
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops before Firebase answers.
        authResult.addOnCompleteListener(activity, new OnCompleteListener() {

            @Override
            public void onComplete(Task task) {
                AppLog.debug(logTag, "signInWithCredential:onComplete:" + task.isSuccessful());
                if (!task.isSuccessful()){
                    AppLog.logException(logTag, "signInWithCredential", task.getException());
                    Toast.makeText(activity, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                    // authListener is called without a null check, so setAuthListener must be
                    // called before a sign-in can complete.
                    authListener.onAuthResult(false);
                }
                else{
                    firebaseUser = firebaseAuth.getCurrentUser();
                    authListener.onAuthResult(true);
                }
            }
        });
    }

    /**
     * Precondition: isSignedIn returned true or a successful auth result was delivered; otherwise
     * firebaseUser is null and this throws.
     */
    public String getUserId(){
        String id = firebaseUser.getUid();
        AppLog.debug(logTag, "userID : " + firebaseUser.getUid());
        return id;
    }

    public interface AccountListener{
        void onAuthResult(boolean success);
    }

}
