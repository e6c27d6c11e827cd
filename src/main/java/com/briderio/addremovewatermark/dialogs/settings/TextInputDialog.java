/*
 * Shows a title and an editable copy of the current text, both taken from its argument bundle. On
 * OK it passes the edited text to a listener and dismisses. Create it with newInstance, which both
 * fills the bundle and sets the listener.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briderio.addremovewatermark.R;

/**
 * Asks for a line of text and hands it to the listener on OK. The listener lives only in a field,
 * so a recreated dialog just dismisses.
 */
public class TextInputDialog extends DialogFragment {
    public interface TextInputListener {
        void setTextContent(String content);
    }

    private TextInputListener listener;

    public static TextInputDialog newInstance(String currentText, String title, TextInputListener listener) {
        TextInputDialog dialog = new TextInputDialog();
        // The listener is set directly on this instance, while the bundle carries only the two
        // texts.
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putString("currentText", currentText);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_input_dialog, container, false);
        ((TextView) view.findViewById(R.id.txt_title)).setText(getArguments().getString("title"));
        final EditText input = view.findViewById(R.id.et_text);
        String currentText = getArguments().getString("currentText");
        input.setText(currentText);
        // The cursor starts after the existing text, ready for appending.
        input.setSelection(currentText.length());
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getText() is never null, so neither is the content
                    listener.setTextContent(input.getText().toString());
                }
                // Dismisses even without a listener, so OK always closes the dialog.
                dismiss();
            }
        });
        return view;
    }
}
