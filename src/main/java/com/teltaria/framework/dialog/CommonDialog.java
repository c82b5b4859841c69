/*
 * Builds a title-less dialog in code. The Builder collects a message, a cancelable flag and one
 * optional button, and create() lays them out in a padded vertical column. Each create() makes a
 * new dialog from the builder's current values, so every setter must be called before it.
 */
package com.teltaria.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's plain dialog: no title bar. Builder gives a message with one button.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CommonDialog create() {
            final CommonDialog dialog = new CommonDialog(context);
            // Converts 16 dp to pixels for the padding: at density 2.0 this is 32 px, and at
            // density 1.5 it is 24 px.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER);
            root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Without button text no button is added and any listener is ignored. The dialog then
            // closes only by cancelling, where that is allowed, or from code.
            if (positiveText != null) {
                Button button = new Button(context);
                button.setText(positiveText);
                button.setOnClickListener(v -> {
                    // A listener that was given takes over the click entirely, so it must dismiss
                    // the dialog itself. With no listener, the button just dismisses the dialog.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                });
                root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(root);
            // Cancelable defaults to true in the builder, so the back key closes the dialog unless
            // setCancelable(false) was called.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
