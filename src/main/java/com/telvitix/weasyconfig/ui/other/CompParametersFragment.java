/*
 * Shows a list of eight parameter menus and keeps their displayed values in step with data read
 * from the device. onCreateView sets the parent sequence number, builds the RecyclerView with its
 * adapter and click handlers, then prepares the data observer. Tapping a value opens an editing
 * dialog chosen by the item's data type, and tapping a name shows a tooltip. Each map the observer
 * receives updates only those listed menu ids that are present in it, plus the protection state
 * when its coil key is present.
 */
package com.telvitix.weasyconfig.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CompParametersFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private CompParametersAdapter mAdapter;
    /**
     * Ids whose values the observer forwards to the adapter; keys in incoming maps that are not in
     * this list are ignored. Arrays.asList gives a fixed-size list, so entries can be replaced but
     * not added or removed.
     */
    private List<String> menuList = Arrays.asList(
            AppMenuConfig.Comp_Parameters_1,
            AppMenuConfig.Comp_Parameters_2,
            AppMenuConfig.Comp_Parameters_3,
            AppMenuConfig.Comp_Parameters_4,
            AppMenuConfig.Comp_Parameters_5,
            AppMenuConfig.Comp_Parameters_6,
            AppMenuConfig.Comp_Parameters_7,
            AppMenuConfig.Comp_Parameters_8
    );

    public static CompParametersFragment newInstance() {
        return new CompParametersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comp_parameters, container, false);
        // Records 3 as the parent sequence number through the BaseFragment setter before the list
        // and observer are built.
        this.setParentSeqNo(3);
        initView(view);
        initObserver();
        return view;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_comp);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new CompParametersAdapter(getContext());
        mAdapter.setOnValueClickListener(new CompParametersAdapter.OnMenuValueClickListener() {
            @Override
            public void onValueClick(AppSubMenu subMenu) {
                int dataType = subMenu.getDataType();
                // Only the keyboard and bottom-sheet data types open a dialog; tapping an item
                // with any other data type does nothing.
                switch (dataType) {
                    case Constants.DataType_Text_Keyboard: {
                        showDialog_Text_Keyboard(subMenu);
                        break;
                    }
                    case Constants.DataType_Dialog_BottomSheet: {
                        showDialog_BottomSheet(subMenu);
                        break;
                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(new CompParametersAdapter.OnMenuNameClickListener() {
            @Override
            public void onMenuClick(String menuId, AppCompatTextView menuName) {
                showTooltips(menuId, menuName);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initObserver() {
        // Built here and stored in the btDataObserver field; this method does not register it with
        // any LiveData itself.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                String protection = stringStringHashMap.get(CommandConfig.Read_Coil_Base_Protection);
                menuList.forEach(menuId -> {
                    String value = stringStringHashMap.get(menuId);
                    // A menu id absent from the map yields null and is skipped, so the adapter
                    // keeps its last value for that row.
                    if (value != null) {
                        mAdapter.updateMenuData(menuId, value);
                    }
                });
                if (protection != null) {
                    updateProtectionData(protection);
                }
            }
        };
    }
}
