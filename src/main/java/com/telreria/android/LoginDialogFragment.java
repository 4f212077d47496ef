/*
 * Dialog that asks a chosen employee for a password and logs in through the application's
 * NetworkManager. onCreateView builds the view and reads the employee number, company id, avatar
 * key and name from the fragment arguments. It also wires up the password field, the Done key, the
 * login button and the close button. attemptLogin sends the base64-encoded employee number,
 * password and company id. If the reply has status "1" and a hash id, it stores them in
 * LoginPreferences and starts HomeScreenActivity as a fresh task. The login button is enabled only
 * while the password field has text.
 */
package com.telreria.android;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.telreria.android.models.Login;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.network.NetworkManager;

public class LoginDialogFragment extends DialogFragment {

    /**
     * Image key from the arguments, appended to the avatar URL.
     */
    private String avatarKey;
    EditTextBackEvent passwordField;
    ProgressBar loginProgressBar;
    Button loginButton;
    private CircularImageView profileImage;
    private RequestQueue requestQueue;
    /**
     * Plain company id from the arguments. It is encoded only when sent, and the session stores it
     * unencoded.
     */
    private String companyId;
    /**
     * Read from selectedEmployeeEmailKey. It is sent base64-encoded as the user id and stored raw
     * as the user email.
     */
    private String employeeNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_login_for_tablet, null,
                false);
        requestQueue = Volley.newRequestQueue(getActivity());
        profileImage = (CircularImageView) view.findViewById(R.id.user_profile_image);
        profileImage.setBorderRadius(6f);
        profileImage.setBorderWidth(6);
        profileImage.setBorderColor(Color.WHITE);
        passwordField = (EditTextBackEvent) view.findViewById(R.id.employee_password);
        loginButton = (Button) view.findViewById(R.id.logInButton);
        loginProgressBar = (ProgressBar) view.findViewById(R.id.employeeLoginProgressBar);
        TextView nameText = (TextView) view.findViewById(R.id.name_textView);
        ImageButton crossButton = (ImageButton) view.findViewById(R.id.crossBtn);
        // Starts disabled and half transparent. The TextWatcher below toggles both as the field
        // empties or fills.
        loginButton.setEnabled(false);
        loginButton.setAlpha(0.5f);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // Adds flags to the existing input type. The no-suggestions flag keeps the keyboard from
        // offering completions of the password.
        passwordField.setInputType(passwordField.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_FILTER);
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor is shown only once focus is actually gained.
                if (passwordField.requestFocus()) {
                    passwordField.setCursorVisible(true);
                }
            }
        });

        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done key logs in, as the login button does. Returning false leaves the default
        // handling of the action in place.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (!passwordField.getText().toString().equals("")) {
                    attemptLogin();
                }
                return false;
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the field's whole text rather than just the change, so pasting text or
                // deleting all of it both update the button.
                if(!passwordField.getText().toString().equals("")){
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setAlpha(0.5f);
                }
            }
        });
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide the keyboard if a view has focus
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                            0);
                }
                // The keyboard is hidden before dismissing, so it does not stay open over the
                // activity.
                dismiss();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        // Arguments must have been set before the fragment is shown. Otherwise args is null and
        // the reads below throw.
        Bundle args = getArguments();
        avatarKey = args.getString(AppConstants.selectedEmployeeImagePathKey);
        companyId = args.getString(AppConstants.companyNameKey);
        employeeNumber = args.getString(AppConstants.selectedEmployeeEmailKey);
        String selectedEmployeeName = args.getString(AppConstants.selectedEmployeeNameKey);
        nameText.setText(selectedEmployeeName);

        // The avatar URL is built the same way as in the list adapters, with the unknown drawable
        // as the placeholder.
        Picasso.with(getActivity()).load(AppConstants.apiBaseUrl + AppConstants.getAvatarPath + avatarKey).placeholder(R.drawable.unknown).into(profileImage);

        // Window features must be requested before the dialog's content is added, so this is done
        // while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view makes its own queue; stopping it ends that queue's dispatcher threads.
        requestQueue.stop();
    }

    /**
     * Logs in as EmployeeLogin does. Success saves the session and opens HomeScreenActivity.
     */
    void attemptLogin() {
        // Shows progress and disables the button. Only the failure paths below turn the progress
        // off and enable the button again.
        loginProgressBar.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        // The user id, password and company id each go over base64-encoded. The session stores the
        // encoded forms of the first two.
        final String encodedUserId = AppConstants.encodeBase64(employeeNumber);
        final String password = AppConstants.encodeBase64(passwordField.getText().toString());
        // The NetworkManager comes from the application object, so the app's Application class
        // must be CipApplication for this cast to hold.
        NetworkManager networkManager = ((CipApplication) getActivity().getApplication()).getNetworkManager();
        networkManager.login(encodedUserId, password, AppConstants.encodeBase64(companyId), new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult result) {
                Login json = (Login) result;
                // Any status other than "1" shows the server's message, hides the progress and
                // enables the button again.
                if (json.getStatus().equals("1")) {
                    // With status "1" but no hash id, neither branch runs: the progress bar stays
                    // visible and the button stays disabled.
                    if (json.getHashId() != null) {
                        LoginPreferences session = new LoginPreferences(getActivity().getApplicationContext());
                        session.setCompanyKey(companyId);
                        session.setPasswordBase64(password);
                        session.setUserNameBase64(encodedUserId);
                        session.setUserEmail(employeeNumber);
                        session.setUserHash(json.getHashId());
                        session.setLoginStatus(true);
                        Intent intent = new Intent(getActivity(), HomeScreenActivity.class);
                        // CLEAR_TASK together with NEW_TASK starts HomeScreenActivity in a fresh
                        // task and drops the earlier screens from the back stack. finish then
                        // closes the hosting activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(getActivity(), json.getMessage(), Toast.LENGTH_LONG).show();
                    loginProgressBar.setVisibility(View.INVISIBLE);
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures show a generic connection-error string rather than a message
                // from the server.
                Toast.makeText(getActivity(), getString(R.string.connectionError), Toast.LENGTH_LONG).show();
                loginProgressBar.setVisibility(View.INVISIBLE);
                loginButton.setEnabled(true);
            }
        });
    }
}
