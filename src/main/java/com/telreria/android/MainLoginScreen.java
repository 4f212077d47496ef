/*
 * First login step: the user types a company subdomain, which is checked and sent to the server to
 * learn how that company signs in. onCreate can prefill the name from the launching intent, a text
 * watcher keeps repeated hyphens out and toggles the Next action, and both Next and the keyboard
 * Done key trim a trailing hyphen or validate against subdomainPattern before calling
 * fetchCompanyUsers. The response opens either an employee picker, a grid on large screens and a
 * list otherwise, with the users passed as three parallel lists, or LoginWithEmail. The static
 * selectCompanyText flag, raised by LoginWithEmail on the way back, makes onCreate and onResume
 * select the whole name and bring up the keyboard.
 */
package com.telreria.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.telreria.android.models.CompanyData;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.network.NetworkManager;

import java.util.ArrayList;

public class MainLoginScreen extends AppCompatActivity {

    MenuItem nextMenuItem;
    EditText companyNameEditText;
    /**
     * Alphanumeric runs joined by single hyphens, with none at either end: "acme-corp" and "a1"
     * match, while "acme--corp", "-acme" and "acme_corp" do not.
     */
    String subdomainPattern = "^([a-z0-9A-Z]+-)*[a-z0-9A-Z]+$";
    ProgressBar progressBar;
    NetworkManager networkManager;
    /**
     * Static so LoginWithEmail can set it before this screen is shown again; while it is true the
     * whole name is selected, so typing replaces it.
     */
    public static boolean selectCompanyText = false;
    LoginPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login_screen);
        AppConstants.setupActionBar(getSupportActionBar(), getString(R.string.app_name), true, false, true);
        sessionManager = new LoginPreferences(getApplicationContext());
        networkManager = ((CipApplication) this.getApplication()).getNetworkManager();
        companyNameEditText = (EditText) findViewById(R.id.company_name_editText);
        progressBar = (ProgressBar) findViewById(R.id.loginWithCompanyProgressBar);
        // Extras are present when another screen passes a company name in; the hint is cleared
        // since the field is no longer empty, and the cursor goes to the end of the name.
        if(getIntent().getExtras()!=null){
            companyNameEditText.setHint("");
            companyNameEditText.setText(getIntent().getExtras().getString(AppConstants.companyNameKey));
            companyNameEditText.setSelection(getIntent().getExtras().getString(AppConstants.companyNameKey).length());
            if (selectCompanyText) {
                companyNameEditText.setSelectAllOnFocus(true);
                companyNameEditText.selectAll();
                // The keyboard request is posted 200 ms later rather than made at once, the same
                // pattern used in onResume and in the failure paths of fetchCompanyUsers.
                companyNameEditText.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imgr = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(companyNameEditText, 0);
                    }
                }, 200);

            }
        }
        companyNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint is shown only while the field is empty.
                if (!TextUtils.isEmpty(companyNameEditText.getText().toString())) {
                    companyNameEditText.setHint("");
                } else {
                    companyNameEditText.setHint(R.string.company_name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (companyNameEditText.getText().toString().length() > 2) {
                    Log.d("companyNameText", companyNameEditText.getText().toString().length() + ","
                            + (s.toString().substring(s.toString().length() - 1).equals("-")) + ","
                            + (companyNameEditText.getText().toString().charAt(companyNameEditText.getText().toString().length() - 2) == '-'));
                }
                // A lone hyphen is removed at once, so a name cannot begin with a hyphen typed
                // into the empty field.
                if (s.toString().equals("-")) {
                    s.clear();
                } else if (companyNameEditText.getText().toString().length() > 2) {
                    String lastChar = s.toString().substring(s.toString().length() - 1);
                    char secondLast = companyNameEditText.getText().toString().charAt(companyNameEditText.getText().toString().length() - 2);
                    if (lastChar.equals("-") && secondLast == '-') {
                        String str = companyNameEditText.getText().toString().trim();
                        if (str.length() != 0) {
                            str = str.substring(0, str.length() - 1);
                            companyNameEditText.setText(str);
                            if (str.trim().length() > 0) {
                                companyNameEditText.setSelection(companyNameEditText.getText().toString().length());
                            }
                        }
                    }
                }
                // Next is enabled for any non-empty text here; format errors are left to the
                // submit paths.
                if (nextMenuItem != null) {
                    if (!companyNameEditText.getText().toString().equals("")) {
                        nextMenuItem.setEnabled(true);
                    } else {
                        nextMenuItem.setEnabled(false);
                    }
                }
            }
        });
        // Works like the Next action, but ignores empty text, returns false so the action is not
        // consumed, and submits only while Next is enabled, which blocks a second request while
        // fetchCompanyUsers is waiting.
        final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                NetworkInfo networkInfo = AppConstants.getNetworkInfo(getApplicationContext());
                if (networkInfo == null) {
                    Toast.makeText(MainLoginScreen.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    if (!(companyNameEditText.getText().toString()).equals("")) {
                        // A trailing hyphen is trimmed instead of submitting: "acme-" becomes
                        // "acme" with the cursor at the end, and the user must submit again.
                        if (companyNameEditText.getText().toString().substring(companyNameEditText.getText().toString().length() - 1).equals("-")) {
                            String str = companyNameEditText.getText().toString().substring(0, companyNameEditText.getText().toString().length() - 1);
                            companyNameEditText.setText(str);
                            companyNameEditText.setSelection(str.length());
                        } else {
                            if (!(companyNameEditText.getText().toString().matches(subdomainPattern))) {
                                Toast.makeText(MainLoginScreen.this, "Invalid subdomain", Toast.LENGTH_LONG).show();
                            }else {
                                if(nextMenuItem.isEnabled()){
                                    fetchCompanyUsers(companyNameEditText.getText().toString());
                                }
                            }
                        }
                    }

                }
                return false;

            }
        };
        companyNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        companyNameEditText.setOnEditorActionListener(editorActionListener);
        companyNameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyNameEditText.setCursorVisible(true);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_login_screen, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        // Sets the starting state, which covers a name prefilled in onCreate before the menu
        // existed.
        if (!(companyNameEditText.getText().toString()).equals("")) {
            nextMenuItem.setEnabled(true);
        } else {
            nextMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_next) {
            NetworkInfo networkInfo = AppConstants.getNetworkInfo(this.getApplicationContext());
            if (networkInfo == null) {
                Toast.makeText(MainLoginScreen.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                // Same trailing-hyphen trim as the Done key; no empty check is made here because
                // the watcher disables Next whenever the field is empty.
                if (companyNameEditText.getText().toString().substring(companyNameEditText.getText().toString().length() - 1).equals("-")) {
                    String str = companyNameEditText.getText().toString().substring(0, companyNameEditText.getText().toString().length() - 1);
                    companyNameEditText.setText(str);
                    companyNameEditText.setSelection(str.length());
                } else {
                    if (!(companyNameEditText.getText().toString().matches(subdomainPattern))) {
                        Toast.makeText(MainLoginScreen.this, "Invalid subdomain", Toast.LENGTH_LONG).show();
                    } else {
                        fetchCompanyUsers(companyNameEditText.getText().toString());
                    }
                }
            }
            return true;
        } else if (id == android.R.id.home) {
            // Up is routed through onBackPressed so both exits behave the same.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null on the first resume, before the menu is created. Otherwise Next is enabled only for
        // non-empty text with no request in progress, which re-enables it on return from a screen
        // started by fetchCompanyUsers, since the success paths leave it disabled.
        if (nextMenuItem != null) {
            nextMenuItem.setEnabled(!companyNameEditText.getText().toString().equals("")
                    && progressBar.getVisibility() != View.VISIBLE);
        }
        // Runs on every resume while the flag is true, including the return from LoginWithEmail.
        if (selectCompanyText) {
            companyNameEditText.setSelectAllOnFocus(true);
            companyNameEditText.selectAll();
            companyNameEditText.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imgr = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(companyNameEditText, 0);
                }
            }, 200);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Disables Next and shows the spinner until the callback answers; on success Next stays
     * disabled and onResume re-enables it when the user comes back.
     */
    final void fetchCompanyUsers(String companyName) {
        nextMenuItem.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        networkManager.getCompanyUsers(companyName, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult responseObject) {
                final CompanyData data = (CompanyData) responseObject;
                // Status "1" means the company was found; its listView value is stored as the
                // company type and chooses the next screen: "1" opens the employee picker, and any
                // other value opens LoginWithEmail.
                if(data.getStatus().equals("1")) {
                    sessionManager.setCompanyType(data.getListView());
                    if (data.getListView().equals("1")) {
                        sessionManager.saveUsers(data.getUsers());
                        sessionManager.setCompanyKey(companyNameEditText.getText().toString());
                        ArrayList<String> employeesNameList = new ArrayList<String>();
                        ArrayList<String> employeesImagePathList = new ArrayList<String>();
                        ArrayList<String> employeesEmailList = new ArrayList<String>();
                        // Fills the three empty lists in place; the arguments come in the order
                        // names, e-mails, image paths, which is not the order the lists are put
                        // into the intent below.
                        AppConstants.fillUserLists(data.getUsers(), employeesNameList, employeesEmailList, employeesImagePathList);
                        // A large screen (a tablet) gets the employee grid in place of the list.
                        boolean largeScreen = (getResources().getConfiguration().screenLayout
                                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                        // The mask keeps only the size bits, so both SIZE_LARGE and SIZE_XLARGE
                        // screens get the grid.
                        Intent employeeList = new Intent(MainLoginScreen.this, largeScreen ? EmployeesGridViewForTablet.class : EmployeesList.class);
                        employeeList.putStringArrayListExtra(AppConstants.employeesNameListKey, employeesNameList);
                        employeeList.putStringArrayListExtra(AppConstants.employeesImagePathListKey, employeesImagePathList);
                        employeeList.putStringArrayListExtra(AppConstants.employeesEmailListKey, employeesEmailList);
                        employeeList.putExtra(AppConstants.companyNameKey, companyNameEditText.getText().toString());
                        progressBar.setVisibility(View.INVISIBLE);
                        startActivity(employeeList);
                    } else {
                        Intent emailLogin = new Intent(MainLoginScreen.this, LoginWithEmail.class);
                        emailLogin.putExtra(AppConstants.companyNameKey, companyNameEditText.getText().toString());
                        progressBar.setVisibility(View.INVISIBLE);
                        startActivity(emailLogin);
                    }
                }else {
                    // A rejected name shows the server message joined to an empty string, so even
                    // a null message yields the text "null"; Next is re-enabled and focus returns
                    // to the field.
                    Toast.makeText(getApplicationContext(), ""+data.getMessage(), Toast.LENGTH_LONG).show();
                    nextMenuItem.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);
                    companyNameEditText.requestFocus();
                    companyNameEditText.postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager imgr = (InputMethodManager)
                                    getSystemService(INPUT_METHOD_SERVICE);
                            imgr.showSoftInput(companyNameEditText, 0);
                        }
                    }, 200);
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                // Request failures restore the form the same way as a rejected name, with the
                // generic connection error in place of a server message.
                Toast.makeText(getApplicationContext(), getString(R.string.connectionError), Toast.LENGTH_LONG).show();
                nextMenuItem.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                companyNameEditText.requestFocus();
                companyNameEditText.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imgr = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(companyNameEditText, 0);
                    }
                }, 200);
            }
        }, this);
    }
}
