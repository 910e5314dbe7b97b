/*
 * Backs up and restores device settings over a bound Bluetooth LE service, using Modbus-style
 * request and response frames. A backup walks a queue of menu commands built from AppMenuConfig.
 * It reads each entry, or writes a print line number, decodes the reply and stores it through
 * BackUpViewModel, then moves on once the save is reported or the write is acknowledged. A restore
 * loads the settings of a chosen backup, drops entries that the fitted optional boards or the
 * remote-edit permissions exclude, and writes them one at a time. Replies arrive as broadcasts and
 * collect in the static receiveBuffer, which the receiver checks for length and CRC before it
 * retries or advances. The ifBackup and ifRestore flags together with commandIndex hold the shared
 * progress, and the buttons only get listeners after the service connection reports a connected
 * device.
 */
package com.telvitix.weasyconfig.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.BluetoothLeService;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.bean.DigitsSetting;
import com.telvitix.weasyconfig.data.entity.EquipmentEntity;
import com.telvitix.weasyconfig.data.entity.SettingEntity;
import com.telvitix.weasyconfig.modbus.CRC16;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.CommonDialog;
import com.telvitix.weasyconfig.utils.ConvertUtils;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.ModalDialog;
import com.telvitix.weasyconfig.utils.ToastUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class BackUpActivity extends AppCompatActivity {
    private static final String TAG = "BluetoothLeService";

    private BackUpViewModel mViewModel;
    /**
     * Null until onServiceConnected runs, so every handler that sends commands depends on the
     * binding having completed first.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * 接收蓝牙数据内容
     */
    public static StringBuffer receiveBuffer = new StringBuffer();
    /**
     * 蓝牙名称
     */
    private String mBluetoothDeviceName = null;

    private AppCompatTextView deviceNameText;
    private AppCompatImageView deviceImg;
    private FloatingActionButton backupBtn;
    private LinearLayoutCompat emptyView;
    private SwipeRecyclerView mRecyclerView;
    private BackUpListAdapter mAdapter;

    private CommonDialog commonDialog;
    private AlertDialog backupDialog;
    private ModalDialog errorDialog;

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * True while a backup is in progress. The receiver tests this flag before ifRestore, and the
     * restore path clears it, so replies are routed to only one of the two sequences.
     */
    private boolean ifBackup = false;
    private boolean ifRestore = false;
    /**
     * Position in commandList during a backup, or in restoreList during a restore. startBackUp and
     * configRestoreCommands reset it to 0, and each send method increments it only when called
     * with true.
     */
    private int commandIndex = 0;
    /**
     * Holds the restore load subscription. It is cleared when a restore finishes and in onDestroy.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * The backup queue. initCommandQueue rebuilds it, and generalPrintCommand appends print line
     * entries to it while a backup is running, so its size can grow mid-run.
     */
    private final List<AppSubMenu> commandList = new ArrayList<>();
    /**
     * Mirrors the rows shown in the adapter, so swipe menu positions index straight into it.
     */
    private final List<EquipmentEntity> backupList = new ArrayList<>();
    /**
     * Settings that remain after filtering in configRestoreCommands, written in order by
     * sendRestoreCommands.
     */
    private final List<SettingEntity> restoreList = new ArrayList<>();

    private boolean hasIOBoard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        mViewModel = new ViewModelProvider(this).get(BackUpViewModel.class);
        bindingBLEService();
        initView();
        showEmptyView(true);
        initCommandQueue();
    }

    private void bindingBLEService(){
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        LogUtil.d(TAG, "BackupActivity -- 绑定蓝牙服务");
        // BIND_AUTO_CREATE creates the service if it is not running. The outcome is reported to
        // mServiceConnection.
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        deviceNameText = findViewById(R.id.device_name);

        deviceImg = findViewById(R.id.device_img);
        deviceImg.setImageResource(R.drawable.ic_device);

        backupBtn = findViewById(R.id.fab);
        emptyView = findViewById(R.id.emptyView);

        mAdapter = new BackUpListAdapter(this);
        mRecyclerView = findViewById(R.id.rv_backup);
        // The SwipeRecyclerView takes the swipe menu creator and the click listener before its
        // adapter is set, so every row gets its restore and delete actions from the start.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * INVISIBLE rather than GONE keeps both views in the layout and only swaps which one is drawn.
     */
    private void showEmptyView(boolean isEmpty){
        if(isEmpty) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts from an empty queue each time, so calling it again before a new backup removes any
     * print line entries a previous run appended.
     */
    private void initCommandQueue(){
        commandList.clear();
        for(int i = 1; i < 5; i++){
            // The filter drops calibration entries, app_mode, and the com_setting and
            // comp_parameters parents. The latter two are replaced by the expanded per-port and
            // per-comparator copies built below.
            List<AppSubMenu> subMenus = AppMenuConfig.getSubMenus(i)
                    .stream()
                    .filter(menu -> !menu.getId().matches("^zero_cal.*|^weight_cal.*|^app_mode$|^com_setting$|^comp_parameters$"))
                    .collect(Collectors.toList());
            commandList.addAll(subMenus);
        }

        // Each comparator group under menu 3 is deep-cloned, so renaming the children does not
        // change the shared menu tree.
        AppSubMenu syncMenu = AppMenuConfig.getSubSubMenu(3, AppMenuConfig.Comp_Parameters);
        List<AppSubMenu> syncList = syncMenu.getSubMenus().stream().map(AppSubMenu::deepClone).collect(Collectors.toList());
        // Sub menu ids get the parent id, with "_parameters_" removed and "_" added, as a prefix.
        // This is done on copies, so the comparator page keeps finding AppMenuConfig's ids.
        syncList.forEach(menu -> {
            List<AppSubMenu> subMenu = menu.getSubMenus();
            String str = menu.getId().replace("_parameters_", "").concat("_");
            for( int n = 0; n < subMenu.size(); n++){
                AppSubMenu temp = subMenu.get(n);
                temp.setId(str.concat(temp.getId()));
            }
        });
        commandList.addAll(syncList);

        // A copy of the shared com_setting_which list serves as the template for the per-port
        // entries. Each element is deep-cloned again before use.
        final List<AppSubMenu> com_which = new ArrayList<AppSubMenu>(AppMenuConfig.com_setting_which){};
        // Three port parents with seqNo 41xx, 42xx and 43xx. Their empty child lists are filled by
        // the loop below.
        List<AppSubMenu> com_list = Arrays.asList(
                new AppSubMenu("41xx", AppMenuConfig.Com0_Setting, AppMenuConfig.Com_Setting, new ArrayList<AppSubMenu>()),
                new AppSubMenu("42xx", AppMenuConfig.Com1_Setting, AppMenuConfig.Com_Setting, new ArrayList<AppSubMenu>()),
                new AppSubMenu("43xx", AppMenuConfig.Com2_Setting, AppMenuConfig.Com_Setting, new ArrayList<AppSubMenu>())
        );
        // Each of the three ports gets copies of the com_setting_which entries with "com_" renamed
        // to "com<n>_". Entry x of port n uses seqNo "4<n+1><x+1>x" and the command
        // "<8000+20n+x>,1,<x>" of the port's own block. For example n=1, x=2 gives "423x" and
        // "8022,1,2".
        for (int n = 0; n < com_list.size(); n++) {
            AppSubMenu newSubMenu = com_list.get(n);
            int x = 0;
            while (x < com_which.size()){
                AppSubMenu tempMenu = com_which.get(x).deepClone();
                String id = tempMenu.getId();
                tempMenu.setId(id.replace("com_", "com" + n + "_"));
                String no = "4".concat(String.valueOf(n + 1)).concat(String.valueOf(x + 1)).concat("x");
                tempMenu.setSeqNo(no);
                tempMenu.setParentId(newSubMenu.getId());
                String command = String.valueOf(x + 8000 + 20 * n).concat(",").concat("1,").concat(String.valueOf(x));
                tempMenu.setCommandParameter(command);
                newSubMenu.getSubMenus().add(tempMenu);
                x++;
            }
            // Only the Com1 port gets an extra serial mode entry. Its seqNo 427x and command
            // 8026,1,6 fit the block pattern with n=1 and x=6: 8000+20+6 is 8026.
            if(newSubMenu.getId().equals(AppMenuConfig.Com1_Setting)){
                AppSubMenu sub = new AppSubMenu("427x", AppMenuConfig.Com1_Setting_SerialMode, "8026,1,6", Constants.DataType_Dialog_Radio, AppMenuConfig.Com1_Setting, Constants.Third_Level_Menu);
                newSubMenu.getSubMenus().add(sub);
            }
        }
        // Port parents go last, so during a backup they are read after every menu and comparator
        // entry.
        commandList.addAll(com_list);
    }

    /**
     * Only called after onServiceConnected has checked that the name is non-null and non-empty.
     * The shown name has both prefix patterns stripped, and the image is chosen by a full match of
     * the raw name.
     */
    private void initDeviceInfo(){
        String bluetoothName = mBluetoothDeviceName.replaceAll(Constants.WIPRO_Regex,"").replaceAll(Constants.COPRO_Regex,"");
        deviceNameText.setText(bluetoothName);
        if(Constants.WIPRO_Pattern.matcher(mBluetoothDeviceName).matches()){
            deviceImg.setImageResource(R.drawable.ic_wipro);
        }else if(Constants.COPRO_Pattern.matcher(mBluetoothDeviceName).matches()){
            deviceImg.setImageResource(R.drawable.ic_copro);
        }else{
            deviceImg.setImageResource(R.drawable.ic_device);
        }
    }

    private void initObservers(){
        // Reads a stored App flag when the listeners are installed.
        hasIOBoard = App.getModbusModes(Constants.Has_IO_Board_Key);

        // Leaving through the device name unregisters and unbinds first, then closes the service's
        // link and finishes without asking for confirmation.
        deviceNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unregisterAndDisconnect();
                mBluetoothLeService.disconnect();
                mBluetoothLeService.close();
                finish();
            }
        });

        deviceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier dialog is cancelled before a new one is built, because commonDialog
                // keeps only the latest instance.
                if(commonDialog != null){
                    commonDialog.cancel();
                }
                commonDialog = new CommonDialog.Builder(BackUpActivity.this)
                        .view(R.layout.dialog_common)
                        .style(R.style.CommonDialog)
                        .setTitle(R.id.txt_message, getString(R.string.backup_maintenance))
                        .setMessage(R.id.txt_content, getString(R.string.back_to_main))
                        .setMessage(R.id.txt_sure, getString(R.string.dialog_keyboard_ok))
                        .setMessage(R.id.txt_cancel, getString(R.string.dialog_keyboard_cancel))
                        .addViewOnClick(R.id.txt_sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unregisterAndDisconnect();
                                commonDialog.dismiss();
                                // After confirmation, this exit starts MainActivity explicitly
                                // instead of just finishing back to the previous screen.
                                Intent intent = new Intent(BackUpActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .addViewOnClick(R.id.txt_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                            }
                        })
                        .build();
                commonDialog.show();
            }
        });

        // The backup only starts after the user confirms in the dialog.
        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commonDialog != null){
                    commonDialog.dismiss();
                }
                commonDialog = new CommonDialog.Builder(BackUpActivity.this)
                        .view(R.layout.dialog_common)
                        .style(R.style.CommonDialog)
                        .setTitle(R.id.txt_message, getString(R.string.start_text))
                        .setMessage(R.id.txt_content, getString(R.string.backup_content))
                        .setMessage(R.id.txt_sure, getString(R.string.dialog_keyboard_ok))
                        .setMessage(R.id.txt_cancel, getString(R.string.dialog_keyboard_cancel))
                        .addViewOnClick(R.id.txt_sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startBackUp();
                                commonDialog.dismiss();
                            }
                        })
                        .addViewOnClick(R.id.txt_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                            }
                        })
                        .build();
                commonDialog.show();
            }
        });

        // This observer drives the backup forward. After each saveSettings call reports true, the
        // queue advances one entry. Resetting the status lets the next save produce a fresh
        // change. A restore does not use this path because ifBackup is false then.
        mViewModel.getSaveStatus().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isStored) {
                if(isStored && ifBackup) {
                    sendBackupCommands(true);
                    mViewModel.resetSaveStatus();
                }
            }
        });

    }

    /**
     * The progress dialog cannot be cancelled by the user. It closes one second after the last
     * command or when the activity exits.
     */
    private void startBackUp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(View.inflate(this, R.layout.dialog_backup, null));
        backupDialog = builder.create();
        backupDialog.show();

        // The progress views are looked up on the dialog after show(), because its content view
        // exists only then.
        mProgressBar = backupDialog.findViewById(R.id.progressBar);
        mProgressText = backupDialog.findViewById(R.id.progressText);
        // Restarts from the first queued command on every new backup.
        commandIndex = 0;
        initCommandQueue(); // a fresh queue, without the print lines of an earlier backup
        // Tells the view model that a backup for this device name and address begins (true). The
        // final sendBackupCommands call reports it finished (false).
        mViewModel.startOrFinishBackup(mBluetoothLeService.getConnectedDeviceName(),
                mBluetoothLeService.getConnectedDeviceAddress(), true);
        // With false the index stays at 0, so the first command is sent without skipping anything.
        sendBackupCommands(false);
    }

    /**
     * A null or out-of-range progress leaves the bar unchanged but still updates the text. The
     * receiver uses this to show a data error message. Nothing happens once the dialog has been
     * dismissed.
     */
    private void updateBackupProgress(Integer progress, String status){
        if(backupDialog != null && backupDialog.isShowing()){
            if(progress != null && progress >= 0 && progress <=100) {
                mProgressBar.setProgress(progress);
            }
            mProgressText.setText(status);
        }
    }

    /**
     * Sends the command at commandIndex, or finishes the backup when the index has passed the end.
     * true advances first (after a successful reply or a skip), false resends the current command
     * (after a bad or partial reply). It is called from the receiver, the save status observer and
     * recursively for skipped entries.
     */
    private synchronized void sendBackupCommands(boolean delay){
        // The buffer is emptied before every request, so the next reply starts at its first byte.
        if(receiveBuffer.length() > 0) {
            receiveBuffer.delete(0, receiveBuffer.length());
            receiveBuffer.setLength(0);
        }
        if(delay) {
            commandIndex++;
        }
        // The end test uses the current size, so print entries appended during the run are still
        // reached before the backup finishes.
        if(commandIndex > commandList.size() - 1){
            mViewModel.startOrFinishBackup(mBluetoothLeService.getConnectedDeviceName(),
                    mBluetoothLeService.getConnectedDeviceAddress(),false);
            updateBackupProgress(100, getString(R.string.finish_text));
            ifBackup = false;
            // The one second delay keeps the 100 percent state visible before the dialog closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(backupDialog.isShowing()) {
                        backupDialog.dismiss();
                    }
                }
            }, 1000);
        }else{
            if(!ifBackup) {
                ifBackup = true;
            }
            AppSubMenu currentCommand = commandList.get(commandIndex);

            // The optional board in slot 1 decides what is skipped. With "0", export entries,
            // analog_comm and com2_setting are skipped. With "1", only export entries. With "2",
            // analog_comm and com2_setting. Each skip recurses with true to move to the next
            // entry.
            if("0".equals(App.getCurOptionalBoard(1))){
                if(currentCommand.getId().matches(".*export.*|^analog_comm$|^com2_setting$")){
                    sendBackupCommands(true);
                    return;
                }
            }else if("1".equals(App.getCurOptionalBoard(1))){
                if(currentCommand.getId().matches(".*export.*")){
                    sendBackupCommands(true);
                    return;
                }
            }else if("2".equals(App.getCurOptionalBoard(1))){
                if(currentCommand.getId().matches("^analog_comm$|^com2_setting$")){
                    sendBackupCommands(true);
                    return;
                }
            }

            // With no board in slot 2, the network communication group is not read.
            if("0".equals(App.getCurOptionalBoard(2))) {
                if (currentCommand.getId().equals(AppMenuConfig.NetCom_Setting)) {
                    sendBackupCommands(true);
                    return;
                }
            }

            // Print line number entries are written rather than read. The write reply is a plain
            // acknowledgement, which the receiver answers by advancing.
            if(currentCommand.getId().matches(".*print_line_number_edit$")){
                mBluetoothLeService.writeToModbus(currentCommand);
            }else {
                mBluetoothLeService.readFromModbus(currentCommand);
            }
            // Integer percentage of the queue already passed. For example, index 30 of 120
            // commands gives 3000/120 = 25.
            int progress = commandIndex * 100 / commandList.size();
            // getIdentifier returns 0 when there is no string resource named after the command id,
            // which the branches below handle.
            int resId = getResources().getIdentifier(currentCommand.getId(), "string", getPackageName());

            String status;
            if(commandIndex == 0){
                status = getString(R.string.start_text);
            }else{
                if(resId == 0){
                    // Generated print content ids such as 1_2_print_line_content have no resource
                    // of their own, so they share the print_content label.
                    if(currentCommand.getId().matches("^\\d_\\d_print_line_content$")){
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, commandList.size(), getString(R.string.print_content));
                    }else {
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, commandList.size(), getString(R.string.empty_string));
                    }
                }else{
                    status = String.format(getString(R.string.backup_showing_text), commandIndex, commandList.size(), getString(resId));
                }
            }
            updateBackupProgress(progress, status);
        }
    }

    /**
     * Handles a complete, CRC-checked read reply during a backup. actionName is matched against
     * the queued command ids. With no match it returns without saving anything.
     */
    private void pushToSaveSetting(String actionName, String barcode){
        Optional<AppSubMenu> optionalSubMenu = commandList.stream()
                .filter(menu -> menu.getId().equals(actionName)).findAny();
        if(!optionalSubMenu.isPresent()) {
            return;
        }
        AppSubMenu tempSubMenu = optionalSubMenu.get();
        // A function menu entry holds one value decoded from the reply. Any other entry is a
        // parent whose child entries are each decoded from the same reply and saved together.
        if(tempSubMenu.getMenuType() == Constants.MenuType_Func){

            if(tempSubMenu.getId().matches(".*print_line_content$")){
                // Print content is decoded from ASCII codes and has no separate display value.
                String content = CommandReceive.readASCCodeData(barcode);
                tempSubMenu.setValue(content);
            }else {
                Pair<String, String> valuePair = CommandReceive
                        .readCommonMenuData(barcode, tempSubMenu, getApplicationContext());
                tempSubMenu.setValue(valuePair.first);
                tempSubMenu.setDisplayValue(valuePair.second);
            }
            LogUtil.d("menu = > " + tempSubMenu.getId() + " value => " + tempSubMenu.getValue());

            mViewModel.saveSettings(tempSubMenu);
        }else{
            // Reading Print_And_Format also extends the queue with the per-line print commands
            // derived from this reply.
            if(tempSubMenu.getId().equals(AppMenuConfig.Print_And_Format)){
                generalPrintCommand(barcode);
            }

            List<AppSubMenu> subMenu = tempSubMenu.getSubMenus();
            List<String> boardId = Arrays.asList("2", "3");
            String net_com_board = App.getCurOptionalBoard(2);
            // With board type 2 or 3 in slot 2, only the IP configuration child of the network
            // communication group is saved.
            if(boardId.contains(net_com_board) && tempSubMenu.getId().equals(AppMenuConfig.NetCom_Setting)) {
                subMenu = subMenu.stream().filter(menu -> menu.getId().equals(AppMenuConfig.IP_Config))
                        .collect(Collectors.toList());
            }

            for(AppSubMenu sub : subMenu){
                Pair<String, String> valuePair = CommandReceive
                        .readSubMenuDataFromParentMenuData(barcode, sub, getApplicationContext());
                // For IP config entries the two parts of the decoded pair are stored the other way
                // round: value gets the second element and display value the first.
                if(sub.getId().matches(".*ip_config$")){
                    sub.setValue(valuePair.second);
                    sub.setDisplayValue(valuePair.first);
                }else {
                    sub.setValue(valuePair.first);
                    sub.setDisplayValue(valuePair.second);
                }
                LogUtil.d("menu = > " + tempSubMenu.getId() + " value => " + tempSubMenu.getValue());
            }

            // One save for the whole child list. Its completion is what moves the backup to the
            // next command.
            mViewModel.saveSettings(subMenu);
        }
    }

    /**
     * Appends five commands per print line to commandList: one line number write followed by four
     * content reads. The header line count and the end line count come from the Print_And_Format
     * reply.
     */
    private void generalPrintCommand(String recData){
        int headerLines = Integer.parseInt(CommandReceive.getStringValueFromData(recData, 3, 1));

        // column0 and column are templates that are changed and then deep-cloned for each line, so
        // every queued entry is independent of the next change.
        AppSubMenu column0 = new AppSubMenu("466x", AppMenuConfig.Print_Line_Number_Edit, "8205,1,6", Constants.DataType_Text,
                AppMenuConfig.Print_And_Format, Constants.Third_Level_Menu, new DigitsSetting(0, 8));
        AppSubMenu column = new AppSubMenu("467x", AppMenuConfig.Print_Line_Content, "8206,16", Constants.DataType_Text,
                AppMenuConfig.Print_And_Format, Constants.Third_Level_Menu);

        List<AppSubMenu> lineCommands = new ArrayList<>();
        // Header lines are numbered 1 to headerLines. For example, headerLines = 2 appends ten
        // entries: number 1 with 1_1 to 1_4, then number 2 with 2_1 to 2_4.
        if(headerLines > 0) {
            for (int i = 1; i <= headerLines; i++) {
                lineCommands.clear();
                column0.setValue(String.valueOf(i));
                lineCommands.add(0, column0.deepClone());
                // The four content reads of a line use parameters 8206,4, 8210,4, 8214,4 and
                // 8218,4, that is 8206 plus 4 for each earlier column.
                for(int n = 1; n < 5; n++ ) {
                    column.setId(String.valueOf(i) + "_" + String.valueOf(n) + "_print_line_content");
                    column.setCommandParameter(String.valueOf((n-1) * 4 + 8206) + ",4");
                    lineCommands.add(n, column.deepClone());
                }
                commandList.addAll(lineCommands);
            }
        }

        int endLines = Integer.parseInt(CommandReceive.getStringValueFromData(recData, 5, 1));
        if(endLines > 0) {
            for (int i = 1; i <= endLines; i++) {
                lineCommands.clear();
                column0.setValue(String.valueOf(i + 4));
                lineCommands.add(0, column0.deepClone());
                for(int n = 1; n < 5; n++ ) {
                    column.setId(String.valueOf(i + 4) + "_" + String.valueOf(n) + "_print_line_content");
                    column.setCommandParameter(String.valueOf((n-1) * 4 + 8206) + ",4");
                    lineCommands.add(n, column.deepClone());
                }
                commandList.addAll(lineCommands);
            }
        }
    }

    /**
     * Before a restore starts, shows which pages may be edited remotely and which optional boards
     * are fitted, because the restore skips settings based on exactly these values.
     */
    private void showRestoreConfirmDialog(int id){
        if(commonDialog != null){
            commonDialog.cancel();
        }
        String basic = getString(App.getBaseProtection(AppMenuConfig.Basic_Page.concat("_EDIT")) ? R.string.allowed_RemoteEdit_BasicPage : R.string.notAllowed_RemoteEdit_BasicPage);
        String cal = getString(App.getBaseProtection(AppMenuConfig.Weight_Cal_Page.concat("_CAL")) ? R.string.allowed_RemoteCal_Weight_And_Cal_Page : R.string.notAllowed_RemoteCal_Weight_And_Cal_Page);
        String edit = getString(App.getBaseProtection(AppMenuConfig.Application_Page.concat("_EDIT")) ? R.string.allowed_RemoteEdit_ApplicationPage : R.string.notAllowed_RemoteEdit_ApplicationPage);
        String data = getString(App.getBaseProtection(AppMenuConfig.Data_Trans_Page.concat("_EDIT")) ? R.string.allowed_RemoteEdit_Data_Trans_Page : R.string.notAllowed_RemoteEdit_Data_Trans_Page);

        // The board labels are looked up by resource name, built from a fixed prefix and the board
        // value of each slot.
        int option_1 = getResources().getIdentifier("optional_board_1_info_".concat(App.getCurOptionalBoard(1)), "string", getPackageName());
        int option_2 = getResources().getIdentifier("optional_board_2_info_".concat(App.getCurOptionalBoard(2)), "string", getPackageName());
        String optional = getString(R.string.optional_board_info)
                .concat("1.").concat(getString(option_1))
                .concat(" 2.").concat(getString(option_2));
        String msg = String.format(getString(R.string.restore_content_text), basic, cal, edit, data, optional);

        commonDialog = new CommonDialog.Builder(BackUpActivity.this)
                .view(R.layout.dialog_common)
                .style(R.style.CommonDialog)
                .setTitle(R.id.txt_message, getString(R.string.restore_title_text))
                .setMessage(R.id.txt_content, msg)
                .setMessage(R.id.txt_sure, getString(R.string.dialog_keyboard_ok))
                .setMessage(R.id.txt_cancel, getString(R.string.dialog_keyboard_cancel))
                .addViewOnClick(R.id.txt_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        // The dialog is dismissed before the restore starts, so the restore's
                        // progress dialog is the only one on screen.
                        startRestore(id);
                    }
                })
                .addViewOnClick(R.id.txt_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                })
                .build();
        commonDialog.show();
    }

    /**
     * The settings of backup id are loaded on an IO thread and delivered on a new thread.
     * Everything that touches views or the command state then runs via runOnUiThread.
     */
    private void startRestore(int id){
        Disposable disposable = mViewModel.startRestore(id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<List<SettingEntity>>() {
                    @Override
                    public void accept(List<SettingEntity> settingEntities) throws Exception {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty result means there is nothing to write. A
                                // cancelable error dialog is shown instead of a progress dialog.
                                if(settingEntities != null && settingEntities.size() >= 1){
                                    configRestoreCommands(settingEntities);

                                    // Any backup dialog still open is cancelled and ifBackup is
                                    // cleared, so the receiver routes replies to
                                    // sendRestoreCommands.
                                    if(backupDialog != null){
                                        backupDialog.cancel();;
                                    }

                                    if(ifBackup) {
                                        ifBackup = false;
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(BackUpActivity.this);
                                    builder.setCancelable(false);
                                    builder.setView(View.inflate(BackUpActivity.this, R.layout.dialog_backup, null));
                                    backupDialog = builder.create();
                                    backupDialog.show();
                                    mProgressBar = backupDialog.findViewById(R.id.progressBar);
                                    mProgressText = backupDialog.findViewById(R.id.progressText);
                                    // false sends restoreList[0], because configRestoreCommands
                                    // has already reset commandIndex to 0.
                                    sendRestoreCommands(false);
                                }else {
                                    showErrorDialog(getString(R.string.backup_incomplete), true);
                                }
                            }
                        });
                    }
                });
        // Kept so that finishing a restore or destroying the activity disposes the subscription.
        mDisposable.add(disposable);
    }

    /**
     * Changes the list it is given, then copies the result into restoreList. Board filters run
     * first, then the print line settings are regrouped.
     */
    private void configRestoreCommands(List<SettingEntity> settingEntities){
        // These removals match what a backup skips for each slot 1 board value: seqNo 43 marks the
        // Com2 port block built in initCommandQueue, and export ids are matched by name.
        if("0".equals(App.getCurOptionalBoard(1))){
            List<SettingEntity> removeIniList = settingEntities.stream()
                    .filter(menu -> menu.getSeqNo().matches("^4[3,5].*") || menu.getMenuId().matches(".*export.*"))
                    .collect(Collectors.toList());
            settingEntities.removeAll(removeIniList);
        }else if("1".equals(App.getCurOptionalBoard(1))) {
            List<SettingEntity> removeIniList = settingEntities.stream()
                    .filter(menu -> menu.getMenuId().matches(".*export.*"))
                    .collect(Collectors.toList());
            settingEntities.removeAll(removeIniList);
        }else if("2".equals(App.getCurOptionalBoard(1))) {
            List<SettingEntity> removeIniList = settingEntities.stream()
                    .filter(menu -> menu.getSeqNo().matches("^4[3,5].*"))
                    .collect(Collectors.toList());
            settingEntities.removeAll(removeIniList);
        }

        List<String> noCom = Arrays.asList("0", "2");
        // For slot 2 values "0" and "2", every seqNo of the form 44?x is dropped. For "3", all of
        // them except 444x are dropped.
        if(noCom.contains(App.getCurOptionalBoard(2))){
            List<SettingEntity> removeIniList = settingEntities.stream()
                    .filter(menu -> menu.getSeqNo().matches("^44\\dx$"))
                    .collect(Collectors.toList());
            settingEntities.removeAll(removeIniList);
        }else if("3".equals(App.getCurOptionalBoard(2))) {
            List<SettingEntity> removeIniList = settingEntities.stream()
                    .filter(menu -> menu.getSeqNo().matches("^44[^4]x$"))
                    .collect(Collectors.toList());
            settingEntities.removeAll(removeIniList);
        }

        // Each print line is rebuilt as a line number write followed by its content writes, then
        // moved to the end of the list in that order so the number is selected before its contents
        // are written.
        List<SettingEntity> lineSettings = new ArrayList<>();
        Optional<SettingEntity> optionalHead = settingEntities.stream().filter(menu->menu.getMenuId().equals(AppMenuConfig.Print_HeaderLines)).findAny();
        if(optionalHead.isPresent()){
            // The stored header line count is parsed as an integer. A value of 0 leaves the
            // content settings where they are.
            int headerLines = Integer.parseInt(optionalHead.get().getMenuValue());
            if(headerLines > 0) {
                for(int i = 1; i <= headerLines; i++ ) {
                    lineSettings.clear();
                    SettingEntity column = new SettingEntity();
                    column.setMenuId(AppMenuConfig.Print_Line_Number_Edit);
                    column.setMenuValue(String.valueOf(i));
                    column.setCommandParameter("8205,1,6");
                    column.setSeqNo("466x");
                    lineSettings.add(0, column);
                    // Picks out the saved contents of line i, for example 1_1_print_line_content
                    // to 1_4_print_line_content for i = 1.
                    String regex = "^" + i + "_\\d_print_line_content$";
                    List<SettingEntity> contentSettings = settingEntities.stream().filter(menu->menu.getMenuId().matches(regex)).collect(Collectors.toList());
                    settingEntities.removeAll(contentSettings);
                    // The column digit at index 2 of the id, minus one, fills the
                    // Print_Line_Content_Edit format. For example, 1_3_print_line_content gives
                    // column 2.
                    lineSettings.addAll(contentSettings.stream().peek(menu->{menu.setMenuId(String.format(AppMenuConfig.Print_Line_Content_Edit, Integer.parseInt(menu.getMenuId().substring(2, 3)) -1));}).collect(Collectors.toList()));
                    // The regrouped entries go to the end of the list, after every other setting.
                    settingEntities.addAll(lineSettings);
                }
            }
        }

        // End lines use the same regrouping, with numbers i + 4 matching the numbering
        // generalPrintCommand gave them during backup.
        Optional<SettingEntity> optionalEnd = settingEntities.stream().filter(menu->menu.getMenuId().equals(AppMenuConfig.Print_EndLines)).findAny();
        if(optionalEnd.isPresent()){
            int endLines = Integer.parseInt(optionalEnd.get().getMenuValue());
            if(endLines > 0) {
                for(int i = 1; i <= endLines; i++ ) {
                    lineSettings.clear();
                    SettingEntity column = new SettingEntity();
                    column.setMenuId(AppMenuConfig.Print_Line_Number_Edit);
                    column.setMenuValue(String.valueOf(i + 4));
                    column.setCommandParameter("8205,1,6");
                    column.setSeqNo("466x");
                    lineSettings.add(0, column);
                    String regex = "^" + (i + 4) + "_\\d_print_line_content$";
                    List<SettingEntity> contentSettings = settingEntities.stream().filter(menu->menu.getMenuId().matches(regex)).collect(Collectors.toList());
                    settingEntities.removeAll(contentSettings);
                    lineSettings.addAll(contentSettings.stream().peek(menu->{menu.setMenuId(String.format(AppMenuConfig.Print_Line_Content_Edit, Integer.parseInt(menu.getMenuId().substring(2, 3)) -1));}).collect(Collectors.toList()));
                    settingEntities.addAll(lineSettings);
                }
            }
        }

        restoreList.clear();
        restoreList.addAll(settingEntities);
        // The restore starts at the first remaining setting.
        commandIndex = 0;
    }

    /**
     * Writes the setting at commandIndex, or finishes when the index has passed the end of
     * restoreList. true advances after an acknowledged write or a skipped entry; false resends the
     * current entry.
     */
    private synchronized void sendRestoreCommands(boolean delay){
        if(receiveBuffer.length() > 0) {
            receiveBuffer.delete(0, receiveBuffer.length());
            receiveBuffer.setLength(0);
        }
        if(delay) {
            commandIndex++;
        }
        if(commandIndex > restoreList.size() - 1){
            updateBackupProgress(100, getString(R.string.restore_finish_text));
            ifRestore = false;
            // Disposes the completed load subscription.
            mDisposable.clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(backupDialog.isShowing()) {
                        backupDialog.dismiss();
                    }
                }
            }, 1000);
        }else{
            if(!ifRestore){
                ifRestore = true;
            }
            SettingEntity settingEntity = restoreList.get(commandIndex);

            // The first digit of seqNo links a setting to a page: 1 basic, 2 weight and
            // calibration, 3 application, 4 data transfer. A setting is skipped when remote
            // editing or calibration is not allowed for its page.
            if(!App.getBaseProtection(AppMenuConfig.Basic_Page.concat("_EDIT")) && settingEntity.getSeqNo().matches("^1.*")){
                sendRestoreCommands(true);
                return;
            }
            if(!App.getBaseProtection(AppMenuConfig.Weight_Cal_Page.concat("_CAL")) && settingEntity.getSeqNo().matches("^2.*")){
                sendRestoreCommands(true);
                return;
            }
            if(!App.getBaseProtection(AppMenuConfig.Application_Page.concat("_EDIT")) && settingEntity.getSeqNo().matches("^3.*")){
                sendRestoreCommands(true);
                return;
            }
            if(!App.getBaseProtection(AppMenuConfig.Data_Trans_Page.concat("_EDIT")) && settingEntity.getSeqNo().matches("^4.*")){
                sendRestoreCommands(true);
                return;
            }

            // A temporary menu entry carries the stored id, command parameter and value to the
            // service. Its seqNo and parent id stay empty because the write does not use them.
            AppSubMenu currentCommand = new AppSubMenu("", settingEntity.getMenuId(), settingEntity.getCommandParameter(), Constants.DataType_Text, "", Constants.Third_Level_Menu);
            if(currentCommand.getId().matches(".*ip_config$")){
                // IP addresses are stored with dots. The dots are replaced with the multi-command
                // delimiter before writing.
                currentCommand.setValue(settingEntity.getMenuValue().replaceAll("\\.", Constants.MultiCommandDataDelimiter));
            }else {
                currentCommand.setValue(settingEntity.getMenuValue());
            }

            LogUtil.d(GsonUtil.ser(currentCommand));

            if(AppMenuConfig.NetCom_Protocol.equals(currentCommand.getId())){
                // Restoring the network protocol also updates the App flag, true only when the
                // value equals NetCom_Protocol_Modbus. A non-numeric value makes parseInt throw.
                App.setModbusModes(AppMenuConfig.NetCom_Protocol, Integer.parseInt(currentCommand.getValue()) == Constants.NetCom_Protocol_Modbus);
            }
            mBluetoothLeService.writeToModbus(currentCommand);

            // Same integer percentage as in the backup, measured against restoreList.
            int progress = commandIndex * 100 / restoreList.size();
            int resId = getResources().getIdentifier(currentCommand.getId(), "string", getPackageName());

            String status;
            if(commandIndex == 0){
                status = getString(R.string.restore_start_text);
            }else{
                if(resId == 0){
                    // Restored ids often have no resource of their own, so the label is looked up
                    // by a related name: _func and _detect_mode ids add _setting, comp<d>_ ids
                    // drop the prefix, com<d>_ ids map back to com_, debounce ids share one label,
                    // and print content edits use print_content.
                    if(currentCommand.getId().matches(".*_func$|.*_detect_mode")){
                        resId = getResources().getIdentifier(currentCommand.getId().concat("_setting"), "string", getPackageName());
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, restoreList.size(), getString(resId));
                    }else if(currentCommand.getId().matches("^comp\\d_.*")){
                        resId = getResources().getIdentifier(currentCommand.getId().replaceAll("comp\\d_", ""), "string", getPackageName());
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, restoreList.size(), getString(resId));
                    }else if(currentCommand.getId().matches("^com\\d_.*")){
                        resId = getResources().getIdentifier(currentCommand.getId().replaceAll("com\\d_", "com_"), "string", getPackageName());
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, restoreList.size(), getString(resId));
                    }else if(currentCommand.getId().matches(".*_debounce_time$")){
                        resId = getResources().getIdentifier("debounce_time", "string", getPackageName());
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, restoreList.size(), getString(resId));
                    }else if(currentCommand.getId().matches("^print_line_content_edit_\\d")){
                        resId = getResources().getIdentifier("print_content", "string", getPackageName());
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, restoreList.size(), getString(resId));
                    }else {
                        // An id with no known label gets the empty string label and is logged.
                        status = String.format(getString(R.string.backup_showing_text), commandIndex, restoreList.size(), getString(R.string.empty_string));
                        LogUtil.d("undefined menu => " + currentCommand.getId());
                    }
                }else {
                    status = String.format(getString(R.string.backup_showing_text), commandIndex, restoreList.size(), getString(resId));
                }
            }
            updateBackupProgress(progress, status);
        }
    }

    /**
     * Deletion goes through the view model. The list observer then refreshes the rows.
     */
    private void deleteBack(int id){
        mViewModel.deleteBackup(id);
    }

    /**
     * close decides whether the user can dismiss the dialog. Any earlier error dialog is cancelled
     * first, so only one is open.
     */
    private void showErrorDialog(String msg, boolean close){
        if(errorDialog != null){
            errorDialog.cancel();
        }
        errorDialog = new ModalDialog.Builder(BackUpActivity.this)
                .setMessage(msg)
                .setCancelable(close)
                .setShowImage(true)
                .setImage(getDrawable(R.drawable.ic_error))
                .create();
        errorDialog.show();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothDeviceName = mBluetoothLeService.getConnectedDeviceName();
            // The binding succeeded but no device is connected, so the activity ends without
            // registering the receiver or installing listeners.
            if(mBluetoothDeviceName == null || mBluetoothDeviceName.isEmpty()){
                ToastUtil.showShortToast(BackUpActivity.this, getString(R.string.bt_service_disconnected));
                finish();
            }else {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which is
                // where the service sends its updates.
                ContextCompat.registerReceiver(BackUpActivity.this, mGattUpdateReceiver,
                        makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
                LogUtil.d(TAG, "BackupActivity -- 注册蓝牙状态更改监听");
                initDeviceInfo();
                initObservers();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The user gets 1.5 seconds to read the message before the activity unregisters,
            // unbinds and finishes.
            showErrorDialog(getString(R.string.bt_service_disconnected), true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    unregisterAndDisconnect();
                    finish();
                }
            }, 1500);
        }
    };

    // Handles GATT disconnect and incoming data broadcasts from the service.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                LogUtil.d(TAG, "BackupActivity -- 蓝牙广播已断开");
                // This dialog cannot be dismissed. The activity closes itself two seconds later.
                showErrorDialog(getString(R.string.bt_gatt_disconnected), false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unregisterAndDisconnect();
                        finish();
                    }
                }, 2000);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Each data broadcast carries the id of the command it answers (actionName) and a
                // fragment of hex text.
                String actionName = intent.getStringExtra(BluetoothLeService.ACTION_NAME);
                String extraData = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                LogUtil.d(TAG, "BackupActivity -- 收到蓝牙数据 => " + actionName + "  => " + extraData);
                // One reply may arrive in several broadcasts, so the fragments are appended until
                // the expected length is reached.
                receiveBuffer.append(extraData);
                // Fewer than 8 characters can't include the byte count, so the fragment is
                // dropped. During a backup or a restore the same request is sent again.
                if (receiveBuffer.length() < 8) {
                    receiveBuffer.delete(0, receiveBuffer.length());
                    receiveBuffer.setLength(0);
                    if(ifBackup){
                        updateBackupProgress(null, getString(R.string.ble_data_error));
                        sendBackupCommands(false);
                    }else if(ifRestore){
                        sendRestoreCommands(false);
                    }
                    return;
                }

                // The buffer holds two-digit hex bytes separated by single spaces, so characters 3
                // to 4 are the second byte, the function code. For example, "01 06 ..." yields
                // 0x06.
                int functionCode = Integer.parseInt(receiveBuffer.substring(3, 5), 16);
                // 0x05, 0x06 and 0x10 are the Modbus write replies. They are handled as one frame:
                // a good CRC moves on, a bad one resends the same command.
                if (functionCode == 0x05 || functionCode == 0x06 || functionCode == 0x10) {
                    String temp = receiveBuffer.toString().replaceAll("\\s+", "");
                    receiveBuffer.delete(0, receiveBuffer.length());
                    receiveBuffer.setLength(0);
                    if (CRC16.checkCRC(temp)) {
                        if (ifBackup){
                            sendBackupCommands(true);
                        }else if(ifRestore){
                            sendRestoreCommands(true);
                        }
                    }else {
                        if (ifBackup){
                            sendBackupCommands(false);
                        }else if(ifRestore){
                            sendRestoreCommands(false);
                        }
                    }
                } else if (functionCode == (0x06 | 0x80) || functionCode == (0x10 | 0x80) || functionCode == (0x05 | 0x80) || functionCode == (0x03 | 0x80)) {
                    receiveBuffer.delete(0, receiveBuffer.length());
                    receiveBuffer.setLength(0);
                    if (ifBackup){
                        sendBackupCommands(false);
                    }else if(ifRestore){
                        sendRestoreCommands(false);
                    }
                } else {
                    // For a read reply the third byte is the data byte count. A frame is address,
                    // function, count, data and two CRC bytes, that is byteCount + 5 bytes of
                    // three characters each.
                    int byteCount = Integer.parseInt(receiveBuffer.substring(6, 8), 16);
                    String temp = receiveBuffer.toString().replaceAll("\\s+", "");

                    // For example, byteCount 4 needs (4 + 5) * 3 = 27 characters. A shorter buffer
                    // is left as it is to wait for the next fragment.
                    if (receiveBuffer.length() == (byteCount + 5) * 3){
                        if(CRC16.checkCRC(temp)){
                            if (ifBackup) {
                                // During a backup the parsed reply is saved, and the save status
                                // observer advances the queue. During a restore, a read-type reply
                                // with a valid CRC advances directly.
                                pushToSaveSetting(actionName, new String(receiveBuffer));
                            }else if(ifRestore) {
                                sendRestoreCommands(true);
                            }
                        }else{
                            if (ifBackup) {
                                sendBackupCommands(false);
                            }else if(ifRestore){
                                sendRestoreCommands(false);
                            }
                        }
                        receiveBuffer.delete(0, receiveBuffer.length());
                        receiveBuffer.setLength(0);
                    }else if(receiveBuffer.length() > (byteCount + 5) * 3){
                        ToastUtil.showShortToast(BackUpActivity.this, getString(R.string.bt_receive_error));
                        receiveBuffer.delete(0, receiveBuffer.length());
                        receiveBuffer.setLength(0);
                        if (ifBackup){
                            sendBackupCommands(false);
                        }else if(ifRestore){
                            sendRestoreCommands(false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Rows whose backup status is 1 get a restore item ahead of the delete item. Every other row
     * gets only delete, so the index of delete depends on the status.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            float dpWidth = getResources().getDimension(R.dimen.dp256);
            float sp = getResources().getDimension(R.dimen.sp24);
            // Both dimensions are read in pixels and converted to dp values before the swipe items
            // use them.
            int width = ConvertUtils.px2dp(getApplicationContext(), dpWidth);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            int textSize = ConvertUtils.px2dp(getApplicationContext(), sp);

            EquipmentEntity backItem = backupList.get(position);
            if(backItem == null){
                return;
            }

            if(backItem.getBackupStatus() == 1) {
                SwipeMenuItem restoreItem = new SwipeMenuItem(getApplicationContext())
                        .setBackgroundColor(getColor(R.color.gmBlue))
                        .setText(getString(R.string.restore_text))
                        .setTextSize(textSize)
                        .setTextColor(Color.WHITE)
                        .setHeight(height)
                        .setWidth(width);
                rightMenu.addMenuItem(restoreItem);
            }

            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext())
                    .setBackgroundColor(getColor(R.color.gmOrange))
                    .setText(getString(R.string.delete_text))
                    .setTextSize(textSize)
                    .setTextColor(Color.WHITE)
                    .setHeight(height)
                    .setWidth(width);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Translates the tapped menu index back into an action. Index 0 means restore only for rows
     * with status 1, otherwise delete. Index 1 is delete, which exists only on restorable rows.
     */
    private OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection();
            int menuPosition = menuBridge.getPosition();

            EquipmentEntity backItem = backupList.get(position);
            if(backItem == null){
                return;
            }

            if(direction == SwipeRecyclerView.RIGHT_DIRECTION){
                if(menuPosition == 0){
                    if(backItem.getBackupStatus() == 1) {
                        showRestoreConfirmDialog(backItem.getId());
                    }else{
                        LogUtil.d(GsonUtil.ser(backItem));
                        deleteBack(backItem.getId());
                    }
                }else if(menuPosition == 1){
                    LogUtil.d(GsonUtil.ser(backItem));
                    deleteBack(backItem.getId());
                }
            }
        }
    };

    /**
     * The receiver listens only for link loss and incoming data. Other service broadcasts are
     * ignored here.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Each change of the stored list replaces backupList and the adapter rows, or shows the empty
     * view when the list is empty.
     */
    private void getBackupList(){
        mViewModel.getBackupList().observe(this, new Observer<List<EquipmentEntity>>() {
            @Override
            public void onChanged(List<EquipmentEntity> list) {
                backupList.clear();
                if(list.isEmpty()){
                    showEmptyView(true);
                }else{
                    showEmptyView(false);
                    backupList.addAll(list);
                    mAdapter.setBackupList(list);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBackupList();
    }

    /**
     * Unregisters the receiver and unbinds the service, empties the shared buffer and closes any
     * open dialogs. Both exit paths call this before leaving, and so does the delayed finish after
     * a dropped link or service.
     */
    private void unregisterAndDisconnect(){
        LogUtil.d(TAG, "BackupActivity -- 注销蓝牙状态更改监听");
        unregisterReceiver(mGattUpdateReceiver);

        mViewModel.clearBTData();

        LogUtil.d(TAG, "BackupActivity -- 取消绑定蓝牙服务");
        unbindService(mServiceConnection);

        receiveBuffer.delete(0, receiveBuffer.length());
        receiveBuffer.setLength(0);

        if(errorDialog != null){
            errorDialog.cancel();
        }
        if(commonDialog != null){
            commonDialog.cancel();
        }
        if (backupDialog != null){
            backupDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes any pending restore load. The receiver and the binding are released in
        // unregisterAndDisconnect, not here.
        super.onDestroy();
        mDisposable.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts this screen from the given activity without extras. The device comes from the bound
     * service.
     */
    public static void activityStart(Activity activity){
        Intent intent = new Intent(activity, BackUpActivity.class);
        activity.startActivity(intent);
    }
}
