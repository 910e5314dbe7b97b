/*
 * Hosts the main configuration screen for a device reached over a Bluetooth LE Modbus link: it
 * binds BluetoothLeService, swaps menu and detail fragments in two containers, and runs a request
 * and response loop over three queues. sendCommand sends only the head of writeCommandList, else
 * of readCommandList, else of mainCommandList, and the broadcast receiver removes or rotates that
 * entry when its matching response arrives and then calls sendCommand again, so requests go out
 * one after another, each triggered by handling the previous response. Timers never send; they
 * only keep re-adding page reads from curList or a main command to the queues every
 * BLE_ACTION_GAP. Page switches decide which reads are queued, and each write queued through
 * pushWriteCommand also queues a re-read of the affected values. The receiver, the service binding
 * and the shared static receiveBuffer are released together by unregisterAndDisconnect before the
 * activity finishes.
 */
package com.telvitix.weasyconfig.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.BluetoothLeService;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppMenu;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CRC16;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.ui.common.CommonFragment;
import com.telvitix.weasyconfig.ui.device.DeviceInfoFragment;
import com.telvitix.weasyconfig.ui.other.AnalogCalFragment;
import com.telvitix.weasyconfig.ui.other.ComSettingFragment;
import com.telvitix.weasyconfig.ui.other.CompParametersFragment;
import com.telvitix.weasyconfig.ui.other.IOTesterFragment;
import com.telvitix.weasyconfig.ui.other.InputPortFragment;
import com.telvitix.weasyconfig.ui.other.OutputPortFragment;
import com.telvitix.weasyconfig.ui.other.WeightCalFragment;
import com.telvitix.weasyconfig.ui.other.ZeroCalFragment;
import com.telvitix.weasyconfig.ui.print.PrintAndFormatFragment;
import com.telvitix.weasyconfig.ui.print.PrintPreviewFragment;
import com.telvitix.weasyconfig.ui.status.MonitorFragment;
import com.telvitix.weasyconfig.ui.status.StatusFragment;
import com.telvitix.weasyconfig.ui.status.TargetSelectFragment;
import com.telvitix.weasyconfig.utils.CommonDialog;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.ModalDialog;
import com.telvitix.weasyconfig.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * 软件框架初始化
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = BluetoothLeService.class.getSimpleName(); // 定义TAG
    /**
     * Text of the response being assembled, hex byte pairs with separators as the receiver appends
     * them; it is static, so every instance shares it, and it is emptied before each send and
     * after each frame is handled or dropped.
     */
    public static StringBuffer receiveBuffer = new StringBuffer();
    /**
     * Set from the service in onServiceConnected; a null or empty name means no connected device,
     * and the same test later decides whether the receiver has to be unregistered.
     */
    private String mBluetoothDeviceName = null;  // 指定连接的设备名，根据不通的设备名称识别蓝牙wipro\copro
    /**
     * Null until onServiceConnected; sendCommand and the close path use it, and no request goes
     * out before the binding completes.
     */
    private BluetoothLeService mBluetoothLeService = null;
    private Toolbar toolbar;
    private SearchView mSearchView; // 搜索框
    private AppCompatTextView deviceNameText; // 返回
    private AppCompatImageView deviceImg; // 返回
    private AppCompatImageView logoImage;
    private AppCompatImageView moreBtn;
    private AppCompatTextView titleTV;
    private MainViewModel mViewModel;
    private ModalDialog errorDialog;
    private AlertDialog noticeDialog;
    /**
     * Shared by the backup prompt and the reset prompt, so opening either one cancels the other if
     * it is still open.
     */
    private CommonDialog resetDialog;
    /**
     * Set to null after cancel because a cancelled java.util.Timer cannot schedule again; both
     * startTimer methods create a new one when they find null.
     */
    private Timer timerSend;
    /**
     * The single periodic task that copies curList into readCommandList; each startTimer(List,
     * boolean) cancels the previous one before scheduling its replacement.
     */
    private TimerTask timerReadTask;
    /**
     * Created once in setupFragments and kept across page changes; pages only show or hide it.
     */
    private MainUpFragment upFragment;
    /**
     * The detail page in the lower container; null means the main menu is shown, which onKeyDown
     * treats as the top level where Back closes the link.
     */
    private BaseFragment curDownFragment;
    // 定义Modbus的基础工程值

    private String[] baseCommands = {
            CommandConfig.Read_Weight_Indication_And_Error, // 重量显示和错误字
            AppMenuConfig.Weight_Parameters, // -> parent_id = weight_parameters
            AppMenuConfig.Flow_Unit, // -> parent_id = weight_cal_page
            CommandConfig.Read_Dislpayed_Weight, // 目标选择（实时Weight）
            CommandConfig.Read_RealTime_Data, // 目标选择（实时数据）
            CommandConfig.Read_Coil_Base_Protection, // 基本保护
            AppMenuConfig.Device_Optional_Board // 系统信息
    };

    // 定义特殊主命令集合
    private final List<String> alwaysCommands = Arrays.asList(
            CommandConfig.Read_Weight_Indication_And_Error, // 重量显示和错误字
            CommandConfig.Read_Dislpayed_Weight, // 目标选择（实时Weight）
            CommandConfig.Read_RealTime_Data // 目标选择（实时数据）
    );

    // 菜单指令 仅使用读功能 -> 从小到大排序 读+写：每次取第0个命令去执行即可 （如果写命令存在，就一直先执行 写命令）
    private List<AppSubMenu> readCommandList = new ArrayList<>();
    /**
     * Pending writes, which outrank every read; an entry leaves only when a write response with
     * its id arrives or an exception response removes the head.
     */
    private List<AppSubMenu> writeCommandList = new ArrayList<>();
    /**
     * Fallback reads held as plain command ids, sent only when both other queues are empty; a
     * successful read removes one occurrence, and ids in alwaysCommands are appended again at the
     * tail so they keep cycling.
     */
    private List<String> mainCommandList = new ArrayList<>(); // 主命令

    /**
     * Seeds mainCommandList with the same seven ids as baseCommands so the first exchanges read
     * them in that order, then binds the service; initView runs before the bind callback can
     * arrive on the main thread, so onServiceConnected finds the toolbar and device views already
     * set up.
     */
    @Override // ############################################## 1） 初始化页面 #############################################
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 仓库初始化
        mViewModel = new ViewModelProvider(this).get(MainViewModel.class);

        // 初始化蓝牙参数->主命令集合（必须 读+写 请求）
        mainCommandList.add(CommandConfig.Read_Weight_Indication_And_Error); // 重量显示和错误字
        mainCommandList.add(AppMenuConfig.Weight_Parameters); // -> parent_id = weight_parameters
        mainCommandList.add(AppMenuConfig.Flow_Unit); // -> parent_id = weight_cal_page
        mainCommandList.add(CommandConfig.Read_Dislpayed_Weight); // 目标选择（实时Weight）
        mainCommandList.add(CommandConfig.Read_RealTime_Data); // 目标选择（实时数据）
        mainCommandList.add(CommandConfig.Read_Coil_Base_Protection); // 基本保护
        mainCommandList.add(AppMenuConfig.Device_Optional_Board); // 系统信息

        // 0- 与蓝牙服务建立第一次连接 绑定蓝牙服务
        bindingBLEService();
        // 1- 初始化UI
        initView();

    }

    /**
     * Back walks up the page tree: preview and monitor pages pop their back stack, IO test and
     * analog calibration pages refuse to leave while their mode flag reads true, the target
     * selector returns to the monitor page, and other pages open the main menu named by
     * getParentSeqNo, or the main menu list when that is 0 or less. Only with no detail page shown
     * does Back close the link and finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curDownFragment != null) {
                if (curDownFragment instanceof PrintPreviewFragment) { // 打印预览监听
                    popBackToFragment(PrintAndFormatFragment.newInstance());
                } else if (curDownFragment instanceof MonitorFragment) { // 监控页面
                    popBackToFragment(StatusFragment.newInstance());
                } else if (curDownFragment instanceof CommonFragment) { // 返回顶层
                    showMainDownFragment();
                } else if (curDownFragment instanceof IOTesterFragment) {
                    // The null check before unboxing lets an unset flag count as off, so the page
                    // may then be left.
                    if (App.getModbusModes(AppMenuConfig.IO_Test_Switch) != null && App.getModbusModes(AppMenuConfig.IO_Test_Switch)) { // IO检测屏幕未开启
                        showErrorDialog(getString(R.string.turn_off_io_test_before_exit), true);
                    } else {
                        AppMenu appMenu = AppMenuConfig.getMainMenuBySeqNo(5); // 物理服务 5级
                        showFragment(appMenu);
                    }
                } else if (curDownFragment instanceof AnalogCalFragment) {
                    if (App.getModbusModes(AppMenuConfig.Analog_Cal_Mode) != null && App.getModbusModes(AppMenuConfig.Analog_Cal_Mode)) { // 模拟校正屏幕未开启
                        showErrorDialog(getString(R.string.turn_off_analog_cal_before_exit), true);
                    } else {
                        AppMenu appMenu = AppMenuConfig.getMainMenuBySeqNo(5); // 物理服务 5级
                        showFragment(appMenu);
                    }
                }else if (curDownFragment instanceof TargetSelectFragment){ //log目标选择 返回到log
                    // A bare sub menu carrying the Status_Monitor id is enough here:
                    // showNavMenuFragment sees the target selector as curDownFragment and only
                    // pops the back stack to restore the monitor page.
                    AppSubMenu appSubMenu = new AppSubMenu("",AppMenuConfig.Status_Monitor,"",Constants.DataType_Text,"status",Constants.Third_Level_Menu);//log
                    showNavMenuFragment(appSubMenu);
                } else {
                    int parentSeqNo = curDownFragment.getParentSeqNo();
                    if (parentSeqNo > 0) {
                        AppMenu appMenu = AppMenuConfig.getMainMenuBySeqNo(parentSeqNo);
                        showFragment(appMenu);
                    } else {
                        showMainDownFragment();
                    }
                }
            } else {
                // Leaving from the main menu also closes the GATT connection.
                finishAndCloseBLT(true);
            }
            // Returning without calling super.onKeyDown keeps the framework from starting its own
            // Back handling, so the activity only ends when finishAndCloseBLT finished it.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 0- 绑定蓝牙服务
     */
    private void bindingBLEService() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        LogUtil.d(TAG, "MainActivity -- 绑定蓝牙服务");
        // BIND_AUTO_CREATE starts the service if needed; everything that needs the service or the
        // device name waits for onServiceConnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 1- 初始化UI
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        // An empty title keeps the action bar from drawing its own text beside the custom title
        // view in the toolbar.
        toolbar.setTitle("");
        logoImage = toolbar.findViewById(R.id.logo);
        titleTV = toolbar.findViewById(R.id.title);
        moreBtn = toolbar.findViewById(R.id.more);
        setSupportActionBar(toolbar);

        mSearchView = findViewById(R.id.search);
        mSearchView.setIconifiedByDefault(false);
        // The search view is shown expanded but cannot take focus, so nothing can be typed into
        // it.
        mSearchView.setFocusable(false); // 禁止输入

        deviceNameText = findViewById(R.id.device_name); // 返回指定设备
        deviceImg = findViewById(R.id.device_img); //返回备份提示
        deviceImg.setImageResource(R.drawable.ic_device);
    }

    /**
     * 获取设备名字，配置图标【初始化时】
     * 设备的 Service 加载完毕才可以触发，因此在【 onServiceConnected 】中调用，解决空指针问题
     */
    private void initDeviceInfo() {
        // Text matching either regex is removed for display, while the icon below is chosen by
        // matching the full, unstripped name against each pattern.
        String deviceName = mBluetoothDeviceName.replaceAll(Constants.WIPRO_Regex, "").replaceAll(Constants.COPRO_Regex, "");
        deviceNameText.setText(deviceName);
        if (Constants.WIPRO_Pattern.matcher(mBluetoothDeviceName).matches()) {
            // wipro 配置图标
            deviceImg.setImageResource(R.drawable.ic_wipro);
        } else if (Constants.COPRO_Pattern.matcher(mBluetoothDeviceName).matches()) {
            // copro 配置图标
            deviceImg.setImageResource(R.drawable.ic_copro);
        } else {
            // A name matching neither pattern keeps the generic device icon.
            deviceImg.setImageResource(R.drawable.ic_device);
        }
    }

    /**
     * 监听器
     * 设备的 Service 加载完毕才可以触发，因此在【 onServiceConnected 】中调用，解决空指针问题
     */
    private void initObservers() {
        // 返回到扫描页面
        deviceNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the scan screen is refused while either IO test or analog
                // calibration mode reads true; otherwise the link is closed and the activity
                // finishes.
                if (App.getModbusModes(AppMenuConfig.IO_Test_Switch) != null && App.getModbusModes(AppMenuConfig.IO_Test_Switch)) { // IO检测屏幕未开启
                    showErrorDialog(getString(R.string.turn_off_io_test_before_exit), true);
                } else if (App.getModbusModes(AppMenuConfig.Analog_Cal_Mode) != null && App.getModbusModes(AppMenuConfig.Analog_Cal_Mode)) { // 模拟校正屏幕未开启
                    showErrorDialog(getString(R.string.turn_off_analog_cal_before_exit), true);
                } else {
                    finishAndCloseBLT(true);
                }
            }
        });
        // 点击展示提示备份界面
        deviceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any earlier prompt held in resetDialog is cancelled before a new one replaces
                // it, so the field always refers to the dialog on screen.
                if (resetDialog != null) {
                    resetDialog.cancel();
                }
                resetDialog = new CommonDialog.Builder(MainActivity.this)
                        .view(R.layout.dialog_common)
                        .style(R.style.CommonDialog)
                        .setTitle(R.id.txt_message, getString(R.string.backup_maintenance))
                        .setMessage(R.id.txt_content, getString(R.string.backup_maintenance_detail))
                        .setMessage(R.id.txt_sure, getString(R.string.dialog_keyboard_ok))
                        .setMessage(R.id.txt_cancel, getString(R.string.dialog_keyboard_cancel))
                        .addViewOnClick(R.id.txt_sure, new View.OnClickListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onClick(View v) {
                                // 跳转至备份页面
                                BackUpActivity.activityStart(MainActivity.this);
                                resetDialog.dismiss();
                                // 尝试跳转
                                finishAndCloseBLT(false);
                            }
                        })
                        .addViewOnClick(R.id.txt_cancel, new View.OnClickListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onClick(View v) {
                                resetDialog.dismiss();
                            }
                        })
                        .build();
                resetDialog.show();
            }
        });
    }

    /**
     * 发送 读 或 写 指令
     */
    private void sendCommand() {
        // Leftover characters from an unfinished or dropped frame are discarded, so the next
        // response starts in an empty buffer.
        if (receiveBuffer.length() > 0) {
            receiveBuffer.delete(0, receiveBuffer.length());
            receiveBuffer.setLength(0);
        }
        // Only the head entry is sent and it is not removed here; the receiver removes it when the
        // matching response arrives, so an unanswered command is sent again on the next call.
        if (writeCommandList.size() > 0) { // 布尔值，eg: 01 05 ff 00 00 00
            AppSubMenu appSubMenu = writeCommandList.get(0);
            mBluetoothLeService.writeToModbus(appSubMenu);
        } else if (readCommandList.size() > 0) { // 01 01 00 00 00 08
            AppSubMenu appSubMenu = readCommandList.get(0);
            mBluetoothLeService.readFromModbus(appSubMenu);
        } else if (mainCommandList.size() > 0) { // 默认请求主命令集合里面的指令码
            // With no page reads queued, the head main command is sent by its id rather than as a
            // menu entry.
            mBluetoothLeService.readFromModbus(mainCommandList.get(0));
        }
    }

    /**
     * 2- 初始化 Main Fragment 页面
     */
    private void setupFragments() {
        // Runs from onServiceConnected after the receiver is registered; the navigation menu goes
        // to the upper container and the main menu to the lower one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); //获得管理器
        upFragment = MainUpFragment.newInstance(); //导航菜单
        transaction.replace(R.id.up_container, upFragment); // 初始化界面容器
        transaction.replace(R.id.down_container, MainDownFragment.newInstance()); //主界面
        transaction.commit();
    }

    // ############################################# 切换页面 start #############################################
    @SuppressLint("SetTextI18n")
    public void showFragment(AppMenu appMenu) {
        // Every sub menu of this page whose type is MenuType_Func goes into curList for periodic
        // reading; with isDeleteFirst false, startTimer appends to whatever curList already holds.
        List<AppSubMenu> reads = AppMenuConfig.getSubMenus(appMenu.getSeqNo())
                .stream().filter(e -> Constants.MenuType_Func == e.getMenuType()).collect(Collectors.toList());
        startTimer(reads, false);
        // 根据SeqNo启动相应Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (appMenu.getSeqNo()) {
            case 1: // 基本页面
            case 2: // 称重校正
            case 3: // 应用
            case 4: // 数据传输
                // Appended without a duplicate check, so the list can hold it several times; each
                // successful read of it removes one occurrence.
                mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
                if (upFragment.isHidden()) { // 当前被隐藏
                    transaction.show(upFragment);
                }
                curDownFragment = CommonFragment.newInstance(appMenu);
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case 6: // 状态
                // The status page queues one read each of the optional board, input port and
                // output port entries, looked up under menus 7 and 3, and hides the upper menu.
                readCommandList.add(AppMenuConfig.getSubSubMenu(7, AppMenuConfig.Device_Optional_Board)); // 设备的可选板
                readCommandList.add(AppMenuConfig.getSubSubMenu(3, AppMenuConfig.Input_Port)); // 输入端口
                readCommandList.add(AppMenuConfig.getSubSubMenu(3, AppMenuConfig.Output_Port)); // 输出端口
                curDownFragment = StatusFragment.newInstance();
                if (!upFragment.isHidden()) {
                    transaction.hide(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case 7: // 系统信息
                if (upFragment.isHidden()) {
                    transaction.show(upFragment);
                }
                curDownFragment = DeviceInfoFragment.newInstance();
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            default: // 其他页面（如系统维护）
                if (upFragment.isHidden()) {
                    transaction.show(upFragment);
                }
                curDownFragment = CommonFragment.newInstance(appMenu);
                transaction.replace(R.id.down_container, curDownFragment);
                break;
        }
        // Detail pages swap the logo and search field for a back-arrow title and the more button.
        logoImage.setVisibility(View.GONE);
        mSearchView.setVisibility(View.GONE);
        titleTV.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);

        // The menu id must also name a string resource: getIdentifier returns 0 otherwise and
        // getString(0) throws Resources.NotFoundException.
        titleTV.setText(getString(getResources().getIdentifier(appMenu.getId(), "string", getPackageName())));
        titleTV.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_baseline_chevron_left_24), null, null, null);
        titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainDownFragment();
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup uses the page id to drop this page's own entry and reveal its reset
                // entry.
                showPopupMenus(v, appMenu.getId());
            }
        });
        transaction.commit();
    }

    /**
     * 双层嵌套子菜单 容器分发处理
     *
     */
    @SuppressLint("SetTextI18n")
    public void showNavMenuFragment(AppSubMenu appSubMenu) {
        // app_mode false stands for the Operator mode held in flash, and a value not read yet
        // counts as Operator too. A refused tap leaves the current page and its reads running.
        if (AppMenuConfig.Comp_Parameters.equals(appSubMenu.getId()) && !App.getModbusModes(AppMenuConfig.App_Mode)) { // 说明flash中为Operator模式
            ToastUtil.showShortToast(this, getString(R.string.notAllowed_AppMode_Programmer));
            return;
        }
        // Clearing curList stops the previous page's periodic reads; entries already waiting in
        // readCommandList stay and are still sent.
        stopTimer(true); // 清空当前应该读取到的添加
        // reads collects the entries a page reads periodically; cases that add to readCommandList
        // directly read their entry once instead.
        List<AppSubMenu> reads = new ArrayList<>();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An id matched by no case leaves curDownFragment and the containers unchanged, though the
        // title bar below is still rebuilt and an empty transaction is committed.
        switch (appSubMenu.getId()) { // 模拟：匹配到值直接进行处理，否则继续在这里模拟
            case AppMenuConfig.Zero_Calibration:
                // Zero and weight calibration read their own entry once, not periodically,
                // together with the base protection coils.
                readCommandList.add(appSubMenu);
                mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
                curDownFragment = ZeroCalFragment.newInstance();
                if (upFragment.isHidden()) {
                    transaction.show(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Weight_Calibration:
                readCommandList.add(appSubMenu);
                mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
                curDownFragment = WeightCalFragment.newInstance();
                if (upFragment.isHidden()) {
                    transaction.show(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Input_Port: // 输入端口
                reads.add(appSubMenu);
                // The timer's first tick is posted to the main thread and runs after this method,
                // so the port entry lands behind the optional board read inserted at the head
                // below.
                startTimer(reads, false);
                // At index 0 the optional board read goes out before every queued read once no
                // write is pending.
                readCommandList.add(0, AppMenuConfig.getSubSubMenu(7, AppMenuConfig.Device_Optional_Board)); // 查询其他已选择的设备单板信息
                mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
                curDownFragment = InputPortFragment.newInstance();
                if (!upFragment.isHidden()) {
                    transaction.hide(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Output_Port: // 输出端口
                reads.add(appSubMenu);
                startTimer(reads, false);
                readCommandList.add(0, AppMenuConfig.getSubSubMenu(7, AppMenuConfig.Device_Optional_Board)); // 查询其他已选择的设备单板信息
                mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
                curDownFragment = OutputPortFragment.newInstance();
                if (!upFragment.isHidden()) {
                    transaction.hide(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Comp_Parameters: // 比较参数
                // The children of the parameter entry are read periodically, not the entry itself.
                reads.addAll(appSubMenu.getSubMenus());
                startTimer(reads, false);
                curDownFragment = CompParametersFragment.newInstance();
                mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
                if (!upFragment.isHidden()) {
                    transaction.hide(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Com0_Setting: // 传输设置
            case AppMenuConfig.Com1_Setting: // 传输设置
            case AppMenuConfig.Com2_Setting: // 传输设置
                reads.add(appSubMenu);
                startTimer(reads, false);
                // The three COM pages share one fragment class, told apart by the id passed in.
                curDownFragment = ComSettingFragment.newInstance(appSubMenu.getId());
                mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
                if (upFragment.isHidden()) {
                    transaction.show(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Print_And_Format: // 打印格式
                reads.add(appSubMenu);
                startTimer(reads, false);
                curDownFragment = PrintAndFormatFragment.newInstance();
                if (upFragment.isHidden()) {
                    transaction.show(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Print_PreView: // 打印预览
                curDownFragment = PrintPreviewFragment.newInstance();
                // popBackStack is asynchronous; the pop and the transaction below are queued in
                // that order, so the top back-stack entry goes first and the preview then replaces
                // the page with addToBackStack, letting popBackToFragment restore what lies
                // beneath.
                getSupportFragmentManager().popBackStack(); //退回上一个页面 --- 前提是已添加导航栈
                transaction.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                        R.anim.card_flip_left_in, R.anim.card_flip_left_out);
                transaction.replace(R.id.down_container, curDownFragment).addToBackStack(null);
                break;
            case AppMenuConfig.IO_Tester: // 进入IO检测页面
                reads.add((appSubMenu));
                startTimer(reads, false);
                curDownFragment = IOTesterFragment.newInstance();
                if (!upFragment.isHidden()) {
                    transaction.hide(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Analog_Cal: // 进入模拟校正页面
                reads.add((appSubMenu));
                startTimer(reads, false);
                curDownFragment = AnalogCalFragment.newInstance();
                if (!upFragment.isHidden()) {
                    transaction.hide(upFragment);
                }
                transaction.replace(R.id.down_container, curDownFragment);
                break;
            case AppMenuConfig.Status_Monitor: // log页面
                // When the target selector was opened from the monitor page, popping its
                // back-stack entry restores that page, and the transaction stays empty;
                // curDownFragment gets a new MonitorFragment instance, not the one the pop
                // restores.
                if (curDownFragment instanceof TargetSelectFragment){ // 如果之前为目标选择界面
                    curDownFragment = MonitorFragment.newInstance();
                    getSupportFragmentManager().popBackStack(); //退回上一个页面 --- 前提是已添加导航栈
                }else {
                    curDownFragment = MonitorFragment.newInstance();
                    getSupportFragmentManager().popBackStack();
                    transaction.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                            R.anim.card_flip_left_in, R.anim.card_flip_left_out);
                    transaction.replace(R.id.down_container, curDownFragment).addToBackStack(null);//加入导航栈
                }
                break;
            case AppMenuConfig.Status_Monitor_Target://log目标选择
                // Added to the back stack so that popping it restores the page it replaced.
                curDownFragment = TargetSelectFragment.newInstance();
                transaction.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                        R.anim.card_flip_left_in, R.anim.card_flip_left_out);
                transaction.replace(R.id.down_container, curDownFragment).addToBackStack(null);//加入导航栈
                break;
        }
        // 设置标题栏
        logoImage.setVisibility(View.GONE);
        mSearchView.setVisibility(View.GONE);
        titleTV.setVisibility(View.VISIBLE); // 必须最小化处理 返回界面图标

        moreBtn.setVisibility(View.GONE); // 隐藏更多按钮
        // Preview and target selector titles use the plain string named by their id, the monitor
        // page a fixed string, and every other page the sub menu's sequence number, a dash and its
        // name.
        if (appSubMenu.getId().equals(AppMenuConfig.Print_PreView) || appSubMenu.getId().equals(AppMenuConfig.Status_Monitor_Target)) { //打印预览||目标选择 标题
            titleTV.setText(getString(getResources().getIdentifier(appSubMenu.getId(), "string", getPackageName())));
        } else if (appSubMenu.getId().equals(AppMenuConfig.Status_Monitor)){//log
            titleTV.setText(R.string.monitoring_page);
        } else {
            titleTV.setText(appSubMenu.getSeqNo() + "-" + getString(getResources().getIdentifier(appSubMenu.getId(), "string", getPackageName())));
        }

        titleTV.setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(R.drawable.ic_baseline_chevron_left_24), null, null, null);
        titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Where up leads is decided on each tap from the id this page was opened with,
                // captured when the listener was set.
                List<String> openDetailPageList = Arrays.asList(AppMenuConfig.Com0_Setting, AppMenuConfig.Com1_Setting, AppMenuConfig.Com2_Setting);
                if (openDetailPageList.contains(appSubMenu.getId())) { // 打开COM设置父节点菜单
                    // COM pages return to the data transfer page, menu 4, instead of a parent
                    // looked up by id.
                    AppMenu appMenu = new AppMenu(4, AppMenuConfig.Data_Trans_Page, "ic_" + AppMenuConfig.Data_Trans_Page);
                    showFragment(appMenu);
                } else if (AppMenuConfig.Print_PreView.equals(appSubMenu.getId())) {
                    popBackToFragment(PrintAndFormatFragment.newInstance());
                } else if (AppMenuConfig.Status_Monitor.equals(appSubMenu.getId())) {
                    // 回退时
                    popBackToFragment(StatusFragment.newInstance());
                }else if (AppMenuConfig.Status_Monitor_Target.equals(appSubMenu.getId())){
                    AppSubMenu appSubMenu = new AppSubMenu("",AppMenuConfig.Status_Monitor,"",Constants.DataType_Text,"status",Constants.Third_Level_Menu);//log
                    showNavMenuFragment(appSubMenu);
                } else {
                    // The IO test check applies only to the IO tester, while the analog
                    // calibration check below applies to every remaining page.
                    if (AppMenuConfig.IO_Tester.equals(appSubMenu.getId()) && App.getModbusModes(AppMenuConfig.IO_Test_Switch) != null && App.getModbusModes(AppMenuConfig.IO_Test_Switch)) { // IO检测屏幕未开启
                        showErrorDialog(getString(R.string.turn_off_io_test_before_exit), true);
                        return;
                    }
                    if (App.getModbusModes(AppMenuConfig.Analog_Cal_Mode) != null && App.getModbusModes(AppMenuConfig.Analog_Cal_Mode)) { // 模拟校正屏幕未开启
                        showErrorDialog(getString(R.string.turn_off_analog_cal_before_exit), true);
                        return;
                    }
                    // A page whose parent id names no main menu gets no navigation from this tap.
                    Optional<AppMenu> first = AppMenuConfig.getMainMenus().stream().filter(appMenu -> appMenu.getId().equals(appSubMenu.getParentId())).findAny();
                    if (first.isPresent()) {
                        showFragment(first.get());
                    }
                }
            }
        });
        transaction.commit();
    }

    @SuppressLint("SetTextI18n")
    public void popBackToFragment(BaseFragment fragment) {
        // popBackStackImmediate pops synchronously, so the lookup below already sees the restored
        // fragment.
        getSupportFragmentManager().popBackStackImmediate(); //退回上一个页面
        // The page shown again is the instance that the back stack kept, not the given new one.
        curDownFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.down_container);
        // The title and its listener are replaced for the restored page: from the status page the
        // title goes to the main menu, from the print format page to the data transfer page, menu
        // 4.
        if (curDownFragment instanceof StatusFragment) { // 状态界面
            titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMainDownFragment();
                }
            });
        } else if (curDownFragment instanceof PrintAndFormatFragment) { // 由预览界面返回
            // The title is rebuilt in the same sequence, dash and name form that
            // showNavMenuFragment uses, with a fixed prefix.
            titleTV.setText("46xx" + "-" + getString(R.string.print_and_format));
            titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMenu appMenu = new AppMenu(4, AppMenuConfig.Data_Trans_Page, "ic_" + AppMenuConfig.Data_Trans_Page);
                    showFragment(appMenu);
                }
            });
        }
    }

    /**
     * Returning to the main menu stops and clears periodic reads, sets curDownFragment to null so
     * Back will close the link, brings back logo and search, and shows the upper menu again.
     */
    private void showMainDownFragment() { //界面菜单
        stopTimer(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.down_container, MainDownFragment.newInstance()); //初始化容器
        curDownFragment = null;
        titleTV.setVisibility(View.GONE);
        moreBtn.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.VISIBLE);
        if (upFragment.isHidden()) {
            transaction.show(upFragment);
        }
        transaction.commit();
    }

    // ############################################# 切换页面 end #############################################

    /**
     * 读取数据
     *
     * @param appSubMenu 要读取的菜单
     * @param isTimer    是否周期性读取
     */
    public void readSubMenuData(AppSubMenu appSubMenu, boolean isTimer) {
        // Every call appends the base protection read, without a duplicate check.
        mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
        // Periodic reads go through startTimer with isDeleteFirst true: if curList ends with a
        // non-Func entry it is dropped first, e.g. curList [A func, B other] plus C becomes [A,
        // C], so a page switching its periodic item replaces the previous one.
        if (isTimer) { // 计时器 -> 这个值会一直读
            startTimer(Arrays.asList(appSubMenu), true);
        } else { // 单次读取
            // A one-shot read is queued only if no entry with the same id is waiting, so repeated
            // calls do not send it twice.
            Optional<AppSubMenu> first = readCommandList.stream().filter(appReadSubMenu -> // 判断读命令是否存在
                    appSubMenu.getId().equals(appReadSubMenu.getId())
            ).findAny();
            if (!first.isPresent()) {
                readCommandList.add(appSubMenu);
            }
        }
    }

    public void pushToReadSubMenu(AppSubMenu appSubMenu) {
        // Moves the entry to the head so it is read next after any pending writes; contains and
        // remove go by AppSubMenu.equals.
        if (readCommandList.contains(appSubMenu)) {
            readCommandList.remove(appSubMenu);
        }
        readCommandList.add(0, appSubMenu);
    }

    // ########################################## 写操作页面 <添加> start #############################################
    public void pushWriteCommand(AppSubMenu appSubMenu) {
        // Writes run in the order queued; the branches below queue a re-read so the value the
        // device holds after the write is read back.
        writeCommandList.add(appSubMenu);
        /* 属于基本命令Base_Commands */
        if (Arrays.asList(baseCommands).contains(appSubMenu.getParentId())) {
            // If the parent id is one of the base commands, that main command moves to the head of
            // mainCommandList and goes out once reads and writes are drained.
            if (mainCommandList.contains(appSubMenu.getParentId())) {
                mainCommandList.remove(appSubMenu.getParentId());
            }
            mainCommandList.add(0, appSubMenu.getParentId());
        } else if (Arrays.asList(baseCommands).contains(appSubMenu.getId())) {
            // If the entry itself is a base command, it moves to the head of mainCommandList and
            // its parent sub menu is also appended to the reads.
            if (mainCommandList.contains(appSubMenu.getId())) {
                mainCommandList.remove(appSubMenu.getId());
            }
            mainCommandList.add(0, appSubMenu.getId()); // 添加到主命令集合头部

            AppSubMenu readMenu = AppMenuConfig.getParentSubMenu(appSubMenu.getParentId());
            readCommandList.add(readMenu);
        } else if (appSubMenu.getMenuLevel() == Constants.Second_Level_Menu) { // 第二层 直接重新读取自身
            if (readCommandList.contains(appSubMenu)) {
                readCommandList.remove(appSubMenu);
            }
            readCommandList.add(0, appSubMenu);
        } else if (appSubMenu.getMenuLevel() == Constants.Third_Level_Menu && !appSubMenu.getId().matches("^reset_+.*")) { // 子节点
            AppSubMenu readMenu = AppMenuConfig.getParentSubMenu(appSubMenu.getParentId()); // 优先重新读取父节点
            if (readCommandList.contains(readMenu)) {
                readCommandList.remove(readMenu);
            }
            readCommandList.add(0, readMenu);
        }
    }

    // ########################################## 写操作页面 <添加> end #############################################
    // resetInfo  4组 reset info: reset_basic_page、reset_weight_cal_page、reset_application_page、reset_data_trans_page
    // ########################################## 重置页面 切换 start ########################################
    private void showPopupMenus(View v, String titleId) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        getMenuInflater().inflate(R.menu.menu_list, popupMenu.getMenu());
        // Both ids are looked up by name, the current page and its reset_ counterpart;
        // getIdentifier returns 0 when no resource has that name, and findItem then finds nothing.
        @IdRes int idRes = this.getResources().getIdentifier(titleId, "id", this.getPackageName());
        @IdRes int idRes2 = this.getResources().getIdentifier("reset_" + titleId, "id", this.getPackageName());
        // Removing the current page leaves only the other pages to jump to.
        popupMenu.getMenu().removeItem(idRes);
        MenuItem menuItem = popupMenu.getMenu().findItem(idRes2);
        if (menuItem != null) {
            // Only the reset entry of the current page is made visible; a page without one shows
            // none.
            menuItem.setVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.basic_page:
                        // Items map to main menus by position 0 to 6, so this order must match
                        // AppMenuConfig.getMainMenus.
                        AppMenu appMenu1 = AppMenuConfig.getMainMenus().get(0);
                        showFragment(appMenu1);
                        break;
                    case R.id.weight_cal_page:
                        AppMenu appMenu2 = AppMenuConfig.getMainMenus().get(1);
                        showFragment(appMenu2);
                        break;
                    case R.id.application_page:
                        AppMenu appMenu3 = AppMenuConfig.getMainMenus().get(2);
                        showFragment(appMenu3);
                        break;
                    case R.id.data_trans_page:
                        AppMenu appMenu4 = AppMenuConfig.getMainMenus().get(3);
                        showFragment(appMenu4);
                        break;
                    case R.id.maintenance_page:
                        AppMenu appMenu5 = AppMenuConfig.getMainMenus().get(4);
                        showFragment(appMenu5);
                        break;
                    case R.id.monitoring_page:
                        AppMenu appMenu6 = AppMenuConfig.getMainMenus().get(5);
                        showFragment(appMenu6);
                        break;
                    case R.id.system_info_page:
                        AppMenu appMenu7 = AppMenuConfig.getMainMenus().get(6);
                        showFragment(appMenu7);
                        break;
                    case R.id.reset_basic_page: // 基本reset
                        showResetDialog("reset_basic_page");
                        break;
                    case R.id.reset_weight_cal_page: // 重量reset
                        showResetDialog("reset_weight_cal_page");
                        break;
                    case R.id.reset_application_page:
                        showResetDialog("reset_application_page");
                        break;
                    case R.id.reset_data_trans_page:
                        showResetDialog("reset_data_trans_page");
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Reset 弹出窗提示
     *
     * @param resetTitle 重置类型
     */
    public void showResetDialog(String resetTitle) {
        if (resetDialog != null) {
            resetDialog.cancel();
        }
        // Seven titles are handled; each builds a button-type write entry whose id is the title
        // and whose parent is its page or Reset_Manager, plus a message naming what is reset.
        AppSubMenu resetMenu = null;
        String resetMessage = "";
        switch (resetTitle) {
            case "reset_basic_page": // 重置 基本页面
                resetMenu = new AppSubMenu("19x", resetTitle, "8903,1", Constants.DataType_Button, AppMenuConfig.Basic_Page, Constants.Third_Level_Menu);
                resetMessage = String.format(getResources().getString(R.string.reset_content), getString(R.string.basic_page));
                break;
            case "reset_weight_cal_page": // 重量校准
                resetMenu = new AppSubMenu("29x", resetTitle, "8902,1", Constants.DataType_Button, AppMenuConfig.Weight_Cal_Page, Constants.Third_Level_Menu);
                resetMessage = String.format(getResources().getString(R.string.reset_content), getString(R.string.weight_cal_page));
                break;
            case "reset_application_page": // 应用页
                resetMenu = new AppSubMenu("39x", resetTitle, "8906,1", Constants.DataType_Button, AppMenuConfig.Application_Page, Constants.Third_Level_Menu);
                resetMessage = String.format(getResources().getString(R.string.reset_content), getString(R.string.application_page));
                break;
            case "reset_data_trans_page":
                resetMenu = new AppSubMenu("49x", resetTitle, "8907,1", Constants.DataType_Button, AppMenuConfig.Data_Trans_Page, Constants.Third_Level_Menu);
                resetMessage = String.format(getResources().getString(R.string.reset_content), getString(R.string.data_trans_page));
                break;
            case AppMenuConfig.Reset_DA_Cal: // 重置模拟量校准
                resetMenu = new AppSubMenu("581x", resetTitle, "8905,1", Constants.DataType_Button, AppMenuConfig.Reset_Manager, Constants.Third_Level_Menu);
                resetMessage = String.format(getResources().getString(R.string.reset_content_long), getString(R.string.reset_da_cal), getString(R.string.reset_da_cal_content));
                break;
            case AppMenuConfig.Reset_Partly: // 部分重置
                resetMenu = new AppSubMenu("582x", resetTitle, "8901,1", Constants.DataType_Button, AppMenuConfig.Reset_Manager, Constants.Third_Level_Menu);
                resetMessage = String.format(getResources().getString(R.string.reset_content_long), getString(R.string.reset_partly), getString(R.string.reset_partly_content));
                break;
            case AppMenuConfig.Reset_Fully:
                resetMenu = new AppSubMenu("583x", resetTitle, "8900,1", Constants.DataType_Button, AppMenuConfig.Reset_Manager, Constants.Third_Level_Menu);
                resetMessage = String.format(getResources().getString(R.string.reset_content_long), getString(R.string.reset_full), getString(R.string.reset_full_content));
                break;
        }

        final AppSubMenu appSubMenu = resetMenu;
        resetDialog = new CommonDialog.Builder(MainActivity.this)
                .view(R.layout.dialog_common)
                .style(R.style.CommonDialog)
                .setTitle(R.id.txt_message, getString(R.string.warning_text))
                .setMessage(R.id.txt_content, resetMessage) // 设置内容
                .setMessage(R.id.txt_sure, getString(R.string.yes_text))
                .setMessage(R.id.txt_cancel, getString(R.string.no_text))
                .addViewOnClick(R.id.txt_sure, v -> {
                    // The write always carries 1; the entry then goes through pushWriteCommand and
                    // waits behind earlier writes.
                    appSubMenu.setValue("1"); // value 固定为1
                    pushWriteCommand(appSubMenu);
                    resetDialog.dismiss();
                })
                .addViewOnClick(R.id.txt_cancel, v ->
                        resetDialog.dismiss()
                )
                .build();
        resetDialog.show();
    }
    // ########################################## 重置页面 切换 end ##############################################

    /**
     * 警告对话框 通知用户
     *
     * @param message 消息内容
     */
    public void showWarningDialog(String message, boolean isCancelable) {
        // While the notice dialog is showing, new messages are appended on new lines instead of
        // opening another dialog.
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(isCancelable);
            View inflate = View.inflate(this, R.layout.dialog_notice, null);
            builder.setView(inflate);
            noticeDialog = builder.create();
            noticeDialog.show();
            // The message view is looked up only after show(), because the dialog installs its
            // content on show and findViewById finds nothing before that.
            TextView textView = noticeDialog.findViewById(R.id.message);
            textView.setText(message);
        } else {
            TextView textView = noticeDialog.findViewById(R.id.message);
            // E.g. messages A then B leave A and B on two lines of one dialog.
            String txt = textView.getText() + "\n" + message;
            textView.setText(txt);
        }
    }

    /**
     * Modbus通信失败 弹出窗
     *
     * @param message    显示文案
     * @param cancelable 是否可点击取消
     */
    public void showErrorDialog(String message, boolean cancelable) {
        // Only one error dialog exists at a time: the previous one is cancelled before the new one
        // is built.
        if (errorDialog != null) {
            errorDialog.cancel();
        }
        errorDialog = new ModalDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setShowImage(true)
                .setImage(getDrawable(R.drawable.ic_error))
                .create();
        errorDialog.show();
    }

    /**
     * 服务连接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() { //蓝牙连接
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // 直接初始化服务
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothDeviceName = mBluetoothLeService.getConnectedDeviceName();
            // A name means the service holds a connected device; only then is the receiver
            // registered and the screen built.
            if (mBluetoothDeviceName != null && !mBluetoothDeviceName.isEmpty()) {
                // 最后再注册观察者
                ContextCompat.registerReceiver(MainActivity.this, mGattUpdateReceiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
                LogUtil.d(TAG, "MainActivity -- 注册蓝牙状态更改监听");

                // With the receiver registered first, the device views, click handlers and
                // fragments are set up, and sendCommand sends the first request; from then on each
                // handled response sends the next.
                initDeviceInfo();
                initObservers();

                // 最后再初始化 子Fragment 图形界面
                setupFragments();

                // 兜底命令补发
                sendCommand();
            } else {
                ToastUtil.showShortToast(MainActivity.this, getString(R.string.bt_service_disconnected));
                // The receiver was never registered here, so only the service is let go.
                unbindService(mServiceConnection);
                mBluetoothLeService.close();
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service connection shows an error and, 1.5 s later on the main thread's
            // Handler, closes the link and finishes.
            showErrorDialog(getString(R.string.bt_service_disconnected), true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishAndCloseBLT(true);
                }
            }, 1500);
        }
    };

    //  ############################## Modbus 通信 广播监听 #############################################
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            /*
             *   断开后提示用户并关闭页面
             */
            if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // The dialog cannot be cancelled, and after 2 s the receiver is unregistered, the
                // service unbound and its link released before the activity finishes.
                showErrorDialog(getString(R.string.bt_gatt_disconnected), false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishAndCloseBLT(true);
                    }
                }, 2000);
                /*
                 *   收到蓝牙的数据后处理
                 */
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // ACTION_NAME carries the id of the command this data answers; it is matched
                // against queue entries and used as the key for stored data and for the
                // parameter's string resource.
                final String btAction = intent.getStringExtra(BluetoothLeService.ACTION_NAME); // 获取到蓝牙指定数据
                final String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                LogUtil.d(TAG, "MainActivity -- 收到蓝牙数据 => " + btAction + "  => " + data);
                // A notification may carry only part of a frame, so data is appended and the frame
                // is handled once the buffer is long enough.
                receiveBuffer.append(data);  // 追加数据处理
                // Below 8 characters the buffer cannot hold the function code and the byte after
                // it, so it is dropped with a toast; this branch sends no next command.
                if (receiveBuffer.length() < 8) {
                    receiveBuffer.delete(0, receiveBuffer.length());
                    receiveBuffer.setLength(0);
                    ToastUtil.showShortToast(MainActivity.this, getString(R.string.ble_data_error));
                } else { // ------------------------------ Modbus数据分析
                    // 截取功能码，去判读
                    int commandCode = Integer.parseInt(receiveBuffer.substring(3, 5), 16);
                    // 当前指令对应的参数名称资源
                    int resId = getResources().getIdentifier(btAction, "string", getPackageName());
                    // resId is 0 when no string has the action's name, which leaves paramName
                    // empty in the toasts.
                    String paramName = (resId != 0) ? getResources().getString(resId) : "";
                    // 判断是否为写指令的响应
                    if (commandCode == 0x05 || commandCode == 0x06 || commandCode == 0x10) { // 针对写命令进行判断
                        // Characters 3 to 5 are the second byte of the spaced hex text, the Modbus
                        // function code, e.g. 01 06 gives 0x06; codes 0x05, 0x06 and 0x10 are the
                        // single coil, single register and multiple register writes, and their
                        // echo removes the write with the same id before the CRC is checked.
                        if (writeCommandList.size() > 0) {
                            Optional<AppSubMenu> first = writeCommandList.stream().filter(curWrite -> // 写记录
                                    btAction.equals(curWrite.getId())
                            ).findAny();
                            // findAny picks one entry, so only one queued write with that id is
                            // removed per response.
                            first.ifPresent(appSubMenu -> writeCommandList.remove(appSubMenu));
                        }
                        // 处理写成功数据
                        String originalData = receiveBuffer.toString().replaceAll("\\s+", ""); // 去除空白字符
                        // 清空接收缓存
                        receiveBuffer.delete(0, receiveBuffer.length());
                        receiveBuffer.setLength(0);
                        boolean dataFlag = false;
                        // The CRC is checked on the text with whitespace removed, since the
                        // separators are not hex digits.
                        dataFlag = CRC16.checkCRC(originalData);
                        if (dataFlag) {
                            if (!btAction.matches("(print_line_number_edit|print_line_content_edit_[0-2])")) {
                                ToastUtil.showShortToast(MainActivity.this, String.format(getResources().getString(R.string.operation_success), paramName));
                            }
                            // 模拟量校正点和打印格式最后一行的写成功需记录响应结果
                            if (btAction.matches("(cal_point_\\d)|(print_line_content_edit_3)")) {
                                mViewModel.addBTReceivedData(btAction, "true"); // 写返回数据添加到指定对象里面 cal_point_0 ......
                            } else if (btAction.matches("^reset_.*")) {
                                // A reset response is followed by clearing and requeuing the
                                // values the reset affected.
                                ToastUtil.showShortToast(MainActivity.this, String.format(getResources().getString(R.string.reset_success), paramName));
                                // 处理重置后的读操作请求
                                reReadAfterReset(btAction);
                            }
                        } else {
                            ToastUtil.showShortToast(MainActivity.this, String.format(getResources().getString(R.string.operation_fail), paramName));
                        }
                        // The next command goes out after every write response, whether its CRC
                        // matched or not.
                        sendCommand();
                    } else if ((commandCode >= 0x81 && commandCode <= 0x86) || commandCode == 0x90) { // 异常响应
                        // In an exception response the function code has its high bit set: 0x81 to
                        // 0x84 answer reads, 0x85, 0x86 and 0x90 answer writes, and the third byte
                        // is the exception code, e.g. code 2 selects the string
                        // modbus_error_code_2.
                        int errorCode = Integer.parseInt(receiveBuffer.substring(6, 8), 16);
                        int errorRes = getResources().getIdentifier("modbus_error_code_" + errorCode, "string", getPackageName());
                        // 清空接收缓存
                        receiveBuffer.delete(0, receiveBuffer.length());
                        receiveBuffer.setLength(0);
                        String errorStr;
                        // Stored data for this command is dropped; a failed read is not removed
                        // from its queue, so the next sendCommand sends it again.
                        mViewModel.removeBTResultData(btAction);
                        if (commandCode <= 0x84) { // 针对读的异常
                            errorStr = String.format(getResources().getString(R.string.read_error), (resId != 0) ? getString(resId) : "");
                            errorStr = errorStr.concat(getString(errorRes));
                            showErrorDialog(errorStr, true); // 读操作exception处理 (显示异常)
                        } else { // 写操作异常
                            errorStr = String.format(getResources().getString(R.string.write_error), (resId != 0) ? getString(resId) : "");
                            errorStr = errorStr.concat(getString(errorRes));
                            showErrorDialog(errorStr, true); // 写操作exception处理
                        }
                        // 移除异常的写命令
                        if (writeCommandList.size() > 0) {
                            // The head write is removed whether the exception answered a read or a
                            // write, so a rejected write is not retried.
                            writeCommandList.remove(0);
                        }
                        sendCommand();
                    } else { // 读取Data的主要逻辑   （地址 功能码 + 字节数 + 数据值 + CRC）
                        // For a read response the third byte is the data byte count; address,
                        // function code, count, data and two CRC bytes at three characters per
                        // byte make (byteSize + 5) * 3 characters, e.g. a count of 4 gives 9 bytes
                        // and 27 characters.
                        int byteSize = Integer.parseInt(receiveBuffer.substring(6, 8), 16);
                        String crcString = receiveBuffer.toString().replaceAll("\\s+", ""); // 数据进行CRC16校验 （去除空白字符）
                        if (receiveBuffer.length() == (byteSize + 5) * 3) { // 地址+功能码1个字节 + 字节数1个字节 + byteCount + CRC校验两个字节 (* 3 是因为中间含有空格)
                            boolean res = CRC16.checkCRC(crcString);
                            if (res) { // CRC校验通过
                                // The whole spaced frame, CRC included, is stored under the
                                // command id in the view model.
                                mViewModel.addBTReceivedData(btAction, new String(receiveBuffer));
                                // A read-queue entry is removed by id; main commands are only
                                // touched when the read queue is empty, which is also the only
                                // time one is sent.
                                if (readCommandList.size() > 0) { // 删除指定读对象
                                    Optional<AppSubMenu> first = readCommandList.stream().filter(readSubMenu -> btAction.equals(readSubMenu.getId())).findAny();
                                    first.ifPresent(appSubMenu -> readCommandList.remove(appSubMenu)); // 移除
                                } else if (mainCommandList.contains(btAction)) { // 单次请求 移除主命令
                                    // Main commands are plain strings, and remove deletes only the
                                    // first occurrence.
                                    mainCommandList.remove(btAction);
                                    // Appended back at the tail, so always-read commands take
                                    // turns with the other main commands.
                                    if (alwaysCommands.contains(btAction)) { // 要求在对应界面仍然读取
                                        mainCommandList.add(btAction);
                                    }
                                }
                            } else {
                                // On a CRC error the read entry is removed and a periodic timer
                                // may queue it again; a main command stays queued and is sent
                                // again.
                                ToastUtil.showShortToast(MainActivity.this, getString(R.string.modbus_crc_error));
                                // 移除交互完成的对象
                                if (readCommandList.size() > 0) { // 删除指定读对象
                                    Optional<AppSubMenu> first = readCommandList.stream().filter(readSubMenu -> btAction.equals(readSubMenu.getId())).findAny();
                                    first.ifPresent(readSubMenu -> readCommandList.remove(readSubMenu)); // 移除
                                }
                            }
                            // 清空接收缓存
                            receiveBuffer.delete(0, receiveBuffer.length());
                            receiveBuffer.setLength(0);
                            // 发送命令
                            sendCommand();
                        } else if (receiveBuffer.length() > (byteSize + 5) * 3){ // 数据接收错误，超过允许阈值
                            // A buffer longer than one frame is dropped and the next command sent;
                            // a shorter one is left to grow with the next notification.
                            ToastUtil.showShortToast(MainActivity.this, getString(R.string.bt_receive_error));
                            // 清空接收缓存
                            receiveBuffer.delete(0, receiveBuffer.length());
                            receiveBuffer.setLength(0);
                            // 发送命令
                            sendCommand();
                        }
                        // 不做处理，累积等待数据处理
                    }
                }
            }
        }
    };

    /**
     * Only disconnection and incoming data are received; registration uses RECEIVER_NOT_EXPORTED,
     * so broadcasts from other apps do not reach it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Unregisters the receiver, which onServiceConnected registers only for a connected device,
     * and unbinds.
     */
    private void unregisterAndDisconnect() {
        LogUtil.d(TAG, "MainActivity -- 注销蓝牙状态更改监听");
        if (mBluetoothDeviceName != null && !mBluetoothDeviceName.isEmpty()) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        // Stored responses, the shared receive buffer and any open dialog are all cleared before
        // the activity finishes.
        mViewModel.clearBTData();

        LogUtil.d(TAG, "MainActivity -- 取消绑定蓝牙服务");
        unbindService(mServiceConnection);

        receiveBuffer.delete(0, receiveBuffer.length());
        receiveBuffer.setLength(0);
        if (errorDialog != null) {
            errorDialog.cancel();
        }
        if (noticeDialog != null) {
            noticeDialog.cancel();
        }
        if (resetDialog != null) {
            resetDialog.cancel();
        }
    }

    /**
     * With isCloseBLE false the GATT connection stays open, which the backup screen relies on.
     * Before the service has connected there is no link of this screen's to close.
     */
    private void finishAndCloseBLT(boolean isCloseBLE) {
        unregisterAndDisconnect();
        if (isCloseBLE && mBluetoothLeService != null) {
            mBluetoothLeService.disconnect(); // 断开连接
            mBluetoothLeService.close();
        }
        finish();
    }

    /**
     * Runs after a successful reset response. Base protection data is dropped and its read queued
     * again; the basic, weight calibration and data transfer resets map to main menus 1, 2 and 4,
     * whose already-read values are cleared and moved to the head of the read queue, and any other
     * reset leaves seqNo at 0, where only Reset_Fully also clears and requeues Weight_Parameters.
     */
    private void reReadAfterReset(String btAction) {
        // 重置命令已经删除 等待下次读命令即可
        mViewModel.removeBTResultData(CommandConfig.Read_Coil_Base_Protection); // 由于移除响应值则需要再读一次
        mainCommandList.add(CommandConfig.Read_Coil_Base_Protection);
        int seqNo = 0;
        switch (btAction) {
            case "reset_basic_page":
                seqNo = 1;
                break;
            case "reset_weight_cal_page":
                seqNo = 2;
                break;
            case "reset_data_trans_page":
                seqNo = 4;
                break;
            default:
                break;
        }
        if (seqNo != 0) {
            for (AppSubMenu appSubMenu : AppMenuConfig.getSubMenus(seqNo)) {
                // 已有响应数据的参数移除后重新读取
                if (mViewModel.isDataReceived(appSubMenu.getId())) {
                    // Only values already received are re-read; entries never read stay untouched.
                    mViewModel.removeBTResultData(appSubMenu.getId());
                    pushToReadSubMenu(appSubMenu); // 移动到队列的头部操作
                }
            }
        } else if (AppMenuConfig.Reset_Fully.equals(btAction)) {
            mViewModel.removeBTResultData(AppMenuConfig.Weight_Parameters);  // 单独处理重置全部的命令进行处理
            mainCommandList.add(AppMenuConfig.Weight_Parameters);
        }
    }

    // 用户页面传递的数据(保持读操作一直存在)
    private List<AppSubMenu> curList = new ArrayList<>(); // 当前周期性读取命令
    /**
     * The scheduled work is posted with runOnUiThread, so the queues are only changed on the main
     * thread, like every other queue change here.
     */
    public synchronized void startTimer(List<AppSubMenu> subMenus, boolean isDeleteFirst) {
        if (timerSend == null) {
            timerSend = new Timer();
        }
        // 移除最后加入的非周期读取命令
        if (isDeleteFirst && curList.size() > 0) {
            AppSubMenu appSubMenu = curList.get(curList.size() - 1);
            // Only a last entry whose type is not MenuType_Func is dropped, so the page reads
            // added by showFragment stay.
            if (appSubMenu != null && appSubMenu.getMenuType() != Constants.MenuType_Func) { // 菜单类型不为2的均移除
                curList.remove(appSubMenu);
            }
        }
        if (subMenus != curList) { // restarting with curList itself must not add its entries again
            curList.addAll(subMenus);
        }
        // 取消上一个周期读任务
        if (timerReadTask != null) {
            timerReadTask.cancel();
            timerReadTask = null;
        }
        // Each tick appends every curList entry whose id is not already waiting in
        // readCommandList; nothing is sent here, the response loop picks the entries up, and delay
        // 0 makes the first copy happen right away.
        timerReadTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() { // 放到主线程中处理
                    @Override
                    public void run() {
                        for (AppSubMenu menu : curList) {
                            Optional<AppSubMenu> first = readCommandList.stream().filter(readSub -> // 判断读命令是否存在（自带去重处理）
                                    menu.getId().equals(readSub.getId())
                            ).findAny();
                            if (!first.isPresent()) { // 不在队列中则添加
                                readCommandList.add(menu);
                            }
                        }
                    }
                });
            }
        };
        if (timerSend != null) {
            // The period is Constants.BLE_ACTION_GAP milliseconds.
            timerSend.schedule(timerReadTask, 0, Constants.BLE_ACTION_GAP); // 1s 请求一次
        }
    }

    /**
     * 应对只在指令集合添加命令,不用去读取 Main 请求
     *
     * @param command 主命令
     */
    public synchronized void startTimer(String command) {
        // Every call schedules another task on the shared timer without keeping a reference to it,
        // so these tasks end only when stopTimer cancels the whole timer.
        if (timerSend == null) {
            timerSend = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() { // 放到主线程中处理
                    @Override
                    public void run() {
                        // The command is added at the tail only when no copy is queued, so this
                        // task never creates duplicates.
                        Optional<String> first = mainCommandList.stream().filter(
                                main -> main.equals(command)
                        ).findAny();
                        if (!first.isPresent()) { // 不在队列中则添加
                            mainCommandList.add(command);
                        }
                    }
                });
            }
        };

        if (timerSend != null) {
            timerSend.schedule(task, 0, Constants.BLE_ACTION_GAP); // 1s 请求一次
        }
    }

    /**
     * 用于页面停止读取多条命令集合
     */
    public void removeReadMenus(List<AppSubMenu> appSubMenus) {
        // Entries are matched by id but removed as the passed object through AppSubMenu.equals;
        // the timer then restarts with the reduced curList, which startTimer recognises by
        // reference and does not add twice.
        for (AppSubMenu appSubMenu : appSubMenus) {
            Optional<AppSubMenu> first = curList.stream().filter(subMenu -> subMenu.getId().equals(appSubMenu.getId())).findAny();
            if (first.isPresent()) {
                curList.remove(appSubMenu);
            }
        }
        startTimer(curList, false);
    }

    public void stopTimer(boolean isDeleteTimer) {
        if (timerSend != null) {
            // Cancelling the Timer also ends every task scheduled by startTimer(String).
            timerSend.cancel();
            timerSend = null;
        }
        if (timerReadTask != null) {
            timerReadTask.cancel();
            timerReadTask = null;
        }
        // With false, curList survives so onResume can restart the same periodic reads.
        if (isDeleteTimer) {
            curList.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Periodic reads pause while the screen is not in the foreground; commands already queued
        // stay.
        stopTimer(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (curList.size() > 0) { // 切换到原页面还需读旧的值
            startTimer(curList, false);
        }
    }

}
