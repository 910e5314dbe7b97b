/*
 * Shows a RecyclerView of parameter sections built from AppSubMenu objects. Each section's seven
 * child entries (Comp_Mode, Comp_Value1, Comp_Value2, On_Condition, True_Judge_Time,
 * Off_Condition, False_Hold_Time) fill fixed rows of item_comp_parameters. updateMenuData writes a
 * new section value and derives each child's value and display text through CommandReceive. It
 * then notifies the item with a payload, so the payload bind refreshes only colours, visibility
 * and value texts. Taps on a row name reach OnMenuNameClickListener. Taps on a value or its image
 * go through ActionClickListener, which finds the child by id in mList and passes it to
 * OnMenuValueClickListener. Both listeners may be left unset, and then taps do nothing.
 */
package com.telvitix.weasyconfig.ui.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandReceive;

import java.util.List;
import java.util.Optional;

/**
 * Every item uses the same layout, so there is a single view type and one ViewHolder shape for all
 * sections.
 */
public class CompParametersAdapter extends RecyclerView.Adapter<CompParametersAdapter.ViewHolder> {

    /**
     * Adapter position i shows mList.get(i). This class changes elements in place and never adds
     * or removes any, so positions captured at bind time keep pointing at the same section.
     */
    private List<AppSubMenu> mList;
    /**
     * Used for the title string lookup, the text colours and as the context passed to
     * CommandReceive when child values are derived.
     */
    private Context mContext;

    /**
     * Null until setOnItemClickListener is called; each name-tap handler checks for null at click
     * time, so a listener set after binding still takes effect.
     */
    private CompParametersAdapter.OnMenuNameClickListener mNameClickListener;
    /**
     * Null until setOnValueClickListener is called; ActionClickListener checks it on each click
     * rather than at bind time.
     */
    private CompParametersAdapter.OnMenuValueClickListener mValueClickListener;

    public CompParametersAdapter(Context context) {
        mContext = context;
        // The list comes from main menu 3 (the application page) under "comp_parameters". Its size
        // fixes getItemCount, and updateMenuData changes the values of its elements in place.
        mList = AppMenuConfig.getSubSubMenu(3, AppMenuConfig.Comp_Parameters).getSubMenus();
    }

    /**
     * Every section whose id equals subMenuId is updated, so duplicate ids would each be changed
     * and notified. For example, if a section holds "5", a call with "5" does nothing; a call with
     * "7" stores "7", recomputes all its children and sends one notifyItemChanged. Each section id
     * must be non-null, because equals is called on it.
     */
    public void updateMenuData(String subMenuId, String value) {
        mList.stream()
                .filter(m -> m.getId().equals(subMenuId))
                .forEach(m -> {
                    // The equality check avoids recomputing children and redrawing the row when a
                    // repeated read returns the same value. A null current value always counts as
                    // changed.
                    if (m.getValue() == null || !m.getValue().equals(value)){
                        m.setValue(value);

                        // Each child is derived from the parent's new value. p.first becomes the
                        // child's raw value, which drives the mode test in binding, and p.second
                        // becomes the text shown in the row.
                        m.getSubMenus().forEach(subMenu -> {
                            Pair<String, String> p = CommandReceive.readSubMenuDataFromParentMenuData(value, subMenu, mContext);
                            subMenu.setValue(p.first);
                            subMenu.setDisplayValue(p.second);
                        });

                        // The section id is passed as a payload, so RecyclerView calls the
                        // three-argument onBindViewHolder with a non-empty payload list. That path
                        // skips re-registering listeners and resetting the title and sequence
                        // numbers. indexOf supplies the adapter position of m.
                        notifyItemChanged(mList.indexOf(m), m.getId());
                    }
                });
    }

    @Override
    public CompParametersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself;
        // parent is still passed so the layout params are created for it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comp_parameters, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CompParametersAdapter.ViewHolder holder, int position) {
        // The holder remembers which section it currently shows; it is replaced on every full and
        // partial bind.
        holder.mMenuItem = mList.get(position);

