/*
 * Shows the chat input's extra-action grid as a GridView fed by ChatMediaPanelAdapter.
 * Construction inflates the layout, wires the grid and adapter, and loads five default MediaMenu
 * entries. setFuncConfig or setMenuListData can later replace that set. Every replacement goes
 * through updateMenuData, which sizes the columns and hands the list to the adapter. The adapter
 * re-sorts by id, so the grid order follows the ids and not the order in which a list was built. A
 * tap looks up the tapped entry in the adapter and passes it to the registered
 * OnMediaPanelClickListener, if one is set.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatFuncConfig;
import com.sellelor.library.im.listener.OnMediaPanelClickListener;
import com.sellelor.library.im.media.SelectForWhat;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天媒体面板，聊天输入框下方面板
 */
public class ChatMediaPanel extends LinearLayout
{
    private static final String TAG = "ChatMediaPanel";
    /**
     * The menu entries are built once in initData and reused by configMenuData, so each keeps the
     * same id and icon whichever subset is shown.
     */
    private MediaMenu confChatMedia;
    private MediaMenu shootChatMedia;
    private MediaMenu cloudChatMedia;
    private MediaMenu photoChatMedia;
    private MediaMenu callChatMedia;
    private OnMediaPanelClickListener menuClickListener;
    private GridView gridView;
    private ChatMediaPanelAdapter adapter;
    private Context mContext;
    private String curShootFileName;
    private SmileyPanel smileyPanel;
    private SelectForWhat selectForWhat;
    private ChatFuncConfig funcConfig;

    private boolean onlyPicture;

    public ChatMediaPanel(Context context)
    {
        this(context, null);
    }

