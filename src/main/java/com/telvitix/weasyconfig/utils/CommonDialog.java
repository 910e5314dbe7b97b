package com.telvitix.weasyconfig.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog built from a layout: the builder puts each given text on the TextView with that id and
 * each click listener on the view with that id. The listeners dismiss the dialog themselves.
 */
public class CommonDialog extends Dialog {

    private CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Collects ids and values only; no view is touched until build, so the layout must hold every
     * id given here.
     */
    public static class Builder {
        private final Context context;
        private int layoutRes;
        private int styleRes;
        private final SparseArray<String> texts = new SparseArray<>();
        private final SparseArray<View.OnClickListener> clicks = new SparseArray<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder style(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        /**
         * Titles and messages share one map, so a later text for the same view id replaces an
         * earlier one.
         */
        public Builder setTitle(int viewId, String title) {
            texts.put(viewId, title);
            return this;
        }

        public Builder setMessage(int viewId, String message) {
            texts.put(viewId, message);
            return this;
        }

        /**
         * One listener per view id; a second call for the same id replaces the first.
         */
        public Builder addViewOnClick(int viewId, View.OnClickListener listener) {
            clicks.put(viewId, listener);
            return this;
        }

        public CommonDialog build() {
            // A styleRes never set stays 0, which gives the default dialog theme.
            final CommonDialog dialog = new CommonDialog(context, styleRes);
            // The layout carries its own title view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with the dialog's own context, so the layout picks up the dialog style.
            final View view = LayoutInflater.from(dialog.getContext()).inflate(layoutRes, null);
            // Each id must be a TextView in the layout, or the cast or setText fails.
            for (int i = 0; i < texts.size(); i++) {
                ((TextView) view.findViewById(texts.keyAt(i))).setText(texts.valueAt(i));
            }
            for (int i = 0; i < clicks.size(); i++) {
                view.findViewById(clicks.keyAt(i)).setOnClickListener(clicks.valueAt(i));
            }
            // Must follow requestWindowFeature, since requesting a window feature after content is
            // set throws.
            dialog.setContentView(view);
            return dialog;
        }
    }
}
