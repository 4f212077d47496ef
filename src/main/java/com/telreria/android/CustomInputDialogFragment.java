/*
 * Collects one value and saves it for the open shift along one of two paths, fixed once in
 * onCreateView. In miles mode the text goes straight to the hosting HomeScreenActivity's
 * saveMiles, and the dialog closes without waiting for an answer. In note mode saveNote sends the
 * text through the application's NetworkManager. The dialog closes only when the reply's status is
 * "1"; a refusal or a failed call toasts and leaves it open for another try.
 */
package com.telreria.android;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telreria.android.models.Note;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.network.NetworkManager;

/**
 * Dialog that adds a note, or with a "distanceType" argument the miles, to the open shift. The
 * title and the field's hint come from the "title" and "defaultNoteText" arguments, and Save
 * stays disabled while the field is empty.
 */
public class CustomInputDialogFragment extends DialogFragment {

    private EditText inputText;
    private String userHash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_input_dialog, null, false);
        TextView titleView = (TextView) view.findViewById(R.id.inputTitle);
        inputText = (EditText) view.findViewById(R.id.inputText);
        final Button saveButton = (Button) view.findViewById(R.id.saveButton);

        Bundle args = getArguments();
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments Bundle.
        userHash = args.getString("userHash");
        // Only presence matters: any non-null distanceType, such as "2" for kilometres, selects
        // miles mode, and its value is not read.
        final boolean isMiles = args.getString("distanceType") != null;
        titleView.setText(args.getString("title"));
        inputText.setHint(args.getString("defaultNoteText"));
        if (isMiles) {
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // Starts disabled because the watcher below fires only on changes, not for the initial
        // empty text.
        saveButton.setEnabled(false);
        inputText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // The text is not trimmed, so a lone space already enables Save.
                saveButton.setEnabled(s.length() > 0);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = inputText.getText().toString();
                // The hosting activity must be a HomeScreenActivity or this cast fails.
                if (isMiles) {
                    ((HomeScreenActivity) getActivity()).saveMiles(userHash, value);
                    dismiss();
                } else {
                    saveNote(value);
                }
            }
        });

        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        return view;
    }

    private void saveNote(final String note) {
        NetworkManager networkManager = ((CipApplication) getActivity().getApplication()).getNetworkManager();
        networkManager.setNote(userHash, note, new NetworkManager.OnCallbackListener() {
            @Override
            public void onSuccess(ResponseResult result) {
                Note response = (Note) result;
                if (response.getStatus().equals("1")) {
                    // The note is saved in preferences and in the static field as well as in both
                    // note views, which belong to the hosting activity's layout.
                    new LoginPreferences(getActivity()).setNote(note);
                    HomeScreenActivity.shiftNote = note;
                    ((TextView) getActivity().findViewById(R.id.noteText)).setText(note);
                    ((TextView) getActivity().findViewById(R.id.downNoteText)).setText(note);
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(getActivity(), R.string.connectionError, Toast.LENGTH_LONG).show();
            }
        });
    }
}
