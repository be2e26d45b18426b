/*
 * The Builder assembles the dialog's layout in code. Its setters store the title, the message and
 * the two button labels with their listeners. create builds a padded vertical layout with an
 * optional bold title, the message text and a right-aligned button row. A button is added only if
 * its label was set, and a button without a listener just dismisses the dialog. create returns the
 * dialog without showing it.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框: 标题、内容和确定/取消按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // 16 dp in pixels, used for the outer padding and halved under the title.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            // Without a title, no header view is added at all.
            if (title != null) {
                TextView head = new TextView(context);
                head.setText(title);
                head.setTypeface(Typeface.DEFAULT_BOLD);
                head.setPadding(0, 0, 0, pad / 2);
                root.addView(head);
            }
            // The message view is always added and stays empty if no message was set.
            TextView text = new TextView(context);
            text.setText(message);
            root.addView(text);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // The call order sets the on-screen order: negative to the left of positive in the
            // END-aligned row.
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout parent, String label,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A null label means the button was never set, so it is left out.
            if (label == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(label);
            button.setOnClickListener(v -> {
                // The listener gets the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE; the dialog
                // is not dismissed for it, so the listener must close it if wanted.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
            parent.addView(button);
        }
    }
}
