/*
 * Shows the tooltip for an output-port name label, taking the tooltip key from the label's
 * resource id name.
 */
package com.telvitix.weasyconfig.ui.other;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

class TooltipClickListener implements View.OnClickListener {
    final OutputPortFragment fragment;
    final AppCompatTextView view;

    TooltipClickListener(OutputPortFragment fragment, AppCompatTextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * For portFunc_name_p2 the first pattern gives port_func. For detectMode_name_exp3 the lazy
     * .*? takes ex before p3, which gives detect_mode.
     */
    @Override
    public void onClick(View v) {
        // Turn the view's resource name into the tooltip key
        String resourceEntryName = fragment.getResources().getResourceEntryName(view.getId())
                .replaceAll("Func_name_.*?p\\d","_func")
                .replaceAll("Mode_name_.*?p\\d","_mode")
                .replaceAll("Time_name_.*?p\\d","_time");
        fragment.showTooltips(resourceEntryName, view);
    }
}
