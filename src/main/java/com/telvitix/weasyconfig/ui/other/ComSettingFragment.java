/*
 * Shows the settings sub-menu for one serial port, chosen by the "which" argument. onCreate
 * deep-copies the template entries and stamps each with a sequence number, parent id and command
 * parameter taken from its list position. Each port uses its own prefix and command base, and Com1
 * also gets an extra serial-mode entry. onCreateView hands that same list to a CommonSubAdapter,
 * opens a dialog by data type on click, and assigns btDataObserver to forward this port's received
 * value to the adapter.
 */
package com.telvitix.weasyconfig.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.ui.common.CommonSubAdapter;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComSettingFragment extends BaseFragment
{
    private static final String ARG_WHICH = "which";
    private String mWhich;

    private RecyclerView mRecyclerView;
    private CommonSubAdapter mAdapter;

    /**
     * Anonymous subclass of ArrayList, filled by copying AppMenuConfig.com_setting_which. onCreate
     * replaces each entry with a deep copy before setting it up, so the fragments of two ports
     * never share an entry.
     */
    private List<AppSubMenu> menuList = new ArrayList<AppSubMenu>(AppMenuConfig.com_setting_which) {};

    /**
     * The port id goes into the arguments Bundle, which Android keeps across fragment recreation,
     * so onCreate can read it back.
     */
    public static ComSettingFragment newInstance(String which)
    {
        ComSettingFragment fragment = new ComSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WHICH, which);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The 4 matches the leading digit of the "41", "42" and "43" sequence numbers built below.
        setParentSeqNo(4);
        // Without arguments, mWhich stays null and menuList keeps the copied template entries as
        // they are.
        if (getArguments() != null) {
            mWhich = getArguments().getString(ARG_WHICH);
            menuList.replaceAll(AppSubMenu::deepClone);

            // A port id that matches no case leaves the copied entries with their template values.
            switch (mWhich) {
                case AppMenuConfig.Com0_Setting:
                    menuList.forEach(appSubMenu -> {
                        // The position comes from indexOf, so the first entry gets "411x" and
                        // "8000,1,0", and the third gets "413x" and "8002,1,2".
                        appSubMenu.setSeqNo("41".concat(String.valueOf(menuList.indexOf(appSubMenu)+1)).concat("x"));
                        appSubMenu.setParentId(AppMenuConfig.Com0_Setting);
                        appSubMenu.setCommandParameter(String.valueOf(8000+menuList.indexOf(appSubMenu)).concat(",").concat("1,")
                                .concat(String.valueOf(menuList.indexOf(appSubMenu))));
                    });
                    break;
                case AppMenuConfig.Com1_Setting:
                    // add serialMode
                    menuList.add(new AppSubMenu(
                            "427x",
                            AppMenuConfig.Com1_Setting_SerialMode,
                            "8026,1,6",
                            Constants.DataType_Dialog_Radio,
                            AppMenuConfig.Com1_Setting,
                            Constants.Third_Level_Menu
                    ));

                    // The serial-mode entry is appended last, so this loop overwrites its values
                    // as well. With a six-entry template it sits at index 6 and gets "427x" and
                    // "8026,1,6", the same as the constructor values.
                    menuList.forEach(appSubMenu -> {
                        // Com1 uses prefix "42" and command base 8020, so the first entry becomes
                        // "421x" and "8020,1,0".
                        appSubMenu.setSeqNo("42".concat(String.valueOf(menuList.indexOf(appSubMenu)+1)).concat("x"));
                        appSubMenu.setParentId(AppMenuConfig.Com1_Setting);
                        appSubMenu.setCommandParameter(String.valueOf(8020+menuList.indexOf(appSubMenu)).concat(",").concat("1,")
                                .concat(String.valueOf(menuList.indexOf(appSubMenu))));
                    });
                    break;
                case AppMenuConfig.Com2_Setting:
                    menuList.forEach(appSubMenu -> {
                        // Com2 uses prefix "43" and base 8040, so index 1 becomes "432x" and
                        // "8041,1,1". The bases are 20 apart for each port.
                        appSubMenu.setSeqNo("43".concat(String.valueOf(menuList.indexOf(appSubMenu)+1)).concat("x"));
                        appSubMenu.setParentId(AppMenuConfig.Com2_Setting);
                        appSubMenu.setCommandParameter(String.valueOf(8040+menuList.indexOf(appSubMenu)).concat(",").concat("1,")
                                .concat(String.valueOf(menuList.indexOf(appSubMenu))));
                    });
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_comp_parameters, container, false);
        initView(root);
        initObserver();
        return root;
    }

    private void initView(View root)
    {
        // The RecyclerView is looked up in the inflated root, so this must run after inflate.
        mRecyclerView = root.findViewById(R.id.rv_comp);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new CommonSubAdapter(getContext());
        // The adapter receives menuList itself, already rebuilt in onCreate, which runs before
        // onCreateView.
        mAdapter.setMenus(menuList);
        mAdapter.setOnItemClickListener(new CommonSubAdapter.OnSubMenuClickListener()
        {
            @Override
            public void onSubMenuClick(AppSubMenu menu)
            {
                // Data types other than those listed here (12, 22, 23) do nothing when clicked.
                switch (menu.getDataType()) {
                    // 文字
                    case Constants.DataType_Text_Keyboard:
                        showDialog_Text_Keyboard(menu);
                        break;
                    // 单选
                    case Constants.DataType_Dialog_Radio:
                        showDialog_Dialog_Radio(menu);
                        break;
                    // 下拉选
                    case Constants.DataType_Dialog_BottomSheet:
                        showDialog_BottomSheet(menu);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initObserver()
    {
        // A new observer replaces the field each time the view is created. The map is keyed by
        // port id, so values for other ports are ignored.
        btDataObserver = new Observer<HashMap<String, String>>()
        {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap)
            {
                // The whole map is serialized with Gson for the debug log before this port's entry
                // is read.
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                String s = stringStringHashMap.get(mWhich);
                // A missing or null value for this port leaves the adapter's data as it was.
                if (s != null) {
                    mAdapter.setBtData(mWhich, s);
                }
            }
        };
    }
}
