/*
 * Feeds a grid of locally stored images, each cell a square one third of the screen width, showing
 * a check icon and a mask when its item is selected. getView reuses recycled cells through a
 * ViewHolder kept in the view tag. It loads each picture from a file URI through the shared
 * ImageLoader and forwards taps on the check icon to the callback along with that cell's item. The
 * list is held by reference, and setItemList swaps it without notifying the grid.
 */
package cn.dranevex.mobileoa.imageselect;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dranevex.mobileoa.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SelectPicGridAdapter extends BaseAdapter {

    private List<ImageItem> itemList = new ArrayList<ImageItem>();
    public ImageLoader loader;
    private LayoutInflater inflater;
    private SelectPicAdapterCallBack callBack;
    private int layout_height;

    class ViewHolder {
        ImageView image;
        ImageView check;
        View mask;
    }

    public SelectPicGridAdapter(Context context, List<ImageItem> itemList, SelectPicAdapterCallBack callBack) {
        this.itemList = itemList;
        this.callBack = callBack;
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
        //根据屏幕尺寸，计算图片尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getMetrics(dm);
        // Integer division gives the cell side, so a 1080 px wide screen gives 360 px cells and a
        // 1079 px screen gives 359 px, and three cells fit across.
        layout_height = dm.widthPixels / 3;
    }

    public void setItemList(List<ImageItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_select_pic_grid, null);
            // The size is set only when a cell is first inflated; recycled cells keep the size
            // given here.
            view.setLayoutParams(new AbsListView.LayoutParams(layout_height, layout_height));
            holder.image = (ImageView) view.findViewById(R.id.rc_grid_item_img);
            holder.check = (ImageView) view.findViewById(R.id.rc_grid_item_check);
            holder.mask = view.findViewById(R.id.rc_grid_mask);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // position must be within itemList; the item is read straight from the list because
        // getItem is not used for lookups here.
        final ImageItem item = itemList.get(position);
        // The raw path is wrapped as a file-scheme URI because the loader chooses its source by
        // the URI scheme.
        String path = ImageDownloader.Scheme.FILE.wrap(item.imagePath);
        loader.displayImage(path, holder.image, ImageLoaderHelper.getOptions(false));

        holder.check.setSelected(item.isSelected);
        holder.mask.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind, so a recycled cell's check icon reports the item it
        // now shows, not the one it showed before.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, taps on the check icon are ignored.
                if (callBack != null) callBack.callBack(v, item);
            }
        });
        return view;
    }

    public interface SelectPicAdapterCallBack {
        void callBack(View view, ImageItem item);
    }
}
