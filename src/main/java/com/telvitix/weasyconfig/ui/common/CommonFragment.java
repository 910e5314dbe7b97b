/*
 * Shows the sub-menu list of one AppMenu in a RecyclerView driven by CommonAdapter, and routes
 * taps on its rows. newInstance stores the menu in the arguments, onCreate reads it back, and
 * onCreateView builds the list from AppMenuConfig.getSubMenus, wires three listeners and then
 * calls initObserver. Navigation rows open another fragment through mActivity; other rows open an
 * editing dialog, trigger a read, or push a write for switches. The observer built in initObserver
 * merges an id-to-value map into subMenuList and passes changed items to the adapter, so
 * subMenuList and mAdapter must be set before it runs, as onCreateView does.
 */
package com.telvitix.weasyconfig.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppMenu;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the menu
     * reads back as null.
     */
    private static final String ARG_PARAM = "appMenu";

    // RecyclerView 控件
    private RecyclerView mRecyclerView;
    // 适配器
    private CommonAdapter mAdapter;

    /**
     * Stays null when the fragment is made without arguments; onCreateView then gives the adapter
     * no menus.
     */
    private AppMenu appMenu;
    /**
     * Starts as an empty list so the observer's stream has something to walk even if no menu was
     * given; onCreateView replaces it with the list from AppMenuConfig.
     */
    private List<AppSubMenu> subMenuList = new ArrayList<>();

    /**
     * Puts the menu into the fragment arguments rather than a field, so Android hands it back to
     * onCreate when it re-creates the fragment.
     */
    public static CommonFragment newInstance(AppMenu appMenu) {
        CommonFragment fragment = new CommonFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, appMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appMenu = (AppMenu) getArguments().getSerializable(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.main_down_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.rv_menu);
        // 实例化 CommonAdapter
        mAdapter = new CommonAdapter(getContext());
        // 设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // 设置 Item 增加、移除动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置适配器
        mRecyclerView.setAdapter(mAdapter);

        if (appMenu != null) {
            // 获取相应的菜单列表信息
            subMenuList = AppMenuConfig.getSubMenus(appMenu.getSeqNo());
            mAdapter.setMenus(subMenuList);
        }

        // 设置点击事件，子菜单列表点击菜单项处理事件
        mAdapter.setOnItemClickListener(new CommonAdapter.OnMenuItemClickListener() {
            @Override
            public void onMenuClick(AppSubMenu appSubMenu) {
                // Navigation rows open their own fragment; other rows ask the activity to read
                // their data, except the Reset_Manager item, which is ignored here.
                if (Constants.MenuType_Nav == appSubMenu.getMenuType()) {
                    mActivity.showNavMenuFragment(appSubMenu);
                } else {
                    // 重启菜单项处理
                    if (AppMenuConfig.Reset_Manager.equals(appSubMenu.getId())) {
                        return;
                    }
                    mActivity.readSubMenuData(appSubMenu, true);
                }
            }
        });

        // 设置点击事件，子菜单列表点击值域处理事件
        mAdapter.setOnValueClickListener(new CommonAdapter.OnMenuValueClickListener() {
            @Override
            public void onValueClick(AppSubMenu appSubMenu) {
                // Only the keyboard and bottom-sheet types react to a tap on the value; every
                // other data type falls to default and does nothing.
                switch (appSubMenu.getDataType()) {
                    // String
                    case Constants.DataType_Text_Keyboard:
                        showDialog_Text_Keyboard(appSubMenu);
                        break;
                    // 下拉列表
                    case Constants.DataType_Dialog_BottomSheet:
                        showDialog_BottomSheet(appSubMenu);
                        break;
                    default:
                        break;
                }
            }
        });

        // 设置子菜单点击事件委托，由值域和右侧图标代理实现
        mAdapter.setOnSubMenuDelegateListener(new CommonAdapter.OnSubMenuDelegateListener() {
            @Override
            public void onSubMenuClick(AppSubMenu appSubMenu) {
                if (Constants.MenuType_Nav == appSubMenu.getMenuType()) {
                    mActivity.showNavMenuFragment(appSubMenu);
                } else {
                    // Float values and strings share the keyboard dialog; Dialog_Select, Language
                    // and any other type not listed do nothing here.
                    switch (appSubMenu.getDataType()) {
                        // Float
                        case Constants.DataType_Text:
                        // String
                        case Constants.DataType_Text_Keyboard:
                            showDialog_Text_Keyboard(appSubMenu);
                            break;
                        // IP/MAC
                        case Constants.DataType_Text_IP:
                            showDialog_Text_IP(appSubMenu);
                            break;
                        // 下拉列表
                        case Constants.DataType_Dialog_Radio:
                            showDialog_Dialog_Radio(appSubMenu);
                            break;
                        // 下拉列表
                        case Constants.DataType_Dialog_BottomSheet:
                            showDialog_BottomSheet(appSubMenu);
                            break;
                        // 普通按钮/重启按钮
                        case Constants.DataType_Button:
                            showDialog_Button_Reset(appSubMenu);
                            break;
                        // 开关
                        case Constants.DataType_Switch:
                            // A switch change is written only when ifRemoteEditAllowed passes for
                            // the item's seqNo; otherwise nothing is sent.
                            if (ifRemoteEditAllowed(appSubMenu.getSeqNo())) {
                                mActivity.pushWriteCommand(appSubMenu);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        initObserver();

        return view;
    }

    /**
     * Only builds the observer and stores it in btDataObserver; registering it with a data source
     * happens outside this method. Its callback reads subMenuList and mAdapter, so onCreateView
     * calls this after both are set.
     */
    void initObserver() {
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d(GsonUtil.ser(stringStringHashMap));
                // Items whose id is absent from the map or maps to an empty string are skipped, so
                // a partial map updates only the rows it names: with {"a":"5"} only the item with
                // id "a" is considered.
                subMenuList.stream()
                        .filter(menuItem -> stringStringHashMap.get(menuItem.getId()) != null
                                && !stringStringHashMap.get(menuItem.getId()).isEmpty())
                        .forEach(item -> {
                            String newValue = stringStringHashMap.get(item.getId());
                            String oldValue = item.getValue();
                            if (Constants.MenuType_Func == item.getMenuType()) {
                                // 只有值域的菜单项做此处理
                                Pair<String, String> menuValue = CommandReceive.readCommonMenuData(newValue, item, getContext());
                                if (!menuValue.first.isEmpty()) {
                                    if (!menuValue.first.equals(oldValue)) {
                                        item.setValue(menuValue.first);
                                        item.setDisplayValue(menuValue.second);
                                        mAdapter.updateMenuData(item);
                                    }
                                }
                            } else {
                                // 值域和菜单项的指令数据返回在同一处
                                if (newValue != null && !newValue.equals(oldValue)) {
                                    // Other rows keep the raw string unchanged and are redrawn
                                    // through updateSubMenuData only when it differs from the
                                    // stored value.
                                    item.setValue(newValue);
                                    mAdapter.updateSubMenuData(item);
                                }
                            }
                        });
            }
        };
    }
}
