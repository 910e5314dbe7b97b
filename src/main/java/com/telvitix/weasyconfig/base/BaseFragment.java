/*
 * Base class for the app's settings screens: it keeps the hosting MainActivity and an
 * activity-scoped MainViewModel, and shows the editing dialogs for a menu item. Each dialog first
 * checks the page's remote-edit flag in ifRemoteEditAllowed, then works on a deepClone of the item
 * and hands the edited copy to mActivity.pushWriteCommand. updateProtectionData fills the App
 * protection flags that ifRemoteEditAllowed later reads, so a stale or missing flag changes which
 * dialogs open. On every resume the fragment observes the view model's data with btDataObserver,
 * which a subclass must assign beforehand.
 */
package com.telvitix.weasyconfig.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.SubMenuSettingConfig;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.bean.SubMenuSetting;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.ui.MainActivity;
import com.telvitix.weasyconfig.ui.MainViewModel;
import com.telvitix.weasyconfig.ui.common.CommonBottomDialogFragment;
import com.telvitix.weasyconfig.utils.LoadingDialog;

import java.util.List;
import java.util.stream.Collectors;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreate and used by every dialog and check below.
     */
    protected MainActivity mActivity;
    /**
     * Scoped to the activity through ViewModelProvider(mActivity), so all fragments of the same
     * MainActivity share this instance and its data.
     */
    protected MainViewModel mViewModel;
    /**
     * Holds the last dialog made by showLoading, so a later showLoading or hideLoading can dismiss
     * it.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Registered on the view model's data in getData; must be assigned before onResume runs.
     */
    protected Observer btDataObserver;

    /**
     * Stays 0 until setParentSeqNo is called.
     */
    protected int parentSeqNo = 0;

    protected void setParentSeqNo(int seqNo) {
        parentSeqNo = seqNo;
    }

    public int getParentSeqNo() {
        return parentSeqNo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
        mViewModel = new ViewModelProvider(mActivity).get(MainViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the observer is registered again every time the screen comes
        // back.
        getData();
    }

    protected void getData() {
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
        // LiveData ignores a repeat registration of the same observer with the same owner, so
        // repeated resumes add no second copy.
        mViewModel.getDataHash().observe(getViewLifecycleOwner(), btDataObserver);
    }

    /**
     * Splits the reply on runs of whitespace and reads flags from tokens 3 and 4. The input needs
     * at least five tokens or the array access throws. All eight bits of token 3 are used, but
     * only the low three bits of token 4.
     */
    public void updateProtectionData(String btData) {

        String[] dataArray = btData.split("\\s+");

        // Each flag is one mask bit of the token, tested by
        // CommandReceive.readBitAndOperationResult; the masks step from 0b00000001 up to
        // 0b10000000.
        boolean basicEdit = CommandReceive.readBitAndOperationResult(dataArray[3], 0b00000001);
        boolean basicPwd = CommandReceive.readBitAndOperationResult(dataArray[3], 0b00000010);
        boolean weightCal = CommandReceive.readBitAndOperationResult(dataArray[3], 0b00000100);
        boolean weightHwd = CommandReceive.readBitAndOperationResult(dataArray[3], 0b00001000);
        boolean weightPwd = CommandReceive.readBitAndOperationResult(dataArray[3], 0b00010000);
        boolean appEdit = CommandReceive.readBitAndOperationResult(dataArray[3], 0b00100000);
        boolean appPwd = CommandReceive.readBitAndOperationResult(dataArray[3], 0b01000000);
        boolean dataTransEdit = CommandReceive.readBitAndOperationResult(dataArray[3], 0b10000000);
        boolean dataTransPwd = CommandReceive.readBitAndOperationResult(dataArray[4], 0b00000001);
        boolean maintenanceEdit = CommandReceive.readBitAndOperationResult(dataArray[4], 0b00000010);
        boolean maintenancePwd = CommandReceive.readBitAndOperationResult(dataArray[4], 0b00000100);

        // Keys are the page constant plus a suffix. ifRemoteEditAllowed reads only the _EDIT keys
        // and the Weight_Cal_Page _CAL key, so the names must stay in step with that method.
        App.setBaseProtection(AppMenuConfig.Basic_Page + "_EDIT", basicEdit);
        App.setBaseProtection(AppMenuConfig.Basic_Page + "_PWD", basicPwd);
        App.setBaseProtection(AppMenuConfig.Weight_Cal_Page + "_CAL", weightCal);
        App.setBaseProtection(AppMenuConfig.Weight_Cal_Page + "_HWD", weightHwd);
        App.setBaseProtection(AppMenuConfig.Weight_Cal_Page + "_PWD", weightPwd);
        App.setBaseProtection(AppMenuConfig.Application_Page + "_EDIT", appEdit);
        App.setBaseProtection(AppMenuConfig.Application_Page + "_PWD", appPwd);
        App.setBaseProtection(AppMenuConfig.Data_Trans_Page + "_EDIT", dataTransEdit);
        App.setBaseProtection(AppMenuConfig.Data_Trans_Page + "_PWD", dataTransPwd);
        App.setBaseProtection(AppMenuConfig.Maintenance_Page + "_EDIT", maintenanceEdit);
        App.setBaseProtection(AppMenuConfig.Maintenance_Page + "_PWD", maintenancePwd);

    }

    /**
     * @param targetSubMenu 界面设置项
     * @description 底部栏选择器
     */
    public void showDialog_BottomSheet(AppSubMenu targetSubMenu) {
        // A null value means the item's current setting is not known yet, so the picker is refused
        // with an error instead of opening.
        if (targetSubMenu.getValue() == null) {
            mActivity.showErrorDialog(getString(R.string.empty_value_error), true);
            return;
        }

        if (!ifRemoteEditAllowed(targetSubMenu.getSeqNo())) return;

        // The dialog works on this copy rather than on targetSubMenu, and the listener sends the
        // item it receives back to pushWriteCommand.
        AppSubMenu subMenu = targetSubMenu.deepClone();

        CommonBottomDialogFragment bottomDialog = CommonBottomDialogFragment.newInstance(subMenu);

        bottomDialog.setOnItemClickListener(new CommonBottomDialogFragment.ItemSelectedListener() {
            @Override
            public void onItemClicked(AppSubMenu subMenu) {
                mActivity.pushWriteCommand(subMenu);
            }
        });

        bottomDialog.show(getParentFragmentManager(), "dialog");

    }

    /**
     * @param targetSubMenu 界面设置项
     * @description 文本输入框
     */
    public void showDialog_Text_Keyboard(AppSubMenu targetSubMenu) {

        // Same null guard as the bottom sheet, since the input adapter is seeded from the display
        // value below.
        if (targetSubMenu.getValue() == null) {
            mActivity.showErrorDialog(getString(R.string.empty_value_error), true);
            return;
        }

        if (!ifRemoteEditAllowed(targetSubMenu.getSeqNo())) return;

        AppSubMenu subMenu = targetSubMenu.deepClone();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setCancelable(true);

        View view = View.inflate(mActivity, R.layout.dialog_text_keyboard, null);
        builder.setView(view);

        RecyclerView rv = view.findViewById(R.id.input_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal layout lays the adapter's input cells out side by side in one row.
        rv.setLayoutManager(layoutManager);
        rv.setNestedScrollingEnabled(false);

        InputAdapter inputAdapter = new InputAdapter(this.mActivity);
        // The adapter gets the item's digit layout and its current display value as the starting
        // input.
        inputAdapter.setDigits(subMenu.getDigitsSetting(), subMenu.getDisplayValue());
        rv.setAdapter(inputAdapter);

        AppCompatButton okBtn = view.findViewById(R.id.okBtn);
        AppCompatButton cancelBtn = view.findViewById(R.id.cancelBtn);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Clearing these two window flags lets the dialog take focus and show the soft keyboard
        // for its input cells; it is done once the dialog exists, after show.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first tells whether the input passed the adapter's checks; second is the new
                // value when it did, or the message to show when it did not.
                Pair<Boolean, String> res = inputAdapter.getInputResult();
                if (res.first) {
                    subMenu.setValue(res.second);
                    mActivity.pushWriteCommand(subMenu);
                    // For any id beginning with analog_cal_, a write is followed by a re-read of
                    // the Analog_Cal parent item, so that screen shows fresh values from the
                    // device.
                    if (subMenu.getId().matches("^analog_cal_.*")) {
                        AppSubMenu parentSubMenu = AppMenuConfig.getParentSubMenu(AppMenuConfig.Analog_Cal);
                        mActivity.pushToReadSubMenu(parentSubMenu);
                    }
                    dialog.dismiss();

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's state; it is called after dismiss so
                    // the keyboard opened for the dialog does not stay on screen.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } else {
                    // The dialog stays open on invalid input so the user can correct it.
                    Snackbar.make(okBtn, res.second, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
    }

    /**
     * @param targetSubMenu 界面设置项
     * @description IP字段输入框
     */
    public void showDialog_Text_IP(AppSubMenu targetSubMenu) {

        // Unlike the other dialogs there is no null-value check here; the four fields start empty.
        if (!ifRemoteEditAllowed(targetSubMenu.getSeqNo())) return;

        // IP_Config cannot be edited while App.getCurOptionalBoard(2) returns "2"; the comparison
        // is written as "2".equals so a null board value just skips the block.
        if (targetSubMenu.getId().equals(AppMenuConfig.IP_Config) && "2".equals(App.getCurOptionalBoard(2))) {
            mActivity.showErrorDialog(getString(R.string.notAllowed_opt_board_2_value_2), true);
            return;
        }

        AppSubMenu subMenu = targetSubMenu.deepClone();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setCancelable(true);

        View view = View.inflate(mActivity, R.layout.dialog_text_ip, null);
        builder.setView(view);

        TextInputEditText ip_1 = view.findViewById(R.id.ip_1);
        TextInputEditText ip_2 = view.findViewById(R.id.ip_2);
        TextInputEditText ip_3 = view.findViewById(R.id.ip_3);
        TextInputEditText ip_4 = view.findViewById(R.id.ip_4);

        // Each field gets its own watcher so a value over 255 clears only the field it was typed
        // into.
        ip_1.addTextChangedListener(new IPValueWatcher(ip_1));
        ip_2.addTextChangedListener(new IPValueWatcher(ip_2));
        ip_3.addTextChangedListener(new IPValueWatcher(ip_3));
        ip_4.addTextChangedListener(new IPValueWatcher(ip_4));

        AppCompatButton okButton = view.findViewById(R.id.okBtn);
        AppCompatButton cancelBtn = view.findViewById(R.id.cancelBtn);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data1 = ip_1.getEditableText().toString();
                String data2 = ip_2.getEditableText().toString();
                String data3 = ip_3.getEditableText().toString();
                String data4 = ip_4.getEditableText().toString();
                // Empty fields count as 0. For example 192, 168, an empty field and 1 become the
                // value 192, 168, 0 and 1 joined by Constants.MultiCommandDataDelimiter.
                data1 = data1.isEmpty() ? "0" : data1;
                data2 = data2.isEmpty() ? "0" : data2;
                data3 = data3.isEmpty() ? "0" : data3;
                data4 = data4.isEmpty() ? "0" : data4;
                String newIP = data1.concat(Constants.MultiCommandDataDelimiter).concat(data2).concat(Constants.MultiCommandDataDelimiter).concat(data3).concat(Constants.MultiCommandDataDelimiter).concat(data4);
                subMenu.setValue(newIP);
                mActivity.pushWriteCommand(subMenu);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @param targetSubMenu 界面设置项
     * @description 单选列表对话框
     */
    public void showDialog_Dialog_Radio(AppSubMenu targetSubMenu) {

        if (targetSubMenu.getValue() == null) {
            mActivity.showErrorDialog(getString(R.string.empty_value_error), true);
            return;
        }

        if (!ifRemoteEditAllowed(targetSubMenu.getSeqNo())) return;

        AppSubMenu subMenu = targetSubMenu.deepClone();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The title string is looked up by name: the item id plus _setting must exist as a string
        // resource in the app package.
        builder.setTitle(getString(getResources().getIdentifier(subMenu.getId().concat("_setting"), "string", mActivity.getPackageName())));
        builder.setCancelable(true);

        // Marks each option returned by SubMenuSettingConfig for this id as selected when its
        // integer key equals the item's value parsed as an int. The value must hold an integer, or
        // parseInt throws.
        List<SubMenuSetting> menuSettingList = SubMenuSettingConfig.get(subMenu.getId())
                .stream().map(subMenuSetting -> {
                    subMenuSetting.setSelected(subMenuSetting.getKey() == Integer.parseInt(subMenu.getValue()));
                    return subMenuSetting;
                }).collect(Collectors.toList());

        String[] items = new String[menuSettingList.size()];
        int defaultItem = 0;
        for (int i = 0; i < menuSettingList.size(); i++) {
            SubMenuSetting menuSetting = menuSettingList.get(i);
            // Label resource name is the setting id, an underscore and the key, plus _long for
            // options with a long name; for example id x and key 3 give x_3 or x_3_long.
            String strRes = menuSetting.getId().concat("_" + menuSetting.getKey());
            if (menuSetting.isHasLongName()) {
                strRes = strRes.concat("_long");
            }
            items[i] = getString(getResources().getIdentifier(strRes, "string", mActivity.getPackageName()));
            // If several options are marked selected, the last one wins. If none is, the first row
            // is preselected.
            if (menuSetting.isSelected()) {
                defaultItem = i;
            }
        }

        builder.setSingleChoiceItems(items, defaultItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes the clicked list position as the new value, then closes the dialog; a
                // single tap commits with no confirm button.
                subMenu.setValue(String.valueOf(which));
                mActivity.pushWriteCommand(subMenu);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * @param targetSubMenu 界面设置项
     * @description 重置按钮
     */
    public void showDialog_Button_Reset(AppSubMenu targetSubMenu) {

        // Only the remote-edit gate runs here; the reset confirmation itself is left to
        // MainActivity.showResetDialog with the item id.
        if (!ifRemoteEditAllowed(targetSubMenu.getSeqNo())) return;

        mActivity.showResetDialog(targetSubMenu.getId());
    }

    public void showDialog_Language(AppSubMenu targetSubMenu) {

        if (targetSubMenu.getValue() == null) {
            mActivity.showErrorDialog(getString(R.string.empty_value_error), true);
            return;
        }

        if (!ifRemoteEditAllowed(targetSubMenu.getSeqNo())) return;

        AppSubMenu subMenu = targetSubMenu.deepClone();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.language_setting));
        builder.setCancelable(true);

        // The value is the index of one of two language options; any value above 1 preselects the
        // first option. The value must parse as an int.
        int index = Integer.parseInt(subMenu.getValue());
        if (index > 1) {    //超出选项范围时默认选中第一项
            index = 0;
        }
        String[] items = new String[]{getString(R.string.print_language_0),
                getString(R.string.print_language_1)};

        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As with the radio dialog, the chosen position itself becomes the written value.
                subMenu.setValue(String.valueOf(which));
                mActivity.pushWriteCommand(subMenu);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The first character of seqNo picks the page (1 to 5) and its protection flag. A flag of
     * false shows that page's error and returns false. A null flag, meaning it was never set,
     * counts as allowed. For example seqNo 203 checks the Weight_Cal_Page _CAL flag. seqNo must be
     * non-empty, since charAt(0) throws on an empty string.
     */
    public boolean ifRemoteEditAllowed(String seqNo) {

        Boolean remoteEditAllowed = true;

        switch (seqNo.charAt(0)) {
            case '1':
                //基础参数页
                remoteEditAllowed = App.getBaseProtection(AppMenuConfig.Basic_Page + "_EDIT");
                if (remoteEditAllowed != null && !remoteEditAllowed) {
                    mActivity.showErrorDialog(getString(R.string.notAllowed_RemoteEdit_BasicPage), true);
                    return false;
                }
                break;
            case '2':
                //称重和标定页
                remoteEditAllowed = App.getBaseProtection(AppMenuConfig.Weight_Cal_Page + "_CAL");
                if (remoteEditAllowed != null && !remoteEditAllowed) {
                    mActivity.showErrorDialog(getString(R.string.notAllowed_RemoteCal_Weight_And_Cal_Page), true);
                    return false;
                }
                break;
            case '3':
                //应用程序页
                remoteEditAllowed = App.getBaseProtection(AppMenuConfig.Application_Page + "_EDIT");
                if (remoteEditAllowed != null && !remoteEditAllowed) {
                    mActivity.showErrorDialog(getString(R.string.notAllowed_RemoteEdit_ApplicationPage), true);
                    return false;
                }
                break;
            case '4':
                //数据传输页
                remoteEditAllowed = App.getBaseProtection(AppMenuConfig.Data_Trans_Page + "_EDIT");
                if (remoteEditAllowed != null && !remoteEditAllowed) {
                    mActivity.showErrorDialog(getString(R.string.notAllowed_RemoteEdit_Data_Trans_Page), true);
                    return false;
                }
                break;
            case '5':
                //系统维护页
                remoteEditAllowed = App.getBaseProtection(AppMenuConfig.Maintenance_Page + "_EDIT");
                if (remoteEditAllowed != null && !remoteEditAllowed) {
                    mActivity.showErrorDialog(getString(R.string.notAllowed_RemoteEdit_MaintenancePage), true);
                    return false;
                }
                break;
            default:
                //其他页面无需校验
                return true;
        }

        // Reached only after a page check did not return false, so this is true whenever the flag
        // is null or true.
        return remoteEditAllowed == null || remoteEditAllowed;
    }

    public void showTooltips(String id, AppCompatTextView view) {
        View tooltipView = View.inflate(getContext(), R.layout.tooltip, null);
        AppCompatTextView textView = tooltipView.findViewById(R.id.tooltip_info);
        String settingName = id.concat("_tips");
        // getIdentifier returns 0 when no string named id plus _tips exists, which the next check
        // turns into the empty-tips text.
        int identifier = getResources().getIdentifier(settingName, "string", getContext().getPackageName());
        if (identifier == 0) {  //若根据id找不到提示信息，则显示空提示信息
            identifier = R.string.empty_tips;
        }
        textView.setText(getString(identifier));
        // The true argument makes the popup focusable; together with outside touch it closes when
        // the user taps elsewhere.
        PopupWindow popup = new PopupWindow(tooltipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOverlapAnchor(true);

        // Offsets are in pixels: 20 to the right, and down by the anchor height minus 48, with the
        // popup allowed to overlap its anchor.
        popup.showAsDropDown(view, 20, view.getHeight() - 48, Gravity.BOTTOM);
    }

    public void showLoading(String msg, boolean cancelOutside) {
        // Only one loading dialog is kept: any visible one is dismissed before the reference is
        // replaced.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog.Builder(getContext())
                .setMessage(msg.isEmpty() ? getString(R.string.loading_text) : msg)
                .setCancelable(cancelOutside)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        // The reference is kept after dismiss; the next showLoading replaces it.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Limits one IP field to 0 to 255 as the user types; an empty field reads as 0.
     */
    private class IPValueWatcher implements TextWatcher {
        TextInputEditText editText;

        public IPValueWatcher(TextInputEditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String data1 = s.length() == 0 ? "0" : s.toString();
            // The field must hold digits only, or parseInt throws.
            int octet = Integer.parseInt(data1);
            if (octet > 255) {
                Snackbar.make(editText, R.string.ip_value_exceed_range, Snackbar.LENGTH_LONG).show();
                // Setting the text to empty runs afterTextChanged again with length 0, which reads
                // as 0 and passes, so the clear does not loop.
                editText.setText("");
            }
        }
    }

}
