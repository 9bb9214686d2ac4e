/*
 * Dialog button handler that passes its context to i.updateIgnore and then dismisses the dialog,
 * whichever button was pressed.
 */
package m.i.n.Listener;

import android.content.Context;
import android.content.DialogInterface;

import m.i.n.i;

public class UpdateIgnoreClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    public UpdateIgnoreClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        i.updateIgnore(context);
        dialog.dismiss();
    }
}
