/*
 * Password screen for one employee chosen earlier, who arrives as a Parcelable in the intent
 * extras along with a company id. Login starts from the keyboard's Done action or the menu item.
 * attemptLogin Base64-encodes the employee number, password and company id and calls
 * networkManager.login with this activity as the callback. On success, onSuccess saves the session
 * and opens HomeScreenActivity. A rejected login and onFailure both restore the form so the user
 * can retry. Back and Up set MainLoginScreen.selectCompanyText. After a logout they start
 * MainLoginScreen with the company id instead of popping back.
 */
package com.telreria.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telreria.android.models.Login;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.network.NetworkManager;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

public class EmployeeLogin extends AppCompatActivity implements NetworkManager.OnCallbackListener {

    private CircularImageView profileImage;
    EditTextBackEvent passwordEditText;
    /**
     * Assigned only in onCreateOptionsMenu, so the text watcher checks it for null before touching
     * it.
     */
    MenuItem loginMenuItem;
    ProgressBar progressBar;
    private Bundle extras;
    private Employee employee;
    private String companyId;
    private TextView profileNameView;
    private NetworkManager networkManager;
    private LoginPreferences session;
    /**
     * The encoded values from the last attemptLogin are kept here so that onSuccess stores exactly
     * what was sent.
     */
    private String encodedUserId;
    private String password;
    private String encodedCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_login);
        AppConstants.setupActionBar(getSupportActionBar(), "", true, false, false);

        networkManager = ((CipApplication) getApplication()).getNetworkManager();
        session = new LoginPreferences(getApplicationContext());

        // The launching intent must carry extras holding the selected Employee and the company id.
        // extras is kept for the fromLogoutKey checks during navigation.
        extras = getIntent().getExtras();
        employee = (Employee) extras.getParcelable(AppConstants.selectedEmployeeKey);
        companyId = extras.getString(AppConstants.companyNameKey);

        initViews();
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        // Masks the password and turns off keyboard suggestions, keeping the input type flags
        // already set on the field.
        passwordEditText.setInputType(passwordEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        // A tap brings back the cursor that EditTextBackEvent hides when Back closes the keyboard.
        passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordEditText.requestFocus()) {
                    passwordEditText.setCursorVisible(true);
                }
            }
        });

        // The avatar URL is apiBaseUrl followed by getAvatarPath and the employee's imageUrl. The
        // unknown drawable shows while the image loads.
        Picasso.with(this).load(AppConstants.apiBaseUrl + AppConstants.getAvatarPath + employee.imageUrl).placeholder(R.drawable.unknown).into(profileImage);

        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with a non-empty password starts a login. Returning false
                // leaves the event unconsumed, so the framework's default handling still runs.
                if (!passwordEditText.getText().toString().equals("")) {
                    progressBar.setVisibility(View.VISIBLE);
                    attemptLogin();
                }
                return false;
            }
        });

        profileNameView.setText(employee.name);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The item is enabled exactly when the field holds text. The null check covers
                // text changes that happen before the menu is inflated.
                if (loginMenuItem != null) {
                    if (!passwordEditText.getText().toString().equals("")) {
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_employee_login, menu);
        // Applies the same enabled rule once the item exists, because text may already be in the
        // field by then.
        loginMenuItem = menu.findItem(R.id.action_employee_login);
        if (!passwordEditText.getText().toString().equals("")) {
            loginMenuItem.setEnabled(true);
        } else {
            loginMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_employee_login) {
            // Hides the keyboard of whatever view has focus before the progress bar appears.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            progressBar.setVisibility(View.VISIBLE);
            attemptLogin();

            return true;
        } else if (id == android.R.id.home) {
            MainLoginScreen.selectCompanyText = true;
            // After a logout, this screen starts MainLoginScreen with the company id and finishes.
            // Otherwise it uses ordinary back navigation.
            if (extras.getBoolean(AppConstants.fromLogoutKey)) {
                Intent intent = new Intent(this, MainLoginScreen.class);
                intent.putExtra(AppConstants.companyNameKey, companyId);
                startActivity(intent);
                finish();
            } else {
                // Calls the superclass directly, so this class's onBackPressed override does not
                // run here. The flag was already set above.
                super.onBackPressed();
            }
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (extras.getBoolean(AppConstants.fromLogoutKey)) {
            Intent intent = new Intent(this, MainLoginScreen.class);
            intent.putExtra(AppConstants.companyNameKey, companyId);
            MainLoginScreen.selectCompanyText = true;
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            MainLoginScreen.selectCompanyText = true;
        }
    }

    private void initViews() {
        profileImage = (CircularImageView) findViewById(R.id.profile_image);
        profileImage.setBorderRadius(6f);
        profileImage.setBorderWidth(6);
        profileImage.setBorderColor(Color.WHITE);
        passwordEditText = (EditTextBackEvent) findViewById(R.id.login_password_editText);
        profileNameView = (TextView) findViewById(R.id.employee_profile_name);
        progressBar = (ProgressBar) findViewById(R.id.employeeLoginProgressBar);
    }

    /**
     * Disables the login item so it cannot be submitted twice while a request is pending.
     * onFailure or a rejected status re-enables it. Callers show the progress bar before calling
     * this.
     */
    void attemptLogin() {

        encodedUserId = AppConstants.encodeBase64(employee.employeeNumber);
        password = AppConstants.encodeBase64(passwordEditText.getText().toString());
        encodedCompanyId = AppConstants.encodeBase64(companyId);
        loginMenuItem.setEnabled(false);
        networkManager.login(encodedUserId, password, encodedCompanyId, this);

    }

    @Override
    public void onSuccess(ResponseResult result) {
        Login json = (Login) result;
        // Status "1" means success. With a hash id, the session gets the company id, the encoded
        // credentials, the raw employee number and the hash, and its login status is set true.
        // CipSplashActivity checks that status and the hash on the next launch. A status of "1"
        // with no hash id leaves the screen as it is.
        if (json.getStatus().equals("1")) {
            //noinspection StatementWithEmptyBody
            if (json.getHashId() != null) {
                session.setCompanyKey(companyId);
                session.setPasswordBase64(password);
                session.setUserNameBase64(encodedUserId);
                session.setUserEmail(employee.employeeNumber);
                session.setUserHash(json.getHashId());
                session.setLoginStatus(true);
                Intent intent = new Intent(this, HomeScreenActivity.class);
                // CLEAR_TASK together with NEW_TASK removes the login screens, so Back from the
                // home screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else {
            // Any other status shows the server's message and puts the form back for another try.
            Toast.makeText(this, json.getMessage(), Toast.LENGTH_LONG).show();
            loginMenuItem.setEnabled(true);
            progressBar.setVisibility(View.INVISIBLE);
            passwordEditText.requestFocus();
            // The keyboard request is posted 200 ms later so the focus change above has settled
            // before showSoftInput runs.
            passwordEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(passwordEditText, 0);
                }
            }, 200);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // A connection failure keeps the typed password and restores the same retry state as a
        // rejected login.
        Log.e("Login", "That didn't work!");
        Toast.makeText(this, getString(R.string.connectionError), Toast.LENGTH_LONG).show();

        loginMenuItem.setEnabled(true);
        passwordEditText.requestFocus();
        passwordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(passwordEditText, 0);
            }
        }, 200);

        progressBar.setVisibility(View.INVISIBLE);
    }
}
