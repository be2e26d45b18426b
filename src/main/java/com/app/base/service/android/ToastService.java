/*
 * Shows a one-line message as a short Android toast, built from the context given at construction
 * on each call.
 */
package com.app.base.service.android;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages shown over the current screen.
 */
public class ToastService {
    private final Context context;

    public ToastService(Context context) {
        this.context = context;
    }

    public void showMsg(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