    public ChatMediaPanel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Inflating with attachToRoot true puts the layout's views under this panel, which lets
        // findViewById in initGridView find the grid.
        LayoutInflater.from(mContext)
                .inflate(R.layout.im_chat_media_panel, this, true);
        initGridView();
        initData();
    }

    /**
     * This constructor hands on to the three-argument one, which inflates the layout and builds the
     * default menu; the one-argument constructor reaches this one by delegation. initGridView must run before initData, because
     * updateMenuData uses both gridView and adapter.
     */
    public ChatMediaPanel(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Replaces the shown menu with a caller-supplied list; input that TxtUtil.isEmpty rejects is
     * only logged, and the current menu stays.
     */
    public void setMenuListData(List<MediaMenu> list)
    {
        if (TxtUtil.isEmpty(list))
        {
            LogUtil.w(TAG, "Invalid params of menuList empty: %s", list);
            return;
        }
        updateMenuData(list);
    }

    private void initData()
    {
        // Once the adapter sorts, ids 1 to 5 fix the display order: conference, photo, shoot,
        // call, cloud.
        List<MediaMenu> list = new ArrayList<MediaMenu>();
        confChatMedia = new MediaMenu(1, R.drawable.im_app_panel_conf, R.string.im_chat_media_conf_label);
        list.add(confChatMedia);

        photoChatMedia = new MediaMenu(2, R.drawable.im_app_panel_pic, R.string.im_chat_media_photo_label);
        list.add(photoChatMedia);

        shootChatMedia = new MediaMenu(3, R.drawable.im_app_panel_video, R.string.im_chat_media_shoot_label);
        list.add(shootChatMedia);

        callChatMedia = new MediaMenu(4, R.mipmap.app_panel_phone_call, R.string.im_chat_media_audiocall_label);
        list.add(callChatMedia);

        cloudChatMedia = new MediaMenu(5, R.drawable.im_app_panel_cloud, R.string.im_chat_media_cloud_label);
        list.add(cloudChatMedia);

        updateMenuData(list);
    }

    private void initGridView()
    {
        gridView = findViewById(R.id.gridView);
        // The click position indexes the adapter's sorted list, so it matches what is drawn and
        // not the order the list was built in.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MediaMenu menu = adapter.getItem(position);
                LogUtil.i(TAG, "onItemClick->menu: %s", menu);
                if (menuClickListener != null)
                {
                    menuClickListener.onMenuItemClick(menu);
                }
            }
        });

        adapter = new ChatMediaPanelAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    public OnMediaPanelClickListener getMenuClickListener()
    {
        return menuClickListener;
    }

    public void setMenuClickListener(OnMediaPanelClickListener menuClickListener)
    {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Reports whether the adapter holds any entries. initData loads five and updateMenuData never
     * passes an empty list, so this is true after construction.
     */
    public boolean isAvailable()
    {
        return !adapter.isEmpty();
    }

    public String getCurShootFileName()
    {
        return curShootFileName;
    }

    public void setCurShootFileName(String curShootFileName)
    {
        this.curShootFileName = curShootFileName;
    }

    public SmileyPanel getSmileyPanel()
    {
        return smileyPanel;
    }

    public void setSmileyPanel(SmileyPanel smileyPanel)
    {
        this.smileyPanel = smileyPanel;
    }

    public void setSelectForWhat(SelectForWhat selectForWhat)
    {
        this.selectForWhat = selectForWhat;
    }

    public ChatFuncConfig getFuncConfig()
    {
        return funcConfig;
    }

    /**
     * Setting a config rebuilds the menu from its flags straight away; passing null keeps the
     * current menu.
     */
    public void setFuncConfig(ChatFuncConfig funcConfig)
    {
        this.funcConfig = funcConfig;
        configMenuData();
    }

    public boolean isOnlyPicture()
    {
        return onlyPicture;
    }


    private void configMenuData()
    {
        if (funcConfig == null)
        {
            return;
        }

        // Order of adds here does not matter because the adapter sorts by id. Photo needs file
        // sending plus image or video selection, and shoot needs file sending plus image or video
        // capture. If every flag is off, the list is empty and updateMenuData leaves the previous
        // menu on screen.
        List<MediaMenu> list = new ArrayList<MediaMenu>(2);
        if (funcConfig.cloudFileAvailable)
        {
            list.add(cloudChatMedia); // 微盘选择
        }
        if (funcConfig.fileSendAvailable && (funcConfig.imageSelectAvailable || funcConfig.videoSelectAvailable))
        {
            list.add(photoChatMedia); // 图片、视频选择
        }
        if (funcConfig.fileSendAvailable && (funcConfig.imageCaptureAvailable || funcConfig.videoCaptureAvailable))
        {
            list.add(shootChatMedia); // 拍摄
        }
        if (funcConfig.callPhoneAvailable)
        {
            list.add(callChatMedia); // 音频通话
        }
        if (funcConfig.confAddAvailable)
        {
            list.add(confChatMedia); // 会议
        }
        updateMenuData(list);
    }

    /**
     * 更新 菜单面板数据
     */
    private void updateMenuData(List<MediaMenu> list)
    {
        // Empty input is dropped here because the adapter's setDataSet throws on an empty list.
        if (list.isEmpty())
        {
            LogUtil.w(TAG, "invalid params of menuList empty");
            return;
        }

        // Columns equal the entry count, up to four. Three entries give three columns in one row;
        // five give four columns, with the fifth alone on a second row.
        int column = list.size() <= 4 ? list.size() : 4;
        gridView.setNumColumns(column);
        adapter.setDataSet(list);
    }

    public MediaMenu getMenuItem(int position)
    {
        return adapter.getItem(position);
    }

    /**
     * 菜单实体类
     */
    public static class MediaMenu
    {
        /**
         * id is the adapter's sort key and so fixes the grid position; imgId and txtId are the
         * drawable and string resource ids that the adapter's getView draws.
         */
        public int id;
        public int imgId;
        public int txtId;

        public MediaMenu(int id, int imgId, int txtId)
        {
            this.id = id;
            this.imgId = imgId;
            this.txtId = txtId;
        }

        @Override
        public String toString()
        {
            return "MediaMenu{" +
                    "id=" + id +
                    ", imgId=" + imgId +
                    ", txtId=" + txtId +
                    '}';
        }
    }
}
