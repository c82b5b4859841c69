/*
 * Builds a centered modal prompt with a status icon, a status line, a reason line and one action
 * button, inflated from a layout and given a fixed window width. The nested builder collects
 * optional values through chained setters. build() applies only the values that were set, so
 * anything left unset keeps what the layout itself shows. The close button dismisses the dialog,
 * and the action button forwards to the supplied listener with BUTTON_POSITIVE. Each build() call
 * creates a new dialog and stores it in the builder, and the click handlers read that stored
 * field.
 */
package com.ralvalor.basic.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltaria.framework.common.DisplayUtil;
import com.ralvalor.basic.R;

public class ApplyStatusDialog extends Dialog {

    /**
     * Package-private, so only code in this package, such as the builder below, can create it;
     * themeResId picks the window style.
     */
    ApplyStatusDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class ApplyStatusDialogBuilder {
        private ApplyStatusDialog dialog;
        private Context context;
        /**
         * Default icon; build() always sets the icon, so this image shows when setIconResource is
         * never called.
         */
        private int iconRes = R.drawable.ic_anchor_apply;
        private String reasonText = "";
        /**
         * -1 marks "keep the layout's color", so passing -1, which as an ARGB int is opaque white,
         * leaves the reason color unchanged.
         */
        private int reasonColor = -1;
        private String statusText;
        private String buttonText;
        private DialogInterface.OnClickListener buttonClickListener;

        public ApplyStatusDialogBuilder(Context context) {
            this.context = context;
        }

        public ApplyStatusDialogBuilder setReasonColor(int color){
            this.reasonColor = color;
            return this;
        }

        public ApplyStatusDialogBuilder setReasonText(String text){
            this.reasonText = text;
            return this;
        }
        public ApplyStatusDialogBuilder setIconResource(int iconRes){
            this.iconRes = iconRes;
            return this;
        }
        public ApplyStatusDialogBuilder setStatusText(String text){
            this.statusText = text;
            return this;
        }
        public ApplyStatusDialogBuilder setButtonText(String text){
            this.buttonText = text;
            return this;
        }
        public ApplyStatusDialogBuilder setButtonClickListener(DialogInterface.OnClickListener listener){
            this.buttonClickListener = listener;
            return this;
        }
        public ApplyStatusDialog build(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ApplyStatusDialog(context,R.style.LoginDialog);
            // Inflated without a parent; setContentView below attaches it to the dialog window.
            View layout = inflater.inflate(R.layout.register_dialog_view, null);
            layout.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null ){
                        dialog.dismiss();
                    }
                }
            });
            // TextUtils.isEmpty treats null and "" alike, so either one keeps the layout's own
            // status text.
            if (!TextUtils.isEmpty(statusText)) {
                ((TextView)layout.findViewById(R.id.tv_apply_status_prompt)).setText(statusText);
            }
            if (!TextUtils.isEmpty(reasonText)) {
                ((TextView)layout.findViewById(R.id.tv_reason_desc)).setText(reasonText);
            }
            if (reasonColor != -1 ){
                ((TextView)layout.findViewById(R.id.tv_reason_desc)).setTextColor(reasonColor);
            }
            ((ImageView)layout.findViewById(R.id.iv_apply_status)).setImageResource(iconRes);
            Button btSubmit = layout.findViewById(R.id.bt_submit);
            if (!TextUtils.isEmpty(buttonText)) {
                btSubmit.setText(buttonText);
            }
            if (buttonClickListener != null){
                // The lambda reads buttonClickListener when the click happens and passes the
                // dialog with BUTTON_POSITIVE. It does not dismiss anything itself, so the
                // listener must call dismiss() if the dialog should close.
                btSubmit.setOnClickListener(v -> buttonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE));
            }
            dialog.setContentView(layout);

            // The window attributes are read after setContentView and written back, so the
            // centered gravity and the width from DisplayUtil.dpToPx(255) apply to the finished
            // window.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = DisplayUtil.dpToPx(255);
            dialog.getWindow().setAttributes(params);
            return dialog;
        }
    }

}
