package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contact list with a letter header over each run of rows sharing a first pinyin letter. Avatars
 * not in the memory cache are deferred while the list is flinging and are loaded for the visible
 * rows once it stops.
 */
public class AddressBookAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer {

    private static final String TAG = "AddressBookAdapter";
    /**
     * Deferred avatar loads keyed by adapter position, at most one per position. Every access
     * synchronizes on this object.
     */
    private SparseArray<LoadImage> loadingContainer = new SparseArray<LoadImage>();
    /**
     * One bit per position, set once an avatar load has been started for it. Bits are set here but
     * never cleared.
     */
    private BitSet mLoadedStatus = new BitSet();
    private Context mContext;
    /**
     * False only while flinging. A touch scroll or the idle state after a fling sets it back to
     * true.
     */
    private boolean canShowImage = true;
    /**
     * Presence keyed by Contacter.userID and filled by callers through getUserStatus. A missing
     * key hides the status icon.
     */
    private Map<Integer, PresenceType> userStatus = new ConcurrentHashMap<Integer, PresenceType>();
    private List<Contacter> data = new ArrayList<Contacter>();

    public AddressBookAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * A null collection leaves the current rows untouched. This does not notify the list, so
     * callers still have to call notifyDataSetChanged.
     */
    public void initData(Collection<Contacter> list) {
        if (null != list) {
            data.clear();
            data.addAll(list);
        }
    }

