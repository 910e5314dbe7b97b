/*
 * Builds a print preview as one list of rows: head lines, then the content rows for the chosen
 * content type, then end lines, then blank rows for the gap count. setLanguage must come before
 * setContentType, which loads the content labels from a string array named by language and type.
 * updateLineCounts sets the head, end and gap sizes and resets the total, so content rows are
 * counted only when setContentType runs after it. The update methods then place head/end text by
 * absolute position and weight or count values by content index, refreshing just the affected row.
 */
package com.telvitix.weasyconfig.ui.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.R;

import java.util.HashMap;

public class PreViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_Content = 1;
    private final int TYPE_Head = 2;
    private final int TYPE_End = 3;
    private final int TYPE_Empty = 4;

    private Context mContext;
    /**
     * Single-character type code that picks the label array and decides which update methods take
     * effect.
     */
    private String contentType;
    private String[] contentKeys;
    private int countTotal = 0;
    private int countHead = 0;
    private int countContent = 0;
    private int countEnd = 0;
    /**
     * Blank rows after the end lines; they only add to the total.
     */
    private int countGap = 0;

    /**
     * Head and end text keyed by absolute adapter position, as computed in updateLineInfo.
     */
    private HashMap<Integer, String> hashHeadEnd = new HashMap<>();
    /**
     * Values keyed by content index (position minus countHead); index 0 starts with a fixed value
     * and the update methods fill indices 1 to 3.
     */
    private HashMap<Integer, String> contentValues = new HashMap() {{
        put(0, "0000001");
    }};

    private String language;

    public PreViewAdapter(Context context) {
        mContext = context;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setContentType(String type) {
        contentType = type;
        // With language "en" and type "0" the key is "print_content_en_0"; a null language makes
        // concat throw, and a name with no matching array gives id 0, for which getStringArray
        // throws.
        String key = "print_content_".concat(language).concat("_").concat(contentType);
        int resID = mContext.getResources().getIdentifier(key, "array", mContext.getPackageName());

        contentKeys = mContext.getResources().getStringArray(resID);
        countContent = contentKeys.length;
        // Adds to the total instead of setting it, so content rows are counted once for each call
        // made after the last updateLineCounts.
        countTotal += countContent;

        notifyDataSetChanged();
    }

    public void updateLineCounts(int countHead, int countEnd, int countGap) {
        this.countHead = countHead;
        this.countEnd = countEnd;
        this.countGap = countGap;
        // Resets the total without content rows and does not notify; setContentType must follow to
        // add them and refresh the list.
        countTotal = this.countHead + this.countEnd + this.countGap;
    }

    // Rows 1-4 are head lines, rows from 5 on are end lines placed after the content
    public void updateLineInfo(int rowNumber, String content) {
        int pos = 0;
        if (rowNumber < 5) {
            pos = rowNumber - 1;
        } else {
            // Example: with countHead 2 and 3 content rows, row 5 goes to position 5 and row 6 to
            // position 6, right after the content.
            pos = rowNumber - 5 + countHead + countContent;
        }

        hashHeadEnd.put(pos, content);

        notifyItemChanged(pos);
    }

    public void updateDisplayWeight(String displayWeight) {
        //0 display
        if (contentType.equals("0")) {
            // Content index 1 sits at adapter position countHead + 1, the row after the fixed
            // index 0 value.
            contentValues.put(1, displayWeight);
            notifyItemChanged(countHead + 1);
        }
    }

    public void updateGrossWeight(String grossWeight) {
        // Types 1, 5 and 6 show gross weight at content index 1.
        if (contentType.matches("[1,5,6]")) {
            contentValues.put(1, grossWeight);
            notifyItemChanged(countHead + 1);
        }
    }

    public void updateNetWeight(String netWeight) {
        // Net weight is index 1 for types 2 and 4 and index 2 for type 6.
        if (contentType.matches("[2,4]")) {
            contentValues.put(1, netWeight);
            notifyItemChanged(countHead + 1);
        } else if ("6".equals(contentType)) { // all
            contentValues.put(2, netWeight);
            notifyItemChanged(countHead + 2);
        }
    }

    /**
     * Flow takes index 1, 2 or 3 depending on how many values come before it in types 3, 5 and 6.
     */
    public void updateFlow(String pcs) {
        if ("3".equals(contentType)) {
            contentValues.put(1, pcs);
            notifyItemChanged(countHead + 1);
        } else if ("5".equals(contentType)) {
            contentValues.put(2, pcs);
            notifyItemChanged(countHead + 2);
        } else if ("6".equals(contentType)) { // all
            contentValues.put(3, pcs);
            notifyItemChanged(countHead + 3);
        }
    }

    public void updateTareWeight(String tareWeight) {
        // tare weight
        if (contentType.equals("4")) {
            // Type 4 places tare after net weight, at index 2.
            contentValues.put(2, tareWeight);
            notifyItemChanged(countHead + 2);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Head, end and blank rows all share the head/end layout; onBindViewHolder tells them
        // apart by view type.
        if (viewType == TYPE_Content) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_print_preview_content, parent, false);
            return new ContentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_print_preview_headend, parent, false);
            return new HeadEndViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ContentViewHolder) {
            final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            // Content rows index labels and values by position minus countHead, so position
            // countHead shows contentKeys[0].
            contentViewHolder.lineIndex.setText(contentKeys[position - countHead]);
            contentViewHolder.lineValue.setText(contentValues.getOrDefault(position - countHead, ""));

        } else if (holder instanceof HeadEndViewHolder) {
            HeadEndViewHolder headEndViewHolder = (HeadEndViewHolder) holder;
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_Head:
                case TYPE_End:
                    headEndViewHolder.lineText.setVisibility(View.VISIBLE);
                    headEndViewHolder.lineText.setText(hashHeadEnd.getOrDefault(position, ""));
                    break;
                case TYPE_Empty:
                    // INVISIBLE keeps the row's height, so blank gap rows still take space; head
                    // and end rows set VISIBLE again because holders are reused.
                    headEndViewHolder.lineText.setVisibility(View.INVISIBLE);
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return countTotal;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: head, content, end, then blank. Example with 2 head, 3 content, 1
        // end and 2 gap rows: positions 0-1 head, 2-4 content, 5 end, 6-7 blank.
        if (position == 0 && countHead == 0) return TYPE_Content;

        if (position < countHead) return TYPE_Head;

        if (position < countHead + countContent) return TYPE_Content;

        // With no end lines, every row after the content is blank.
        if (countEnd == 0) return TYPE_Empty;

        if (position < countHead + countContent + countEnd) return TYPE_End;

        return TYPE_Empty;
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        final View mView;

        final androidx.appcompat.widget.AppCompatTextView lineIndex;
        final androidx.appcompat.widget.AppCompatTextView lineValue;

        ContentViewHolder(View view) {
            super(view);

            mView = view;

            lineIndex = view.findViewById(R.id.line_title);
            lineValue = view.findViewById(R.id.line_value);
        }

    }

    private class HeadEndViewHolder extends RecyclerView.ViewHolder {
        final View mView;

        final androidx.appcompat.widget.AppCompatTextView lineText;

        HeadEndViewHolder(View view) {
            super(view);

            mView = view;

            lineText = view.findViewById(R.id.line_text);
        }

    }

}
