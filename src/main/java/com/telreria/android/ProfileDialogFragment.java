/*
 * Dialog that shows the signed-in user's avatar, name and company name, with a close button and a
 * logout action. onCreateView takes its data from the arguments bundle and loads the avatar from
 * the API's getAvatar path. navigateAfterLogout clears the login flag and the stored note and
 * resets HomeScreenActivity's static shift fields. It then opens the login screen that matches the
 * stored company type and finishes the host activity.
 */
package com.telreria.android;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

public class ProfileDialogFragment extends DialogFragment {

    private CircularImageView profileImageView;
    /**
     * Set in onCreateView and reused by navigateAfterLogout, so logout depends on the view having
     * been created first.
     */
    private String imagePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog supplies its own container.
        View view = inflater.inflate(R.layout.profile_dialog, null, false);

        profileImageView = (CircularImageView) view.findViewById(R.id.user_profile_image);
        profileImageView.setBorderRadius(6f);
        profileImageView.setBorderWidth(6);
        profileImageView.setBorderColor(Color.WHITE);

        TextView nameTextView = (TextView) view.findViewById(R.id.name_textView);
        TextView companyNameTextView = (TextView) view.findViewById(R.id.companyNameTextView);
        TextView logoutView = (TextView) view.findViewById(R.id.logout);

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.crossBtn);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // logout button click handler
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateAfterLogout();
            }
        });

        // The bundle is expected to carry imagePathKey, userNameKey, realCompanyNameKey and
        // companyNameKey; a missing key reads as null.
        imagePath = getArguments().getString(AppConstants.imagePathKey);

        nameTextView.setText(getArguments().getString(AppConstants.userNameKey));
        companyNameTextView.setText(getArguments().getString(AppConstants.realCompanyNameKey));

        // The avatar URL is the base URL followed by getAvatar/ and the image path; the "unknown"
        // drawable is shown while the image loads.
        Picasso.with(getActivity())
                .load(AppConstants.apiBaseUrl + AppConstants.getAvatarPath + imagePath)
                .placeholder(R.drawable.unknown)
                .into(profileImageView);

        // Runs before the fragment's view is put into the dialog, since a window feature must be
        // requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return view;
    }

    public void navigateAfterLogout() {
        LoginPreferences loginPreferences = new LoginPreferences(getActivity());
        loginPreferences.setLoginStatus(false);
        loginPreferences.setNote(null);

        // Type "1" leads to EmployeeLogin with the current employee preselected, and any other
        // type leads to LoginWithEmail. equals is called on the stored value, so a company type
        // must have been saved at login.
        if (loginPreferences.getCompanyType().equals("1")) {

            Intent intent = new Intent(getActivity(), EmployeeLogin.class);
            // The employee is rebuilt from the name argument, the avatar path kept above and the
            // email stored in preferences.
            Employee employee = new Employee(getArguments().getString(AppConstants.userNameKey), imagePath, loginPreferences.getUserEmail());
            intent.putExtra(AppConstants.selectedEmployeeKey, employee);
            intent.putExtra(AppConstants.companyNameKey, getArguments().getString(AppConstants.companyNameKey));
            intent.putExtra(AppConstants.fromLogoutKey, true);
            // The static note and miles are cleared so that the next session does not start with
            // this shift's values.
            HomeScreenActivity.shiftNote = null;
            HomeScreenActivity.shiftMiles = null;
            startActivity(intent);

        } else {
            Intent intent = new Intent(getActivity(), LoginWithEmail.class);
            intent.putExtra(AppConstants.companyNameKey, getArguments().getString(AppConstants.companyNameKey));
            intent.putExtra(AppConstants.fromLogoutKey, true);
            HomeScreenActivity.shiftNote = null;
            HomeScreenActivity.shiftMiles = null;
            startActivity(intent);
        }

        // Finishing the host activity after startActivity keeps the back button from returning to
        // it; dismiss then closes this dialog.
        getActivity().finish();
        dismiss();
    }
}