    @Override
    public Contacter getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long start = System.currentTimeMillis();
        final Contacter contacter = getItem(position);
        AddrViewHolder holderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_contacter_item, null);
            holderView = new AddrViewHolder();
            holderView.catalogTV = (TextView) convertView.findViewById(R.id.swipe_item_head_tv);
            holderView.catalogArea = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
            holderView.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            holderView.statusIV = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
            holderView.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
            holderView.deptTV = (TextView) convertView.findViewById(R.id.contact_add_item_dep_tv);
            holderView.posTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);

            // Stored under a keyed tag rather than the plain view tag.
            convertView.setTag(R.id.tag_add, holderView);
        } else {
            holderView = (AddrViewHolder) convertView.getTag(R.id.tag_add);
        }

        // For a null item nothing is rebound, so a recycled view keeps the previous row's content.
        if (contacter != null) {
            String catalog = "";
            String preEnglishCatalog = "";
            // The header letter is the upper-cased first pinyin character, e.g. "zhang" gives "Z".
            // Empty or null pinyin gives "", so consecutive such rows share one header.
            if (contacter.realPinyin != null && contacter.realPinyin.length() > 0) {
                catalog = contacter.realPinyin.substring(0, 1).toUpperCase(Locale.getDefault());
            }

            if (position == 0) {
                holderView.catalogArea.setVisibility(View.VISIBLE);
                holderView.catalogTV.setVisibility(View.VISIBLE);
                holderView.catalogTV.setText(catalog);
            } else {
                // The previous item must be non-null here, or this read throws.
                Contacter preContacter = getItem(position - 1);
                if (preContacter.realPinyin != null && preContacter.realPinyin.length() > 0) {
                    preEnglishCatalog = preContacter.realPinyin.substring(0, 1).toUpperCase(Locale.getDefault());
                }
                if (catalog.equals(preEnglishCatalog)) {
                    holderView.catalogArea.setVisibility(View.GONE);
                    holderView.catalogTV.setVisibility(View.GONE);
                } else {
                    holderView.catalogArea.setVisibility(View.VISIBLE);
                    holderView.catalogTV.setVisibility(View.VISIBLE);
                    holderView.catalogTV.setText(catalog);
                }
            }

            holderView.nameTV.setText(contacter.realName);
            holderView.deptTV.setText(contacter.deptName);
            holderView.posTV.setText(contacter.position);

            if (TextUtils.isEmpty(contacter.position)) {
                holderView.posTV.setVisibility(View.GONE);
            } else {
                holderView.posTV.setVisibility(View.VISIBLE);
            }

            // A memory-cache hit is shown at once, whatever the scroll state.
            Bitmap bmp = AppFactory.getFinalBitmap().getBitmapFromMemoryCache(contacter.avatarUrl);
            if (bmp != null) {
                holderView.portraitIV.setImageBitmap(bmp);
            } else {
                if (canShowImage) { // 开始显示图片
                    AvatarUtil.setContacterAvatar(holderView.portraitIV, null, contacter.avatarUrl);
                    mLoadedStatus.set(position);
                } else {
                    // A position whose load already started goes through the loader again even
                    // during a fling.
                    if (mLoadedStatus.get(position)) { // 已加载显示过图片
                        AvatarUtil.setContacterAvatar(holderView.portraitIV, null, contacter.avatarUrl);
                    } else { // 还没显示
                        holderView.portraitIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
                        // Only the first entry queued for a position is kept. It holds the
                        // ImageView bound at that time.
                        synchronized (loadingContainer) {
                            if (loadingContainer.get(position) == null) {
                                loadingContainer.put(position, new LoadImage(position, contacter.avatarUrl, holderView.portraitIV));
                            }
                        }
                    }
                }
            }

            PresenceType status = userStatus.get(contacter.userID);
            if (status != null) {
                holderView.statusIV.setVisibility(View.VISIBLE);
                holderView.statusIV.setImageResource(UserStatusManager.getResourceId(status));
            } else {
                holderView.statusIV.setVisibility(View.GONE);
            }
        }

        LogUtil.d(TAG, "getView->position = %d, use time %d ms", position, System.currentTimeMillis() - start);
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * After a fling, the deferred loads for the visible rows run before loading is switched back
     * on.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE: // 停止滚动
                LogUtil.d(TAG, "SCROLL_STATE_IDLE");
                if (!canShowImage) {
                    int[] items = getVisibleItems(view);
                    startImageLoad(items[0], items[1]);
                    canShowImage = true;
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL: // 手指触摸滚动
                LogUtil.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                canShowImage = true;
                break;
            case SCROLL_STATE_FLING:
                LogUtil.d(TAG, "SCROLL_STATE_FLING");
                canShowImage = false;
                break;
            default:
                LogUtil.i(TAG, "onScrollStateChanged->unknown scrollState: %d", scrollState);
                break;
        }
    }

    /**
     * Returns {first, last} adapter positions, header-adjusted, for an inclusive range check.
     * Example: first visible 5, one header, 8 children gives {4, 12}. The view must be a ListView,
     * or the cast throws.
     */
    private int[] getVisibleItems(AbsListView view) {
        int sIndex = view.getFirstVisiblePosition();
        sIndex -= ((ListView) view).getHeaderViewsCount(); // 减去头部个数
        int eIndex = sIndex + view.getChildCount();

        int count = view.getCount();
        if (sIndex < 0) {
            sIndex = 0;
        }

        if (eIndex >= count) {
            eIndex = count - 1;
        }
        return new int[] { sIndex, eIndex };
    }

    /**
     * Starts queued loads whose position is in [sIndex, eIndex] inclusive and marks them loaded.
     * Every other queued entry is dropped without loading.
     */
    private void startImageLoad(int sIndex, int eIndex) {
        synchronized (loadingContainer) {
            LogUtil.d(TAG, "startImageLoad->sIndex = %d, endIndex = %d, count of loadingImage: %d", sIndex, eIndex, loadingContainer.size());
            for (int index = 0; index < loadingContainer.size(); index++) {
                LoadImage imageInfo = loadingContainer.valueAt(index);
                if (imageInfo.position >= sIndex && imageInfo.position <= eIndex) {
                    AvatarUtil.setContacterAvatar(imageInfo.portraitIV, null, imageInfo.imageUrl);
                    mLoadedStatus.set(imageInfo.position);
                }
            }
            loadingContainer.clear();
        }
    }

    /**
     * @return the userStatus
     */
    public Map<Integer, PresenceType> getUserStatus() {
        return userStatus;
    }

    /**
     * 索引首字母逻辑
     */
    @Override
    public int getPositionForSection(int section) {
        int index = -1;

        int count = data != null ? data.size() : 0;
        for (int i = 0; i < count; i++) {

            Contacter contact = data.get(i);

            String englishName = contact.realPinyin;
            int firstChar;
            if (!TextUtils.isEmpty(englishName)) {
                firstChar = englishName.charAt(0);
            } else {
                firstChar = '#';
            }

            if (Character.toUpperCase(firstChar) == section) {

                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public static class LoadImage {

        public int position;
        public String imageUrl;
        public ImageView portraitIV;

        public LoadImage(int pos, String imgUrl, ImageView portrait) {
            this.position = pos;
            this.imageUrl = imgUrl;
            this.portraitIV = portrait;
        }

        /**
         * Equality and hash use position only; the URL and view are ignored.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + position;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            LoadImage other = (LoadImage) obj;
            if (position != other.position) {
                return false;
            }
            return true;
        }
    }

    public static class AddrViewHolder {

        public TextView catalogTV;
        public RelativeLayout catalogArea;
        public ImageView portraitIV;
        public ImageView statusIV;
        public TextView nameTV;
        public TextView deptTV;
        public TextView posTV;
    }

}
