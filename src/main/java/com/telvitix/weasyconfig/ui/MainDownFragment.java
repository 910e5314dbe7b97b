/*
 * Hosts the menu list and switches its layout between a single-column list, a three-column grid
 * and a two-column staggered grid. Each switch builds a fresh adapter and attaches a click
 * handler, which forwards the tapped menu entry to the hosting MainActivity.
 */
package com.telvitix.weasyconfig.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppMenu;

public class MainDownFragment extends Fragment {

  private MainDownAdapter mAdapter;
  private RecyclerView mRecyclerView;

  public static MainDownFragment newInstance() {
    return new MainDownFragment();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.main_down_fragment, container, false);
    mRecyclerView = view.findViewById(R.id.rv_menu);
    // Starts as the single-column list; switchStyle needs mRecyclerView, so it can only run after
    // this point.
    switchStyle(0);
    return view;
  }

  /**
   * The switch unboxes the style, so a null style throws NullPointerException.
   */
  public void switchStyle(Integer style) {

    // 1: 三列网格, 2: 两列瀑布流, 其他: 单列列表
    switch (style) {
      case 1:
        GridLayoutManager manager1 = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(manager1);
        break;
      case 2:
        StaggeredGridLayoutManager manager2 = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        // With GAP_HANDLING_NONE, items are not moved between spans to fill gaps while scrolling.
        manager2.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(manager2);
        break;

      default:
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        // Only the list style sets an item animator; the grid styles keep whatever animator the
        // view already has.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    // A new adapter on every switch means the click listener must be attached again, which
    // initListener does.
    mAdapter = new MainDownAdapter(getContext(), style);
    mRecyclerView.setNestedScrollingEnabled(false);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    initListener();
  }

  private void initListener() {
    // 设置菜单项点击监听
    mAdapter.setOnItemClickListener(
        new MainDownAdapter.OnMenuItemClickListener() {
          @Override
          public void onMenuClick(AppMenu bean) {
            // getActivity is null once the fragment is detached, and the tap is dropped then; the
            // cast requires the host to be MainActivity.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
              activity.showFragment(bean);
            }
          }
        });
  }
}
