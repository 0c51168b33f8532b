/*
 * Shows a full-screen popup with a grid of menu entries, each of which acts on the shareContent
 * string. A grid tap goes through the adapter to the entry's type, and onClickMenuItem then
 * forwards the text as a plain-text IM message, opens it in a browser, reloads or loads it in the
 * hosting web view, or offers the system share chooser. onClick dispatches on view ids in the same
 * way. The refresh action casts the Activity to WebViewUi, so it only works when that is the host.
 * showPopupWindow toggles the popup.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.ArrayList;
import java.util.List;

public class ShareWindow implements View.OnClickListener {
    private static final String TAG = "ShareWindow";
    private Activity instance;
    private PopupWindow popupPanel;
    private View stub;
    private LayoutInflater inflater;
    private int statusBarHeight;
    private String shareContent;
    private List<WebViewUi.MenuItem> items;
    private GridView grid;
    private MenuAdapter adapter;
    private boolean[] itemShow;

    /**
     * Keeps itemShow but never builds items, so the adapter reports zero entries for a window made
     * this way.
     */
    public ShareWindow(Activity context, View stub, int statusBarHeight, String shareContent, boolean[] itemShow) {
        super();
        this.instance = context;
        this.inflater = LayoutInflater.from(instance);
        this.stub = stub;
        this.statusBarHeight = statusBarHeight;
        this.shareContent = shareContent;
        this.itemShow = itemShow;
        init();
    }

    /**
     * Copies only entries whose enable flag is true, keeping their order, into a new list. mitems
     * must not be null, or the loop throws.
     */
    public ShareWindow(Activity context, View stub, int statusBarHeight, String shareContent,
            List<WebViewUi.MenuItem> mitems) {
        super();
        this.instance = context;
        this.inflater = LayoutInflater.from(instance);
        this.stub = stub;
        this.statusBarHeight = statusBarHeight;
        this.shareContent = shareContent;
        this.items = new ArrayList<WebViewUi.MenuItem>();
        for (WebViewUi.MenuItem menuItem : mitems) {
            if (menuItem.enable) {
                items.add(menuItem);
            }
        }
        init();
    }

    private void init() {
        initPopupWindow();
    }

    private void initPopupWindow() {
        View contentView = inflater.inflate(R.layout.share_layout, null);
        contentView.setDrawingCacheEnabled(false);
        // MATCH_PARENT in both directions makes the popup cover the whole window it is shown in.
        popupPanel = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupPanel.setFocusable(true);
        popupPanel.setOutsideTouchable(true);
        // A background drawable is what lets a PopupWindow react to outside touches and the back
        // key on older platform versions, so it is needed alongside setOutsideTouchable.
        popupPanel.setBackgroundDrawable(new BitmapDrawable());
        popupPanel.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Only the close area is registered with onClick here, and onClick dismisses the popup for
        // it.
        contentView.findViewById(R.id.close_btn_area).setOnClickListener(this);

        RelativeLayout statusBarArea = (RelativeLayout) contentView.findViewById(R.id.status_bar_area);
        // The spacer takes the status bar's height so the panel's content starts below the status
        // bar. LinearLayout params assume the area's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarArea.setLayoutParams(layoutParams);

        grid = (GridView) contentView.findViewById(R.id.gridview);
        adapter = new MenuAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is the index into the filtered items list, and the item's
                // type selects the action.
                WebViewUi.MenuItem item = (WebViewUi.MenuItem) adapter.getItem(position);
                onClickMenuItem(item.type);
            }
        });
    }

    /**
     * Reads the outer items list directly; when that list is null it reports no entries.
     */
    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // A position past the end yields null rather than an exception.
            if (items != null && items.size() > position) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // the tag so later bindings skip findViewById.
            if (convertView == null) {
                MenuHolder menuHolder = new MenuHolder();
                convertView = inflater.inflate(R.layout.menu_item, null);
                menuHolder.txt = (TextView) convertView.findViewById(R.id.txt);
                menuHolder.icon = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(menuHolder);
            }
            MenuHolder menuHolder = (MenuHolder) convertView.getTag();
            WebViewUi.MenuItem item = (WebViewUi.MenuItem) getItem(position);
            // txtResId and iconResId are resource ids resolved against the Activity.
            menuHolder.txt.setText(instance.getText(item.txtResId));
            menuHolder.icon.setImageResource(item.iconResId);
            return convertView;
        }
    }

    class MenuHolder {
        public TextView txt;
        public ImageView icon;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.close_btn_area) {
            popupPanel.dismiss();
        } else if (id == R.id.share_contacter) {
            // The content type is the PlainText enum value narrowed to a byte, as TextContent
            // expects.
            TextContent textContent = new TextContent((byte) TextContentType.PlainText.getValue(), shareContent);
            ForwardMsgHelper.sendForwardMsg(instance, textContent);
            popupPanel.dismiss();
        } else if (id == R.id.open_browser) {
            // 打开浏览器
            Uri uri = Uri.parse(shareContent);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            instance.startActivity(intent);
            popupPanel.dismiss();
        } else if (id == R.id.refresh) {
            popupPanel.dismiss();
            // Reloads when shareContent matches the web view's current URL, and loads it
            // otherwise. The popup is dismissed first, and a host that is not WebViewUi throws
            // ClassCastException here.
            if (shareContent.equals(((WebViewUi) instance).getBridgeWebView().getUrl())) {
                ((WebViewUi) instance).getBridgeWebView().reload();
            } else {
                ((WebViewUi) instance).getBridgeWebView().loadUrl(shareContent);
            }
        } else if (id == R.id.share) {
            // 分享
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, instance.getText(R.string.more_shre_msg));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            // Unlike the other branches, this one starts the chooser without dismissing the popup.
            instance.startActivity(Intent.createChooser(shareIntent, instance.getText(R.string.more_shre_msg)));
        }
    }

    /**
     * Each case mirrors an id branch of onClick. A null type throws NullPointerException when the
     * switch reads it.
     */
    private void onClickMenuItem(MenuItemType type) {
        switch (type) {
            case SHARECONTACTER://Share to IM contactor
                TextContent textContent = new TextContent((byte) TextContentType.PlainText.getValue(), shareContent);
                ForwardMsgHelper.sendForwardMsg(instance, textContent);
                popupPanel.dismiss();
                break;
            case OPENBROWSER://Open with the browser
                Uri uri = Uri.parse(shareContent);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                instance.startActivity(intent);
                popupPanel.dismiss();
                break;
            // Has no action, so the popup stays open for this entry.
            case SHAREMOMENT://Share to moment

                break;
            case REFRESH://Refresh
                popupPanel.dismiss();
                if (shareContent.equals(((WebViewUi) instance).getBridgeWebView().getUrl())) {
                    ((WebViewUi) instance).getBridgeWebView().reload();
                } else {
                    ((WebViewUi) instance).getBridgeWebView().loadUrl(shareContent);
                }
                break;
            case MORESHARE:
                // Same chooser as the share id in onClick, titled and subject-tagged with
                // more_shre_msg, and likewise leaves the popup open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, instance.getText(R.string.more_shre_msg));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                instance.startActivity(Intent.createChooser(shareIntent, instance.getText(R.string.more_shre_msg)));
                break;
            default:
                break;
        }
    }

    /**
     * Display pop-up window
     */
    public void showPopupWindow(boolean shouldClose) {
        // Works as a toggle: shouldClose true always dismisses. Otherwise two calls with false
        // first show the popup at 0,0 of the stub's window and then dismiss it.
        if (shouldClose || (popupPanel != null && popupPanel.isShowing())) {
            popupPanel.dismiss();
        } else {
            popupPanel.showAtLocation(stub, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Each constant carries a fixed int code from 0 to 4, which getValue returns and buildType
     * maps back.
     */
    public enum MenuItemType {
        /**
         * share to IM contactor
         */
        SHARECONTACTER(0),
        /**
         * share to moment
         */
        SHAREMOMENT(1),
        /**
         * open with the browser
         */
        OPENBROWSER(2),
        /**
         * refresh
         */
        REFRESH(3),
        /**
         * more share
         */
        MORESHARE(4);

        private final int intVal;

        MenuItemType(int value) {
            this.intVal = value;
        }

        public int getValue() {
            return intVal;
        }

        /**
         * Unknown codes give null; for example, 7 returns null, which onClickMenuItem cannot
         * switch on.
         */
        public static MenuItemType buildType(int value) {
            switch (value) {
                case 0:
                    return SHARECONTACTER;
                case 1:
                    return SHAREMOMENT;
                case 2:
                    return OPENBROWSER;
                case 3:
                    return REFRESH;
                case 4:
                    return MORESHARE;
                default:
                    break;
            }
            return null;
        }
    }
}
