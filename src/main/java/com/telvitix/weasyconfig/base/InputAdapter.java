/*
 * Builds a row of one-character cells in a RecyclerView for typing a bounded number digit by
 * digit, with optional sign, decimal-point and unit cells. setDigits must run first. It derives
 * min, max, the cell count and the positions of the extra cells from a DigitsSetting and the
 * current value's text, and it resets a zero-filled digit buffer. Each bound digit field writes
 * its character into that buffer at its own index and moves focus forward or back through
 * inputList. getInputResult then reads the buffer, applies the sign and checks the value against
 * min and max, returning either the raw digits or a formatted error message.
 */
package com.telvitix.weasyconfig.base;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.google.android.material.textfield.TextInputEditText;
import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.DigitsSetting;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InputAdapter extends Adapter<ViewHolder> {

    private Context mContext;
    /**
     * Total number of cells, counting the sign, decimal-point and unit cells as well as the digit
     * cells; getItemCount returns it as is.
     */
    private int digits;
    /**
     * Digit fields in the order they were first bound; index n here is meant to match index n in
     * stringBuilder, and the focus helpers index into it.
     */
    private List<TextInputEditText> inputList = new ArrayList<>();

    private int max;
    private int min;

    private boolean isSigned;
    private boolean hasDecimalPoint;
    private int decimalPoint_position;
    /**
     * Supplies the number of fraction digits and formats the error bounds; it is set only on the
     * decimal branches of setDigits.
     */
    private DecimalFormat format;

    private boolean hasUnit;
    private String unit;

    /**
     * Current sign, flipped by the sign cell; getInputResult reads it only when isSigned is set.
     */
    private boolean ifNegative;


    /**
     * Holds one character per digit cell, with sign and dot left out. getInputResult parses it as
     * an integer, so with a decimal point it holds the value scaled by 10 to the power of the
     * fraction digits.
     */
    private StringBuilder stringBuilder;

    public InputAdapter(Context context){
        mContext = context;
    }

    public void setDigits(DigitsSetting digitsSetting, String initialValue) {

        // min is the current full scale times a factor when that flag is set, otherwise the fixed
        // value; the Boolean is null-checked because not every DigitsSetting constructor sets it.
        if (digitsSetting.getMinRelatedScale()!=null&&digitsSetting.getMinRelatedScale()) {
            min = Math.round(App.getCurFullScale() * digitsSetting.getMinScaleFactor());
        } else {
            min = digitsSetting.getMinValue();
        }

        // Full scale takes precedence over the scale-related max, which takes precedence over the
        // fixed max.
        if (digitsSetting.isFullScale() != null && digitsSetting.isFullScale()) {
            max = Math.round(App.getCurDivision()*Constants.Full_Scale_Factor);
        } else if (digitsSetting.getMaxRelatedScale()!=null&&digitsSetting.getMaxRelatedScale()) {
            max = Math.round(App.getCurFullScale() * digitsSetting.getMaxScaleFactor());
        } else {
            max = digitsSetting.getMaxValue();
        }
        // There is one digit cell per character of max, e.g. max 2000 gives 4 cells and the buffer
        // "0000".
        digits = String.valueOf(max).length();

        stringBuilder = new StringBuilder(digits);
        // The fields of an earlier layout are bound again from scratch.
        inputList.clear();
        for (int i = 0; i < digits; i++) {
            stringBuilder.insert(i, "0");
        }


        isSigned = digitsSetting.getSigned();
        if (isSigned) {
            digits++;
        }

        if (digitsSetting.isSystemDecimalRelated()) {
            format = App.getCurDecimalFormat();
            if (format.getMaximumFractionDigits() > 0) {
                hasDecimalPoint = true;
                // The dot index is counted after the sign cell is added, so it leaves exactly the
                // fraction digits to its right. For example, unsigned max 9999 with 2 fraction
                // digits gives the dot at 2 and the cells digit, digit, dot, digit, digit.
                decimalPoint_position = digits - format.getMaximumFractionDigits();
                digits++;
            } else {
                hasDecimalPoint = false;
            }

        } else if (digitsSetting.isHasDecimalPoint()) {
            hasDecimalPoint = true;
            format = digitsSetting.getDecimalFormat();
            decimalPoint_position = digits - format.getMaximumFractionDigits();
            digits++;
        } else {
            hasDecimalPoint = false;
        }

        // A current value that ends in a non-digit has a unit. Removing its first number leaves
        // the unit, e.g. "12.5kg" gives "kg", which is shown in an extra last cell.
        if (hasUnit = initialValue.matches(".*\\D$")) {
            unit = initialValue.replaceFirst("[0-9]\\d*\\.?\\d*", "");
            digits++;
        }



        // Rebuilds every cell with the new count and cell types.
        notifyDataSetChanged();
    }

    /**
     * Works only after at least one digit cell has been bound, since inputList is filled during
     * binding.
     */
    public TextInputEditText getFirstInput() {
        return inputList.get(0);
    }

    public Pair<Boolean, String> getInputResult() {

        String result = stringBuilder.toString();

        // The sign is prepended so that parseInt yields a negative value, e.g. the buffer "0050"
        // with minus gives -50.
        if (isSigned) {
            if (ifNegative) {
                result = "-".concat(result);
            }
        }

        // When the value is in range, this returns true with the raw digit string, such as
        // "-0050"; for a decimal setting, "1234" stands for 12.34.
        if (min<=Integer.parseInt(result)&& max >=Integer.parseInt(result)){
            return new Pair(Boolean.valueOf(true),result);
        }

        String temp_upperEdge ;
        String temp_lowerEdge ;
        // When the value is out of range, the value and both bounds are converted to their shown
        // form for the error text.
        if(hasDecimalPoint) {
            // Dividing turns scaled integers back into shown values, e.g. 12345 / 100 = 123.45
            // with 2 fraction digits.
            float temp = (float)Math.pow(10.0,format.getMaximumFractionDigits());
            result = String.valueOf(Integer.parseInt(result)/temp);
            temp_upperEdge =String.valueOf(max/temp);
            temp_lowerEdge =String.valueOf(min/temp);
        }else{
            temp_upperEdge = String.valueOf(max);
            temp_lowerEdge = String.valueOf(min);
        }
        if(hasDecimalPoint) {
            if (hasUnit) {
                result = format.format(Float.parseFloat(result)).concat(unit);
            } else {
                result = format.format(Float.parseFloat(result));
            }
        }else{
            if (hasUnit) {
                result = result.concat(unit);
            }
        }

        if(hasDecimalPoint) {
            if (hasUnit) {
                temp_upperEdge = format.format(Float.parseFloat(temp_upperEdge)).concat(unit);
            } else {
                temp_upperEdge = format.format(Float.parseFloat(temp_upperEdge));
            }
        }else{
            if (hasUnit) {
                temp_upperEdge = temp_upperEdge.concat(unit);
            }
        }

        if(hasDecimalPoint) {
            if (hasUnit) {
                temp_lowerEdge = format.format(Float.parseFloat(temp_lowerEdge)).concat(unit);
            } else {
                temp_lowerEdge = format.format(Float.parseFloat(temp_lowerEdge));
            }
        }else{
            if (hasUnit) {
                temp_lowerEdge = temp_lowerEdge.concat(unit);
            }
        }


        // The message takes the entered value, then the upper bound, then the lower bound, each
        // with the unit appended if there is one.
        String err = String.format(mContext.getString(R.string.input_error),result,temp_upperEdge,temp_lowerEdge);

        return new Pair<>(Boolean.valueOf(false),err);


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Unit and sign cells share the text layout; each one gets its text in onBindViewHolder.
        if (viewType == Type_Input) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_digit, parent, false);
            return new InputViewHolder(view);
        }
        if (viewType == Type_DecimalPoint) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_dot, parent, false);
            return new DotViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_other, parent, false);
            return new OtherViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == Type_Unit) {
            OtherViewHolder holder = (OtherViewHolder) viewHolder;
            holder.textView.setText(unit);
        } else if (getItemViewType(position) == Type_DecimalPoint) {

            DotViewHolder holder = (DotViewHolder) viewHolder;
        } else if (getItemViewType(position) == Type_Sign) {
            OtherViewHolder holder = (OtherViewHolder) viewHolder;
            holder.textView.setText(ifNegative ? "-" : "+");
            holder.textView.setTextColor(Color.parseColor("#972400"));
            // The sign cell shows the sign that ifNegative holds, "+" at first. Tapping it flips
            // the shown sign and ifNegative, which getInputResult reads.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.textView.getText().toString().equals("+")) {
                        holder.textView.setText("-");
                        ifNegative=true;
                    } else {
                        holder.textView.setText("+");
                        ifNegative=false;
                    }
                }
            });

        } else {
            InputViewHolder holder = (InputViewHolder) viewHolder;
            // The first bind of a digit cell appends its field, so the list order follows bind
            // order. The focus helpers rely on this matching the buffer order.
            if (!inputList.contains(holder.editText)) {
                inputList.add(holder.editText);
            }

            holder.editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (i == KeyEvent.KEYCODE_DEL) {
                            if (holder.editText.getText().length() == 0) {
                                // The listener captures this bind's adapter position. n is the
                                // buffer index after skipping the sign cell and, for cells past
                                // the dot, the dot cell. Pressing delete on an empty field zeroes
                                // that index and moves focus back.
                                int n = position;
                                if (isSigned) {
                                    n--;
                                }
                                if (hasDecimalPoint && position + 1 > decimalPoint_position) {
                                    n--;
                                }
                                stringBuilder.replace(n, n + 1, "0");
                                focusPre(n);
                            }
                        }
                    }
                    return false;
                }
            });

            // A rebound field drops the watcher of its earlier position first.
            holder.editText.removeTextChangedListener(holder.watcher);
            holder.editText.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Uses the same position-to-buffer mapping as the delete key, e.g. signed with
                    // the dot at 3, position 4 maps to buffer index 2.
                    int n = position;
                    if (isSigned) {
                        n--;
                    }
                    if (hasDecimalPoint && position + 1 > decimalPoint_position) {
                        n--;
                    }

                    // The buffer takes the field's text, or "0" for an empty field, before the
                    // input is checked.
                    stringBuilder.replace(n, n + 1, editable.toString().isEmpty() ? "0" : editable.toString());

                    if (editable.length() != 0) {



                        // A single non-digit is replaced by "0". That setText runs this watcher
                        // again, which writes "0" into the buffer.
                        boolean matches = editable.toString().matches("[^0-9]");
                        if (matches) {
                            holder.editText.setText("0");
                            return;
                        }
                        // Every digit field but the last moves focus to the next field; once all
                        // fields are bound, the size of inputList equals the digit count.
                        if ((n + 1) != inputList.size()) {
                            holder.editText.clearFocus();

                            focusNext(n);
                        }
                    }
                }
            });


            // The field at list index 0 takes focus and forces the soft keyboard open each time it
            // is bound.
            if (inputList.indexOf(holder.editText) == 0) {
                holder.editText.setFocusable(true);
                holder.editText.setFocusableInTouchMode(true);
                holder.editText.requestFocus();

                InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            } else {
                // The last digit field gets the Send action on the keyboard.
                if (inputList.indexOf(holder.editText) == (stringBuilder.length() - 1)) {
                    holder.editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                }
            }
        }
    }

    /**
     * Moves focus to the digit field after index n; at the last field it does nothing.
     */
    private void focusNext(int n) {
        int sum = n + 1;
        if (sum < inputList.size()) {
            inputList.get(sum).requestFocus();
        }
    }

    /**
     * Moves focus to the digit field before index n; at index 0 it does nothing.
     */
    private void focusPre(int n) {
        if (n > 0) {
            inputList.get(n - 1).requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return digits;
    }

    @Override
    public int getItemViewType(int position) {
        // The sign sits at position 0, the unit at the last position and the dot at
        // decimalPoint_position; all other positions are digit cells.
        if (isSigned) {
            if (position + 1 == 1) {
                return Type_Sign;
            }
        }
        if (hasUnit) {
            if (position + 1 == digits) {
                return Type_Unit;
            }
        }
        if (hasDecimalPoint) {
            if (position == decimalPoint_position) {
                return Type_DecimalPoint;
            }
        }
        return Type_Input;
    }

    private static final int Type_Input = 0;
    private static final int Type_Unit = 1;
    private static final int Type_DecimalPoint = 2;
    private static final int Type_Sign = 3;


    class InputViewHolder extends ViewHolder {
        final View mView;
        final TextInputEditText editText;
        /**
         * Kept so that a rebind can remove the watcher added for the earlier position.
         */
        TextWatcher watcher;

        InputViewHolder(View view) {
            super(view);
            mView = view;
            editText = view.findViewById(R.id.input_editText);
        }
    }

    class DotViewHolder extends ViewHolder {
        final View mView;
        final AppCompatImageView dot;

        DotViewHolder(View view) {
            super(view);
            mView = view;
            dot = view.findViewById(R.id.input_dot);
        }
    }

    class OtherViewHolder extends ViewHolder {
        final View mView;
        final AppCompatTextView textView;

        OtherViewHolder(View view) {
            super(view);
            mView = view;
            textView = view.findViewById(R.id.input_tv);
        }
    }


}
