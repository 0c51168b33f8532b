/*
 * Shows history-account avatars in a RecyclerView and lets the user select or delete them. Each
 * item's width is a share of the screen width, based on how many accounts exist when the item is
 * created. Taps on an avatar and taps on its delete icon both reach
 * OnItemClickListener.onItemClick, so the listener tells them apart by the view it receives. A
 * long press on an avatar sets the shared bDelIconShow flag and rebinds every row, so all delete
 * icons appear together. removeData drops an entry and animates its removal.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.biz.settings.HistoryAccount;

import java.util.List;

public class GalleryAccountAdapter extends RecyclerView.Adapter<GalleryAccountAdapter.ViewHolder> {
    private static final String tag = GalleryAccountAdapter.class.getSimpleName();
    /**
     * The caller's list is held by reference, not copied, so changes the caller makes to it must
     * be followed by a notify call.
     */
    private List<HistoryAccount> historyAccountData;

    private LayoutInflater mInflater;

    /**
     * Shared by all rows and read on every bind. It is set by a long press or by
     * setDeleteIconState.
     */
    private boolean bDelIconShow = false;
    /**
     * Holds only the layout of the most recently created item, because each onCreateViewHolder
     * overwrites it.
     */
    private RelativeLayout relativeLayout;
    private int item_ResID;

    public GalleryAccountAdapter(Context context, List<HistoryAccount> data, int ResID) {
        mInflater = LayoutInflater.from(context);
        historyAccountData = data;
        item_ResID = ResID;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Must be set before rows bind, because onBindViewHolder attaches the click and long-press
     * handlers only when a listener is present.
     */
    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = mInflater.inflate(item_ResID, parent, false);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.item_account_layout);
        WindowManager windowManager = (WindowManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = DimenUtil.dp2px(120);
        // The count is read when the holder is created, so holders built earlier keep their old
        // width after the list grows or shrinks. For example, on a 1080 px screen, 1 account gives
        // 1080 px, 2 give 540 px, and 5 give 360 px each.
        int count = getItemCount();
        if (count == 1) {
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        } else if (count == 2) {
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams
                    (width / 2, height));
        } else {
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, height));
        }
        ViewHolder holder = new ViewHolder(view);
        holder.avatar = (ImageView) view.findViewById(R.id.common_portrait_iv);
        holder.deleteIcon = (ImageView) view.findViewById(R.id.portrait_delete_icon);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // 设置历史登陆头像
        AvatarUtil.setContacterAvatar(holder.avatar, null,
                historyAccountData.get(position).avatarUrl);

        if (bDelIconShow) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        if (mOnItemClickListener != null) {
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than when the row is
                    // bound, so it stays correct after earlier rows are removed.
                    mOnItemClickListener.onItemClick(holder.avatar, holder.getPosition());
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports through the same onItemClick as the avatar tap; the deleteIcon
                    // argument is what marks this as a delete tap.
                    mOnItemClickListener.onItemClick(holder.deleteIcon, holder.getPosition());
                }
            });

            holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.avatar, holder.getPosition());
                    // Turns delete mode on for every row and rebinds them all. Returning true
                    // consumes the long press so no click follows.
                    bDelIconShow = true;
                    notifyDataSetChanged();
                    return true;
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return historyAccountData.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size-1.
     */
    public HistoryAccount getItem(int index) {
        return historyAccountData.get(index);
    }

    /**
     * 设置是否在头像上显示删除图标
     */
    public void setDeleteIconState(boolean bDelIconShow) {
        // Does not trigger a rebind, so the caller must call notifyDataSetChanged for the visible
        // rows to change.
        this.bDelIconShow = bDelIconShow;
    }

    /**
     * 删除操作
     */
    public void removeData(int position) {
        Log.i(tag, "position: " + position + ",size: " + historyAccountData.size());
        // Removes the item from the shared list before the notification, so the positions of later
        // rows shift down by one. An out-of-range position throws here, before any notify.
        historyAccountData.remove(position);
        notifyItemRemoved(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView deleteIcon;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
