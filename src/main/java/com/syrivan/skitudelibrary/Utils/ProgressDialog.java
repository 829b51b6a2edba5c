package com.syrivan.skitudelibrary.Utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A dialog with an indeterminate spinner, shown while the caller works in the background.
 */
public class ProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        ProgressBar spinner = new ProgressBar(getActivity());
        spinner.setIndeterminate(true);
        dialog.setContentView(spinner);
        setCancelable(false);
        return dialog;
    }
}
