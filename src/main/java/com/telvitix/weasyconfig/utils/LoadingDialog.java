/*
 * Builds an indeterminate progress dialog entirely in code. Builder stores the message and the
 * cancel flag, and each create() makes a new dialog. create() then builds a horizontal row of
 * spinner and text using that dialog's themed context, sets the content, and applies the cancel
 * flag to both back-key and outside-touch cancelling.
 */
package com.telvitix.weasyconfig.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress indicator with a message beside it. When not cancelable, neither the back
 * key nor a touch outside closes it.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private, so every instance comes from Builder.create with its layout and cancel settings
     * already applied.
     */
    private LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Defaults to true, so the dialog closes on back or on an outside touch unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;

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

        public LoadingDialog create() {
            final LoadingDialog dialog = new LoadingDialog(context);
            // The views are built with the dialog's context, so they take the dialog's theme
            // rather than the caller's.
            final Context themed = dialog.getContext();
            final float density = themed.getResources().getDisplayMetrics().density;
            // The dp values are converted with density and truncated; for example, density 2.75
            // gives 24 dp as 66 px and the 40 dp spinner as 110 px.
            final int padding = (int) (24 * density);

            final LinearLayout layout = new LinearLayout(themed);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);

            final ProgressBar progressBar = new ProgressBar(themed);
            progressBar.setIndeterminate(true);
            final int size = (int) (40 * density);
            layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

            final TextView messageView = new TextView(themed);
            // With one argument, setTextSize takes the size in sp.
            messageView.setTextSize(16);
            messageView.setText(message);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (16 * density);
            layout.addView(messageView, params);

            // requestWindowFeature has to come before setContentView, because Android refuses
            // window features once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Both cancel paths take the same flag, so the dialog cannot be closed one way and not
            // the other.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
