/*
 * Shows one or more bitmaps full screen as swipeable, zoomable pages, with the current file name
 * and an "index/total" counter above them. Pictures are held in a list of ViewEntity records. The
 * pager adapter builds a PhotoView for each page from that list, and the page-change listener
 * reads the same list to refresh the name and counter. BaseDialog's onCreate calls initViews
 * before initListeners, so the adapter and labels are already in place when the listener is
 * attached. Tapping any picture closes the dialog.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.dialog.base.BaseDialog;
import cn.dranevex.mobileoa.view.HackyViewPager;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewDialog extends BaseDialog {
    private HackyViewPager showPhotoView;
    private TextView photoNameView;
    private TextView photoNumView;

    /**
     * Shared by the adapter and the page listener; the page index is used directly as the list
     * index.
     */
    private List<ViewEntity> lists=new ArrayList<>();



    public PhotoViewDialog(Context context){
        // These arguments pick the BaseDialog constructor that takes gravity, alpha, dim and
        // animation, so the dialog is centered, fully opaque, dims the screen behind it by 0.7 and
        // uses the window animation.
        super(context, Gravity.CENTER, 1, (float) 0.7, true);
    }
    /**
     * Wraps the single bitmap and its name into one entry, so the pager has exactly one page and
     * the counter reads "1/1".
     */
    public PhotoViewDialog(Context context,Bitmap bitmap,String showPhotoName){
        this(context);
        ViewEntity entity=new ViewEntity();
        entity.bitmap=bitmap;
        entity.fileName=showPhotoName;
        this.lists.add(entity);
    }


    @Override
    protected void initViews() {
        //全屏展示图片
        layoutParams.x = 0;
        layoutParams.y = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        layoutParams.height = dm.heightPixels;
        layoutParams.width = dm.widthPixels;
        // BaseDialog has already sized the window to screen width and wrapped height; writing
        // these attributes again makes it cover the full display.
        this.getWindow().setAttributes(layoutParams);
        photoNameView=layoutView.findViewById(R.id.dialog_photoName_view);
        photoNumView=layoutView.findViewById(R.id.dialog_photonum_view);
        showPhotoView = layoutView.findViewById(R.id.hackey_viewpager);
        PhotoPagerAdapter adapter=new PhotoPagerAdapter();
        showPhotoView.setAdapter(adapter);
        // Reads the first entry, so the list must hold at least one picture by the time the dialog
        // is first shown.
        ViewEntity entity=lists.get(0);
        photoNameView.setText(entity.fileName);
        photoNumView.setText(1+"/"+this.lists.size());
    }

    @Override
    protected void initListeners() {
        showPhotoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position + 1 is added as an int before the string is joined, so the second of
                // three pages shows "2/3".
                photoNumView.setText(position+1+"/"+lists.size());
                // Keeps the title in step with the page the user swiped to.
                ViewEntity entity=lists.get(position);
                photoNameView.setText(entity.fileName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_photoview_layout;
    }

    @Override
    protected void onTouchOutside() {

    }

    @Override
    protected void onBackKeyPressed() {

    }

    //使用适配器将数据显示到滚动框中
    class PhotoPagerAdapter extends PagerAdapter {
        //        集合的大小
        @Override
        public int getCount() {
            // One page per list entry.
            return lists.size();
        }
        //加载集合的视图 position 代表位置
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
//            从集合中取出数据
            ViewEntity entity=lists.get(position);
            // A new PhotoView is built each time the pager asks for a page, and destroyItem
            // removes it again.
            PhotoView photoView=new PhotoView(container.getContext());
            photoView.setImageBitmap(entity.bitmap);
            //将布局添加到容器当中
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both a plain click and a tap inside the image close the dialog.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    dismiss();
                }
            });
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return photoView;
        }
        //将图片划出容器
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited result is POSITION_UNCHANGED, so pages are not rebuilt when
            // notifyDataSetChanged is called.
            return super.getItemPosition(object);
        }
        //判断对象是否是来自同一张图片
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    /**
     * Pairs a bitmap with the name shown above it.
     */
    class ViewEntity {
        public Bitmap bitmap;
        public String fileName;
    }

}
