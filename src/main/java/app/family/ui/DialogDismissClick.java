package app.family.ui;

import android.content.DialogInterface;

public class DialogDismissClick implements DialogInterface.OnClickListener {

    /**
     * The parent argument is ignored.
     */
    public DialogDismissClick(ParentScreen parent) {
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // A null dialog is tolerated and simply skipped.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
