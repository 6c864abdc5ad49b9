/*
 * DialogFragment that shows an AlertDialog built from texts kept in plain fields, routing its two
 * buttons to a DialogOnClickListener. builder assembles the dialog so subclasses can add a view
 * before create. The texts and the delegate must be set on the instance before the dialog is
 * created and a button is tapped.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog with a title, a message and two buttons whose clicks go to its delegate.
 */
public class AlertDialogFragment extends DialogFragment {

    /** Receives the button clicks; a negative click only closes the dialog unless overridden. */
    public abstract static class DialogOnClickListener {
        public abstract void doPositiveClick(AlertDialogFragment dialog);

        public void doNegativeClick(AlertDialogFragment dialog) {
        }
    }

    private String title;
    private String message;
    private String positiveButton;
    private String negativeButton;
    private DialogOnClickListener delegate;

    /**
     * An overload beside Fragment.setArguments(Bundle): it fills the fields only and leaves
     * getArguments unchanged. A subclass that reads getArguments needs a Bundle set as well.
     */
    public void setArguments(String title, String message, String positiveButton, String negativeButton) {
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    public void setDelegate(DialogOnClickListener delegate) {
        this.delegate = delegate;
    }

    /** The builder with the texts and buttons; subclasses add their content. */
    protected AlertDialog.Builder builder() {
        // Both click lambdas call the delegate, so setDelegate must have been called before either
        // button is tapped; AlertDialog closes the dialog after either click.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> delegate.doPositiveClick(this))
                .setNegativeButton(negativeButton, (dialog, which) -> delegate.doNegativeClick(this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder().create();
    }
}