        // The section id is used as a string resource name in the app package. getIdentifier
        // returns 0 when no such string exists, and setText then fails to find resource 0. Each
        // section id must therefore have a matching string.
        int identifier = mContext.getResources().getIdentifier(holder.mMenuItem.getId(), "string", mContext.getPackageName());
        holder.titleSection.setText(identifier);

        // Each name view reports a fixed child id constant together with the tapped view. No
        // section position is passed, so the id alone identifies the row. New listener objects
        // replace the previous ones whenever a recycled holder is bound again.
        holder.name_comp_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNameClickListener != null) {
                    mNameClickListener.onMenuClick(AppMenuConfig.Comp_Mode, holder.name_comp_mode);
                }
            }
        });

        holder.name_comp_value1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNameClickListener != null) {
                    mNameClickListener.onMenuClick(AppMenuConfig.Comp_Value1, holder.name_comp_value1);
                }
            }
        });

        holder.name_comp_value2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNameClickListener != null) {
                    mNameClickListener.onMenuClick(AppMenuConfig.Comp_Value2, holder.name_comp_value2);
                }
            }
        });

        holder.name_on_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNameClickListener != null) {
                    mNameClickListener.onMenuClick(AppMenuConfig.On_Condition, holder.name_on_condition);
                }
            }
        });

        holder.name_true_judge_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNameClickListener != null) {
                    mNameClickListener.onMenuClick(AppMenuConfig.True_Judge_Time, holder.name_true_judge_time);
                }
            }
        });

        holder.name_off_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNameClickListener != null) {
                    mNameClickListener.onMenuClick(AppMenuConfig.Off_Condition, holder.name_off_condition);
                }
            }
        });

        holder.name_false_hold_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNameClickListener != null) {
                    mNameClickListener.onMenuClick(AppMenuConfig.False_Hold_Time, holder.name_false_hold_time);
                }
            }
        });

        // Each child's id picks the row it fills. Ids other than the seven constants reach default
        // and are ignored. Only the Comp_Mode case touches views of other rows, and only their
        // colours and visibility, so the order of the children does not change the result.
        holder.mMenuItem.getSubMenus().forEach(subMenu -> {
            switch (subMenu.getId()) {
                case AppMenuConfig.Comp_Mode:
                    // Mode 0 greys out the section and hides the other parameter values
                    if (subMenu.getValue() != null && Integer.parseInt(subMenu.getValue()) == 0) {
                        holder.seqno_comp_mode.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.seqno_comp_value1.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.seqno_comp_value2.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.seqno_on_condition.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.seqno_true_judge_time.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.seqno_off_condition.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.seqno_false_hold_time.setTextColor(mContext.getColor(R.color.LTGray));

                        holder.name_comp_mode.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.name_comp_value1.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.name_comp_value2.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.name_on_condition.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.name_true_judge_time.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.name_off_condition.setTextColor(mContext.getColor(R.color.LTGray));
                        holder.name_false_hold_time.setTextColor(mContext.getColor(R.color.LTGray));

                        // INVISIBLE rather than GONE keeps each row's space, so the layout does
                        // not shift when the mode changes. The mode value and its image stay
                        // visible and clickable, so the mode can still be changed back.
                        holder.value_comp_value1.setVisibility(View.INVISIBLE);
                        holder.img_comp_value1.setVisibility(View.INVISIBLE);
                        holder.value_comp_value2.setVisibility(View.INVISIBLE);
                        holder.img_comp_value2.setVisibility(View.INVISIBLE);
                        holder.value_on_condition.setVisibility(View.INVISIBLE);
                        holder.img_on_condition.setVisibility(View.INVISIBLE);
                        holder.value_true_judge_time.setVisibility(View.INVISIBLE);
                        holder.img_true_judge_time.setVisibility(View.INVISIBLE);
                        holder.value_off_condition.setVisibility(View.INVISIBLE);
                        holder.img_off_condition.setVisibility(View.INVISIBLE);
                        holder.value_false_hold_time.setVisibility(View.INVISIBLE);
                        holder.img_false_hold_time.setVisibility(View.INVISIBLE);
                    } else {
                        holder.seqno_comp_mode.setTextColor(mContext.getColor(R.color.Gray));
                        holder.seqno_comp_value1.setTextColor(mContext.getColor(R.color.Gray));
                        holder.seqno_comp_value2.setTextColor(mContext.getColor(R.color.Gray));
                        holder.seqno_on_condition.setTextColor(mContext.getColor(R.color.Gray));
                        holder.seqno_true_judge_time.setTextColor(mContext.getColor(R.color.Gray));
                        holder.seqno_off_condition.setTextColor(mContext.getColor(R.color.Gray));
                        holder.seqno_false_hold_time.setTextColor(mContext.getColor(R.color.Gray));

                        holder.name_comp_mode.setTextColor(mContext.getColor(R.color.Gray));
                        holder.name_comp_value1.setTextColor(mContext.getColor(R.color.Gray));
                        holder.name_comp_value2.setTextColor(mContext.getColor(R.color.Gray));
                        holder.name_on_condition.setTextColor(mContext.getColor(R.color.Gray));
                        holder.name_true_judge_time.setTextColor(mContext.getColor(R.color.Gray));
                        holder.name_off_condition.setTextColor(mContext.getColor(R.color.Gray));
                        holder.name_false_hold_time.setTextColor(mContext.getColor(R.color.Gray));

                        holder.value_comp_value1.setVisibility(View.VISIBLE);
                        holder.img_comp_value1.setVisibility(View.VISIBLE);
                        holder.value_comp_value2.setVisibility(View.VISIBLE);
                        holder.img_comp_value2.setVisibility(View.VISIBLE);
                        holder.value_on_condition.setVisibility(View.VISIBLE);
                        holder.img_on_condition.setVisibility(View.VISIBLE);
                        holder.value_true_judge_time.setVisibility(View.VISIBLE);
                        holder.img_true_judge_time.setVisibility(View.VISIBLE);
                        holder.value_off_condition.setVisibility(View.VISIBLE);
                        holder.img_off_condition.setVisibility(View.VISIBLE);
                        holder.value_false_hold_time.setVisibility(View.VISIBLE);
                        holder.img_false_hold_time.setVisibility(View.VISIBLE);
                    }

                    // Sequence number and display text come from the child itself; the display
                    // text is the p.second value stored by updateMenuData.
                    holder.seqno_comp_mode.setText(subMenu.getSeqNo());
                    holder.value_comp_mode.setText(subMenu.getDisplayValue());

                    // The value text and its image get separate listeners with the same target, so
                    // tapping either one reports the same child. Each listener keeps the child id
                    // and this bind's position.
                    holder.value_comp_mode.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    holder.img_comp_mode.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    break;

                // The remaining six cases differ only in which row's views they fill; they set
                // text and listeners and leave colour and visibility to the Comp_Mode case.
                case AppMenuConfig.Comp_Value1:
                    holder.seqno_comp_value1.setText(subMenu.getSeqNo());
                    holder.value_comp_value1.setText(subMenu.getDisplayValue());

                    holder.value_comp_value1.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    holder.img_comp_value1.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    break;

                case AppMenuConfig.Comp_Value2:
                    holder.seqno_comp_value2.setText(subMenu.getSeqNo());
                    holder.value_comp_value2.setText(subMenu.getDisplayValue());

                    holder.value_comp_value2.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    holder.img_comp_value2.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    break;

                case AppMenuConfig.On_Condition:
                    holder.seqno_on_condition.setText(subMenu.getSeqNo());
                    holder.value_on_condition.setText(subMenu.getDisplayValue());

                    holder.value_on_condition.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    holder.img_on_condition.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    break;

                case AppMenuConfig.True_Judge_Time:
                    holder.seqno_true_judge_time.setText(subMenu.getSeqNo());
                    holder.value_true_judge_time.setText(subMenu.getDisplayValue());

                    holder.value_true_judge_time.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    holder.img_true_judge_time.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    break;

                case AppMenuConfig.Off_Condition:
                    holder.seqno_off_condition.setText(subMenu.getSeqNo());
                    holder.value_off_condition.setText(subMenu.getDisplayValue());

                    holder.value_off_condition.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    holder.img_off_condition.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    break;

                case AppMenuConfig.False_Hold_Time:
                    holder.seqno_false_hold_time.setText(subMenu.getSeqNo());
                    holder.value_false_hold_time.setText(subMenu.getDisplayValue());

                    holder.value_false_hold_time.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    holder.img_false_hold_time.setOnClickListener(new ActionClickListener(subMenu.getId(), position));
                    break;

                default:
            }
        });
    }

    @Override
    public void onBindViewHolder(CompParametersAdapter.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The element is re-read because updateMenuData changed its children in place; the
            // holder may still point at it already, but re-reading keeps mMenuItem matched to
            // position.
            holder.mMenuItem = mList.get(position);

            holder.mMenuItem.getSubMenus().forEach(subMenu -> {
                switch (subMenu.getId()) {
                    case AppMenuConfig.Comp_Mode:
                        // On this path the mode value must be non-null and a decimal integer;
                        // parseInt throws NumberFormatException for null or other text. The colour
                        // and visibility rules are the same as in the full bind, so a mode changed
                        // to or from 0 regreys or restores the whole section at once.
                        if (Integer.parseInt(subMenu.getValue()) == 0) {
                            holder.seqno_comp_mode.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.seqno_comp_value1.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.seqno_comp_value2.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.seqno_on_condition.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.seqno_true_judge_time.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.seqno_off_condition.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.seqno_false_hold_time.setTextColor(mContext.getColor(R.color.LTGray));

                            holder.name_comp_mode.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.name_comp_value1.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.name_comp_value2.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.name_on_condition.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.name_true_judge_time.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.name_off_condition.setTextColor(mContext.getColor(R.color.LTGray));
                            holder.name_false_hold_time.setTextColor(mContext.getColor(R.color.LTGray));

                            holder.value_comp_value1.setVisibility(View.INVISIBLE);
                            holder.img_comp_value1.setVisibility(View.INVISIBLE);
                            holder.value_comp_value2.setVisibility(View.INVISIBLE);
                            holder.img_comp_value2.setVisibility(View.INVISIBLE);
                            holder.value_on_condition.setVisibility(View.INVISIBLE);
                            holder.img_on_condition.setVisibility(View.INVISIBLE);
                            holder.value_true_judge_time.setVisibility(View.INVISIBLE);
                            holder.img_true_judge_time.setVisibility(View.INVISIBLE);
                            holder.value_off_condition.setVisibility(View.INVISIBLE);
                            holder.img_off_condition.setVisibility(View.INVISIBLE);
                            holder.value_false_hold_time.setVisibility(View.INVISIBLE);
                            holder.img_false_hold_time.setVisibility(View.INVISIBLE);
                        } else {
                            holder.seqno_comp_mode.setTextColor(mContext.getColor(R.color.Gray));
                            holder.seqno_comp_value1.setTextColor(mContext.getColor(R.color.Gray));
                            holder.seqno_comp_value2.setTextColor(mContext.getColor(R.color.Gray));
                            holder.seqno_on_condition.setTextColor(mContext.getColor(R.color.Gray));
                            holder.seqno_true_judge_time.setTextColor(mContext.getColor(R.color.Gray));
                            holder.seqno_off_condition.setTextColor(mContext.getColor(R.color.Gray));
                            holder.seqno_false_hold_time.setTextColor(mContext.getColor(R.color.Gray));

                            holder.name_comp_mode.setTextColor(mContext.getColor(R.color.Gray));
                            holder.name_comp_value1.setTextColor(mContext.getColor(R.color.Gray));
                            holder.name_comp_value2.setTextColor(mContext.getColor(R.color.Gray));
                            holder.name_on_condition.setTextColor(mContext.getColor(R.color.Gray));
                            holder.name_true_judge_time.setTextColor(mContext.getColor(R.color.Gray));
                            holder.name_off_condition.setTextColor(mContext.getColor(R.color.Gray));
                            holder.name_false_hold_time.setTextColor(mContext.getColor(R.color.Gray));

                            holder.value_comp_value1.setVisibility(View.VISIBLE);
                            holder.img_comp_value1.setVisibility(View.VISIBLE);
                            holder.value_comp_value2.setVisibility(View.VISIBLE);
                            holder.img_comp_value2.setVisibility(View.VISIBLE);
                            holder.value_on_condition.setVisibility(View.VISIBLE);
                            holder.img_on_condition.setVisibility(View.VISIBLE);
                            holder.value_true_judge_time.setVisibility(View.VISIBLE);
                            holder.img_true_judge_time.setVisibility(View.VISIBLE);
                            holder.value_off_condition.setVisibility(View.VISIBLE);
                            holder.img_off_condition.setVisibility(View.VISIBLE);
                            holder.value_false_hold_time.setVisibility(View.VISIBLE);
                            holder.img_false_hold_time.setVisibility(View.VISIBLE);
                        }
                        // Only the display text changes here; the listeners registered in the full
                        // bind still resolve the child by id at click time, so they see the new
                        // value without being replaced.
                        holder.value_comp_mode.setText(subMenu.getDisplayValue());
                        break;

                    // The other six rows only need their display text refreshed, since their
                    // colour and visibility were set by the Comp_Mode case above.
                    case AppMenuConfig.Comp_Value1:
                        holder.value_comp_value1.setText(subMenu.getDisplayValue());
                        break;

                    case AppMenuConfig.Comp_Value2:
                        holder.value_comp_value2.setText(subMenu.getDisplayValue());
                        break;

                    case AppMenuConfig.On_Condition:
                        holder.value_on_condition.setText(subMenu.getDisplayValue());
                        break;

                    case AppMenuConfig.True_Judge_Time:
                        holder.value_true_judge_time.setText(subMenu.getDisplayValue());
                        break;

                    case AppMenuConfig.Off_Condition:
                        holder.value_off_condition.setText(subMenu.getDisplayValue());
                        break;

                    case AppMenuConfig.False_Hold_Time:
                        holder.value_false_hold_time.setText(subMenu.getDisplayValue());
                        break;

                    default:
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Fixed by the list taken in the constructor, since this class never changes the list's
        // size.
        return mList.size();
    }

    /**
     * Registers the handler for taps on row names, not on values; passing null turns name taps
     * off.
     */
    public void setOnItemClickListener(CompParametersAdapter.OnMenuNameClickListener listener) {
        this.mNameClickListener = listener;
    }

    /**
     * Registers the handler for taps on a row's value text or image; passing null turns those taps
     * off.
     */
    public void setOnValueClickListener(CompParametersAdapter.OnMenuValueClickListener listener) {
        this.mValueClickListener = listener;
    }

    /**
     * Receives the child id constant of the tapped row and that row's name view, for example
     * Comp_Value1 and name_comp_value1.
     */
    public interface OnMenuNameClickListener {
        void onMenuClick(String subMenuId, AppCompatTextView view);
    }

    /**
     * Receives the child AppSubMenu object taken from mList itself, so changes the receiver makes
     * to it show up on the next bind of that section.
     */
    public interface OnMenuValueClickListener {
        void onValueClick(AppSubMenu appSubMenu);
    }

    /**
     * Holds a title plus four views for each of the seven rows: sequence number, name, value and
     * image. All are looked up once when the holder is created, so binds do not search the view
     * tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final AppCompatTextView titleSection;
        final AppCompatTextView seqno_comp_mode;
        final AppCompatTextView seqno_comp_value1;
        final AppCompatTextView seqno_comp_value2;
        final AppCompatTextView seqno_on_condition;
        final AppCompatTextView seqno_true_judge_time;
        final AppCompatTextView seqno_off_condition;
        final AppCompatTextView seqno_false_hold_time;

        final AppCompatTextView name_comp_mode;
        final AppCompatTextView name_comp_value1;
        final AppCompatTextView name_comp_value2;
        final AppCompatTextView name_on_condition;
        final AppCompatTextView name_true_judge_time;
        final AppCompatTextView name_off_condition;
        final AppCompatTextView name_false_hold_time;

        final AppCompatTextView value_comp_mode;
        final AppCompatTextView value_comp_value1;
        final AppCompatTextView value_comp_value2;
        final AppCompatTextView value_on_condition;
        final AppCompatTextView value_true_judge_time;
        final AppCompatTextView value_off_condition;
        final AppCompatTextView value_false_hold_time;

        final AppCompatImageView img_comp_mode;
        final AppCompatImageView img_comp_value1;
        final AppCompatImageView img_comp_value2;
        final AppCompatImageView img_on_condition;
        final AppCompatImageView img_true_judge_time;
        final AppCompatImageView img_off_condition;
        final AppCompatImageView img_false_hold_time;

        /**
         * The section most recently bound into this holder; it changes on every bind, including
         * payload binds.
         */
        AppSubMenu mMenuItem;

        /**
         * Every id must exist in item_comp_parameters; findViewById returns null for a missing
         * one, and binding would then fail on that field.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;

            titleSection = view.findViewById(R.id.title_section);
            seqno_comp_mode = view.findViewById(R.id.seqno_comp_mode);
            seqno_comp_value1 = view.findViewById(R.id.seqno_comp_value1);
            seqno_comp_value2 = view.findViewById(R.id.seqno_comp_value2);
            seqno_on_condition = view.findViewById(R.id.seqno_on_condition);
            seqno_true_judge_time = view.findViewById(R.id.seqno_true_judge_time);
            seqno_off_condition = view.findViewById(R.id.seqno_off_condition);
            seqno_false_hold_time = view.findViewById(R.id.seqno_false_hold_time);

            name_comp_mode = view.findViewById(R.id.name_comp_mode);
            name_comp_value1 = view.findViewById(R.id.name_comp_value1);
            name_comp_value2 = view.findViewById(R.id.name_comp_value2);
            name_on_condition = view.findViewById(R.id.name_on_condition);
            name_true_judge_time = view.findViewById(R.id.name_true_judge_time);
            name_off_condition = view.findViewById(R.id.name_off_condition);
            name_false_hold_time = view.findViewById(R.id.name_false_hold_time);

            value_comp_mode = view.findViewById(R.id.value_comp_mode);
            value_comp_value1 = view.findViewById(R.id.value_comp_value1);
            value_comp_value2 = view.findViewById(R.id.value_comp_value2);
            value_on_condition = view.findViewById(R.id.value_on_condition);
            value_true_judge_time = view.findViewById(R.id.value_true_judge_time);
            value_off_condition = view.findViewById(R.id.value_off_condition);
            value_false_hold_time = view.findViewById(R.id.value_false_hold_time);

            img_comp_mode = view.findViewById(R.id.img_comp_mode);
            img_comp_value1 = view.findViewById(R.id.img_comp_value1);
            img_comp_value2 = view.findViewById(R.id.img_comp_value2);
            img_on_condition = view.findViewById(R.id.img_on_condition);
            img_true_judge_time = view.findViewById(R.id.img_true_judge_time);
            img_off_condition = view.findViewById(R.id.img_off_condition);
            img_false_hold_time = view.findViewById(R.id.img_false_hold_time);
        }

    }

    /**
     * Resolves the tapped child when the click happens, from mList at the stored position, instead
     * of holding the child object. It therefore hands over whatever element the list holds then.
     */
    private class ActionClickListener implements View.OnClickListener {

        String subMenuId;
        int position;

        public ActionClickListener(String subMenuId, int position) {
            this.subMenuId = subMenuId;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (mValueClickListener != null) {
                // The id stored at bind time came from this same section's child list, so a match
                // exists while the children stay unchanged. findAny returns the first match in
                // this sequential stream. Optional.get would throw NoSuchElementException if no
                // child had this id.
                Optional<AppSubMenu> sub = mList.get(position).getSubMenus()
                        .stream()
                        .filter(s -> s.getId().equals(subMenuId))
                        .findAny();
                mValueClickListener.onValueClick(sub.get());
            }
        }

    }

}
