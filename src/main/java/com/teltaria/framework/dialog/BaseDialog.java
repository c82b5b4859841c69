/*
 * Pins a title-less dialog to the bottom edge at full width over a transparent window background.
 * applyLayout reapplies these settings from onCreate and whenever a subclass changes the height.
 */
package com.teltaria.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that sits at the bottom of the screen at full width; subclasses may set its height.
 */
public class BaseDialog extends Dialog {
    private int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

    public BaseDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before any content is set, which is why it
        // happens in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLayout();
    }

    protected void setDialogHeight(int height) {
        dialogHeight = height;
        applyLayout();
    }

    private void applyLayout() {
        Window window = getWindow();
        // Without a window there is nothing to lay out; the stored height still takes effect on
        // the next call.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);
    }
}
