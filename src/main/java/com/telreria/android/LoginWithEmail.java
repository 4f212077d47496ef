/*
 * Collects an e-mail (or a numeric login) and a password for the company chosen on the previous
 * screen, and signs the user in. onCreate reads the company name from the launching intent and
 * wires two text watchers and an IME listener; the watchers keep the menu's login action enabled
 * only while both fields hold text, and both that action and the keyboard Done key lead to
 * attemptLogin. attemptLogin Base64-encodes the three inputs, checks the login format and hands
 * off to performLogin, whose network callback either saves the session and opens the home screen
 * or restores the form for another try. Back and Up return to MainLoginScreen, which is told
 * through its static selectCompanyText flag to reselect the company name.
 */
package com.telreria.android;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telreria.android.models.Login;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.network.NetworkManager;

public class LoginWithEmail extends AppCompatActivity {

    /**
     * Hold the Base64 forms of the typed login and password, set by attemptLogin and read again by
     * the success callback in performLogin when the session is saved.
     */
    String email;
    String password;
    EditText emailEditText;
    EditText passwordEditText;
    /**
     * Null until onCreateOptionsMenu runs, so the text watchers check it before toggling it.
     */
    MenuItem loginMenuItem;
    ProgressBar progressBar;
    private Bundle extras;
    LoginPreferences sessionManager;
    private NetworkManager networkManager;
    /**
     * Base64 form of companyName, built in attemptLogin; companyName stays plain and is what goes
     * back to MainLoginScreen and into the session.
     */
    private String company;
    String companyName;
    public static String userHashKey = "userHashKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login2);
        AppConstants.setupActionBar(getSupportActionBar(), getString(R.string.welcome), true, false, true);
        networkManager = ((CipApplication) this.getApplication()).getNetworkManager();
        sessionManager = new LoginPreferences(getApplicationContext());
        // This screen is started with the company name in its extras; fromLogoutKey in the same
        // bundle later decides where Back and Up go.
        extras = getIntent().getExtras();

