/*
 * RecyclerView adapter for the editable head or end lines of a printout; the isHead flag given at
 * construction decides the row labels and the row number reported on click. The caller sets the
 * row count with updateLineCount and fills rows one by one with updateLineContent. Rows without
 * text render as a loading footer until their content arrives. Tapping a row's value passes its
 * row number and current text to the listener set by setOnClickListener.
 */
package com.telvitix.weasyconfig.ui.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.R;

import java.util.HashMap;
import java.util.Map;

public class HeadEndLinesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    private Context mContext;
    /**
     * Number of rows shown, independent of how many entries hash holds; positions with no entry
     * show footers.
     */
    private int count = 0;
    /**
     * Line text keyed by zero-based position; a missing or empty entry makes that position a
     * footer.
     */
    private Map<Integer, String> hash = new HashMap<>();
    private boolean isHead;
    private OnClickListener mClickListener;

    public HeadEndLinesAdapter(Context context, boolean isHead) {
        mContext = context;
        this.isHead = isHead;
    }

    public void updateLineCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    /**
     * rowNumber is 1-based within this list, so row 1 is stored and refreshed at position 0.
     */
    public void updateLineContent(int rowNumber, String content) {
        hash.put(rowNumber - 1, content);
        notifyItemChanged(rowNumber - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other type, here only TYPE_FOOTER, gets the loading footer layout.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_print, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refresh_footer, parent, false);
            return new FootViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            if (isHead) {
                String text = String.format(mContext.getString(R.string.print_line_head_x), position + 1);
                viewHolder.lineIndex.setText(text);
            } else {
                String text = String.format(mContext.getString(R.string.print_line_end_x), position + 1);
                viewHolder.lineIndex.setText(text);
            }

            viewHolder.lineValue.setText(hash.get(position));

            viewHolder.lineValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mClickListener != null) {
                        // End lines report numbers starting at 5, after the four head numbers: end
                        // position 0 reports 5, while head position 0 reports 1.
                        mClickListener.onClick(isHead ? position + 1 : position + 5
                                , viewHolder.lineValue.getText().toString());
                    }
                }
            });

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Footers show the progress bar and loading text for a line whose content has not yet
            // arrived.
            footViewHolder.pbLoading.setVisibility(View.VISIBLE);
            footViewHolder.tvLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // A row is an item only when hash has non-empty text for it; getOrDefault turns an absent
        // entry into "" instead of null.
        return hash.getOrDefault(position, "").isEmpty() ? TYPE_FOOTER : TYPE_ITEM;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;

        final androidx.appcompat.widget.AppCompatTextView lineIndex;
        final androidx.appcompat.widget.AppCompatTextView lineValue;

        ViewHolder(View view) {
            super(view);

            mView = view;

            lineIndex = view.findViewById(R.id.line_title);
            lineValue = view.findViewById(R.id.line_value);
        }

    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        TextView tvLoading;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvLoading = itemView.findViewById(R.id.tv_loading);
        }
    }

    /**
     * Receives the reported row number and the value text shown at click time.
     */
    public interface OnClickListener {
        void onClick(int positon, String value);
    }

    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }
}
