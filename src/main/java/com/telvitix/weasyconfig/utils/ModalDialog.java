/*
 * Builds a centred message dialog in code. Builder stores the message, the cancel flag and an
 * optional drawable, and create() makes a new dialog each time. create() lays out a vertical
 * column, with the image on top only when one is asked for and given, then the message. Like
 * LoadingDialog, it uses the dialog's themed context and ties both cancel paths to one flag.
 */
package com.telvitix.weasyconfig.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message pop-up with an optional image above the text. When not cancelable, neither the back
 * key nor a touch outside closes it.
 */
public class ModalDialog extends Dialog {

    private ModalDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        /**
         * showImage alone does nothing without setImage, and an image alone is not shown without
         * showImage.
         */
        private boolean showImage;
        private Drawable image;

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

        public Builder setShowImage(boolean showImage) {
            this.showImage = showImage;
            return this;
        }

        public Builder setImage(Drawable image) {
            this.image = image;
            return this;
        }

        public ModalDialog create() {
            final ModalDialog dialog = new ModalDialog(context);
            final Context themed = dialog.getContext();
            final float density = themed.getResources().getDisplayMetrics().density;
            final int padding = (int) (24 * density);

            final LinearLayout layout = new LinearLayout(themed);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The column centres each child horizontally, and the message view below also centres
            // its own wrapped lines.
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(padding, padding, padding, padding);

            if (showImage && image != null) {
                // The image is a 48 dp square with 16 dp below it; for example, at density 2 it is
                // 96 px with a 32 px gap before the text.
                final int size = (int) (48 * density);
                final ImageView imageView = new ImageView(themed);
                imageView.setImageDrawable(image);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.bottomMargin = (int) (16 * density);
                layout.addView(imageView, params);
            }

            final TextView messageView = new TextView(themed);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(16);
            messageView.setText(message);
            layout.addView(messageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // This must run before setContentView, or Android rejects the feature request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // The back key and an outside touch share one flag, so the two cannot differ.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
