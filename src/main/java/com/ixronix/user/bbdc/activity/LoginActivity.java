/*
 * Signs a trainee in from a username and password form. Blank fields raise a dialog; otherwise a
 * login request runs and its credentials are kept in SplashActivity.sessionData. A profile request
 * follows, and its record goes into MainActivity.currentUser before MainActivity opens. The two
 * requests are chained through the two onSuccess overloads, which the reply type tells apart, and
 * one spinner stays up across both. Every request carries the same tag, which onStop uses to
 * cancel what is still pending.
 */
package com.ixronix.user.bbdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bbdc.android.user.R;
import com.crashlytics.android.Crashlytics;
import com.ixronix.user.bbdc.api.TraineeApi;
import com.ixronix.user.bbdc.model.BaseRecord;
import com.ixronix.user.bbdc.model.Credentials;
import com.ixronix.user.bbdc.utils.AppUtils;
import com.ixronix.user.bbdc.utils.DialogUtils;

public class LoginActivity extends AppCompatActivity implements TraineeApi.LoginListener, TraineeApi.ProfileListener {
    /**
     * Sent with each request and passed to cancelAll in onStop, so both must use this one string.
     */
    private final String tag = "LoginActivity";
    public EditText usernameInput, passwordInput;
    private ProgressBar progressBar;

    /**
     * The checks run on trimmed text, but the untrimmed strings are sent. Example: username "  "
     * with password "x" fails the first test because the password is not blank, then matches the
     * second and gives login_error_code2.
     */
    private void attemptLogin(){
        String error = null;
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        if(username.trim().length() <= 0 && password.trim().length() <= 0){
            error = getResources().getString(R.string.login_error_code1);
        }else if(username.trim().length() <= 0){
            error = getResources().getString(R.string.login_error_code2);
        }else if(password.trim().length() <= 0){
            error = getResources().getString(R.string.login_error_code3);
        }

        if(error == null){
            showProgress();
            TraineeApi.getInstance(LoginActivity.this);
            TraineeApi.sendLoginRequest(
                    AppUtils.getAndroidId(this),
                    username,
                    password,
                    this,
                    tag
            );
        }else{
            DialogUtils.showDialog(
                    LoginActivity.this,
                    getResources().getString(R.string.login_error_title),
                    error,
                    DialogUtils.alertTypeDefault
            );
        }
    }

    private void openMainActivity(){
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // NO_HISTORY keeps MainActivity out of the history stack once the user leaves it; this
        // activity is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void onSuccess(Credentials credentials) {
        hideProgress();
        // Stored in the static field that MainActivity reads the password from for all of its
        // later requests.
        SplashActivity.sessionData = credentials;
        // hideProgress then showProgress leaves the spinner visible while the profile request
        // runs.
        showProgress();
        Crashlytics.setUserIdentifier(credentials.username);
        TraineeApi.getInstance(this);
        TraineeApi.sendProfileRequest(
                AppUtils.getAndroidId(this),
                credentials.username,
                credentials.password,
                this,
                tag
        );
    }

    @Override
    public void onSuccess(BaseRecord user) {
        hideProgress();
        MainActivity.currentUser = user;
        openMainActivity();
    }

    @Override
    public void onLoginError(String error) {
        hideProgress();
        DialogUtils.showDialog(
                LoginActivity.this,
                getResources().getString(R.string.alert_title),
                error,
                DialogUtils.alertTypeDefault
        );
    }

    @Override
    public void onError(String error) {
        hideProgress();
        DialogUtils.showDialog(
                LoginActivity.this,
                getResources().getString(R.string.alert_title),
                error,
                DialogUtils.alertTypeDefault
        );
    }

    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Change screen to fullscreen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Hide the action bar
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);

        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        // AllCaps upper-cases the username as it is entered, so the request sends it in capitals.
        usernameInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        progressBar = (ProgressBar) findViewById(R.id.progressSpinner);

        Button button = (Button) findViewById(R.id.login_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels by the tag used in every send here, then clears the spinner in case a request
        // was in flight.
        TraineeApi.getInstance(LoginActivity.this).cancelAll(tag);
        hideProgress();
    }
}