        companyName = extras.getString(AppConstants.companyNameKey);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
        // Masks the password and adds the no-suggestions and filter variation flags on top of the
        // layout's input type, so the keyboard offers no suggestions for it.
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        passwordEditText.setInputType(passwordEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_FILTER);
        // Runs for any editor action from the password field, whatever the actionId; it checks
        // connectivity first and submits only when both fields hold text. It returns false, so the
        // action is not consumed and the default handling for Done still runs.
        final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                NetworkInfo networkInfo = AppConstants.getNetworkInfo(getApplicationContext());
                if (networkInfo == null) {
                    Toast.makeText(LoginWithEmail.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    if (!(emailEditText.getText().toString()).equals("") && !(passwordEditText.getText().toString()).equals("")) {
                        attemptLogin();
                    }
                }
                return false;
            }
        };
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        passwordEditText.setOnEditorActionListener(editorActionListener);
        // Both watchers apply the same test to both fields, so an edit in either re-evaluates the
        // pair: a filled e-mail with an empty password keeps login disabled, and the first
        // password character enables it.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginMenuItem != null) {
                    if (!(emailEditText.getText().toString()).equals("") && !(passwordEditText.getText().toString()).equals("")) {
                        loginMenuItem.setEnabled(true);
                    } else {
                        loginMenuItem.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginMenuItem != null) {
                    if (!(emailEditText.getText().toString()).equals("") && !(passwordEditText.getText().toString()).equals("")) {
                        loginMenuItem.setEnabled(true);
                    } else {
                        loginMenuItem.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login_with_email, menu);
        loginMenuItem = menu.findItem(R.id.action_login_with_email);
        // Sets the starting state, since the watchers only fire on later edits and cannot touch
        // the item before it exists.
        if (!(emailEditText.getText().toString()).equals("") && !(passwordEditText.getText().toString()).equals("")) {
            loginMenuItem.setEnabled(true);
        } else {
            loginMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The menu path does not recheck the fields because the watchers keep the item enabled
        // only while both hold text; the keyboard is hidden from whichever view has focus before
        // the network check.
        if (id == R.id.action_login_with_email) {
            View view = LoginWithEmail.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            NetworkInfo networkInfo = AppConstants.getNetworkInfo(this.getApplicationContext());
            if (networkInfo == null) {
                Toast.makeText(LoginWithEmail.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                attemptLogin();
            }
            return true;
        } else if (id == android.R.id.home) {
            // When launched with fromLogoutKey set, Up starts a fresh MainLoginScreen carrying the
            // company name and finishes this one; otherwise it behaves like Back. In both cases
            // selectCompanyText is raised so MainLoginScreen selects the name and shows the
            // keyboard.
            if (extras.getBoolean(AppConstants.fromLogoutKey)){
                Intent back = new Intent(LoginWithEmail.this, MainLoginScreen.class);
                back.putExtra(AppConstants.companyNameKey, companyName);
                MainLoginScreen.selectCompanyText = true;
                startActivity(back);
                finish();
            }else {
                super.onBackPressed();
                // Assigned after super.onBackPressed because it is a static flag: finishing this
                // activity does not stop the assignment, and MainLoginScreen reads it in onResume.
                MainLoginScreen.selectCompanyText = true;
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Same routing as the Up button, except that the flag is raised only in the fromLogoutKey
        // branch.
        if (extras.getBoolean(AppConstants.fromLogoutKey)){
            Intent back = new Intent(LoginWithEmail.this, MainLoginScreen.class);
            back.putExtra(AppConstants.companyNameKey, companyName);
            MainLoginScreen.selectCompanyText = true;
            startActivity(back);
            finish();
        }else {
            super.onBackPressed();
        }

    }

    /**
     * Encodes before validating, so the fields hold the current Base64 values even when validation
     * fails and no request is sent.
     */
    final void attemptLogin() {
        email = AppConstants.encodeBase64(emailEditText.getText().toString());
        password = AppConstants.encodeBase64(passwordEditText.getText().toString());
        company = AppConstants.encodeBase64(companyName);
        // Numeric logins skip the e-mail format check
        if (!emailEditText.getText().toString().matches("-?\\d+(\\.\\d+)?")) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                progressBar.setVisibility(View.VISIBLE);
                performLogin(email, password, company);
            } else {
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_LONG).show();
            }
            // Logs the pattern result for non-numeric logins only, after the request or the toast.
            Log.w("emailValidation",""+android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches());
        }else {
            progressBar.setVisibility(View.VISIBLE);
            performLogin(email, password, company);
        }
    }

    /**
     * Disables the login action for the duration of the request; both callback paths below that
     * re-enable it also hide the progress bar.
     */
    private void performLogin(String email, String password, String company) {
        loginMenuItem.setEnabled(false);
        networkManager.login(email, password, company, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult responseObject) {
                final Login userCredentials = (Login) responseObject;
                // Status "1" means the server accepted the login; any other status carries a
                // message that is shown to the user.
                if(userCredentials.getStatus().equals("1")) {
                    if (userCredentials.getHashId() != null) {
                        // The session keeps the plain company name and e-mail alongside the Base64
                        // login and password from the activity fields, which match this call's
                        // parameters, plus the hash returned by the server; the login status is
                        // written last.
                        sessionManager.setCompanyKey(companyName);
                        sessionManager.setPasswordBase64(LoginWithEmail.this.password);
                        sessionManager.setUserNameBase64(LoginWithEmail.this.email);
                        sessionManager.setUserEmail(emailEditText.getText().toString());
                        sessionManager.setUserHash(userCredentials.getHashId());
                        sessionManager.setLoginStatus(true);
                        Intent homeScreen = new Intent(LoginWithEmail.this, HomeScreenActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the task before the home
                        // screen starts, so Back from it cannot return to the login screens.
                        homeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        homeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeScreen);
                        finish();
                    }
                 }else {
                    // Restores the form for a retry: shows the server message, hides the spinner,
                    // moves focus to the password and re-enables the action.
                    Toast.makeText(LoginWithEmail.this, userCredentials.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    passwordEditText.requestFocus();
                    loginMenuItem.setEnabled(true);
                    /*
                       Show the keyboard again so the password can be re-entered
                     */
                    passwordEditText.postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager imgr = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imgr.showSoftInput(passwordEditText, 0);
                        }
                    }, 200);
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                // Failures of the request itself arrive here; the form is restored as for a
                // rejected login, with the generic connection error in place of a server message.
                Log.e("Login", "That didn't work!");
                Toast.makeText(LoginWithEmail.this, getString(R.string.connectionError), Toast.LENGTH_LONG).show();
                loginMenuItem.setEnabled(true);
                passwordEditText.requestFocus();
                /*
                       Show the keyboard again so the password can be re-entered
                     */
                passwordEditText.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imgr = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(passwordEditText, 0);
                    }
                }, 200);
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
    }
}
