package com.misaza.reader.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.misaza.reader.page.service.ReaderService;

/**
 * Long work run off the UI thread while a progress dialog shows.
 */
public class UIUtil {

    /**
     * The executor runs the leading work on a new thread with a dialog titled title, then closes
     * the dialog and runs the trailing work, if any, on the UI thread.
     */
    public static ReaderService.SynchronousExecutor createExecutor(final Activity activity, final String title) {
        return new ReaderService.SynchronousExecutor() {
            @Override
            public void execute(Runnable leading, Runnable trailing) {
                run(title, leading, trailing);
            }

            @Override
            public void executeAux(String message, Runnable action) {
                run(message, action, null);
            }

            private void run(String message, final Runnable work, final Runnable after) {
                final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
                new Thread() {
                    public void run() {
                        try {
                            work.run();
                        } finally {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    dialog.dismiss();
                                    if (after != null) {
                                        after.run();
                                    }
                                }
                            });
                        }
                    }
                }.start();
            }
        };
    }
}
