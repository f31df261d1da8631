/*
 * Generic alert built from string arguments, forwarding each button press to one listener.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the title, message and buttons that its arguments name; a button with no text is hidden.
 */
public class CustomDialog extends DialogFragment {

    public DialogListener listener;

    /**
     * onPositive gets the dialog's own arguments back, so extra values put in them reach the
     * handler; the other two get nothing.
     */
    public interface DialogListener {
        void onNeutral();

        void onNegative();

        void onPositive(Bundle args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set; listener is read only when a button
        // is pressed, so it must be assigned before any press.
        final Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positiveButtonText"), (dialog, which) -> listener.onPositive(args))
                .setNegativeButton(args.getString("negativeButtonText"), (dialog, which) -> listener.onNegative())
                .setNeutralButton(args.getString("neutralButtonText"), (dialog, which) -> listener.onNeutral())
                .create();
    }
}
