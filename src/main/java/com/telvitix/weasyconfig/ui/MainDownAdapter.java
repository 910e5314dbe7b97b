/*
 * Shows the main menu entries from AppMenuConfig in a RecyclerView, with one icon and one label
 * per row. Icon and label are looked up by resource name when a row is bound. Taps go to a single
 * listener that the owner sets after construction.
 */
package com.telvitix.weasyconfig.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppMenu;

import java.util.List;

public class MainDownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Taken from AppMenuConfig at construction; binding and getItemCount both index into this list.
   */
  private List<AppMenu> mList = AppMenuConfig.getMainMenus();
  private Context mContext;
  private int currentStyle;

  public MainDownAdapter(Context context, int style) {
    mContext = context;
    currentStyle = style;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);

    return new NormalViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final NormalViewHolder normalHolder = (NormalViewHolder) holder;

    // Stored on the holder so the click handler reports the entry most recently bound to this row.
    normalHolder.mMenuItem = mList.get(position);

    // The icon field is a drawable resource name resolved at runtime; getIdentifier returns 0 when
    // no drawable has that name.
    int imgId =
        mContext
            .getResources()
            .getIdentifier(
                normalHolder.mMenuItem.getIcon(), "drawable", mContext.getPackageName());
    Glide.with(mContext).load(imgId).fitCenter().into(normalHolder.mMenuIcon);

    // The entry id doubles as the name of its label string; if no such string exists the id is 0
    // and getString throws.
    int stringId =
        mContext
            .getResources()
            .getIdentifier(normalHolder.mMenuItem.getId(), "string", mContext.getPackageName());
    normalHolder.mMenuName.setText(mContext.getString(stringId));

    normalHolder.mView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The listener is read at click time, so one set after binding still gets clicks; with
            // none set a tap does nothing.
            if (null != mClickListener) {
              mClickListener.onMenuClick(normalHolder.mMenuItem);
            }
          }
        });
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  class NormalViewHolder extends RecyclerView.ViewHolder {
    final View mView;
    final AppCompatImageView mMenuIcon;
    final AppCompatTextView mMenuName;
    AppMenu mMenuItem;

    NormalViewHolder(View view) {
      super(view);
      mView = view;
      mMenuIcon = view.findViewById(R.id.item_icon);
      mMenuName = view.findViewById(R.id.item_title);
    }
  }

  private MainDownAdapter.OnMenuItemClickListener mClickListener;

  public void setOnItemClickListener(MainDownAdapter.OnMenuItemClickListener clickListener) {
    mClickListener = clickListener;
  }

  public interface OnMenuItemClickListener {
    void onMenuClick(AppMenu bean);
  }
}
