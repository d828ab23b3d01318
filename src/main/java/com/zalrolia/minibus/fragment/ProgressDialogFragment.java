/*
 * Builds a simple dialog with a title and message. newInstance puts both strings into the
 * arguments Bundle, which the framework keeps when it recreates the fragment. onCreateDialog reads
 * both keys back into an AlertDialog, so the dialog must be created through newInstance.
 */
package com.zalrolia.minibus.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).show();
    }
}
