/*
 * Dialog button handler that passes the stored context and URL to i.updateOpen on click. The index
 * of the pressed button is ignored.
 */
package m.i.n.Listener;

import android.content.Context;
import android.content.DialogInterface;

import m.i.n.i;

public class OpenUrlClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String url;

    public OpenUrlClickListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        i.updateOpen(context, url);
    }
}
