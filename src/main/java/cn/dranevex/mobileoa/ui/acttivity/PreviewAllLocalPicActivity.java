/*
 * Shows a swipeable full-screen preview of the pictures held in the static list
 * ImageSelectHelper.currentContentPics, starting at the page index passed in the intent. The title
 * checkbox keeps at most one picture in the shared ImageSelectHelper.selectedPicture list and
 * broadcasts each change, while the "original" toggle marks whether an item's full-size file is
 * wanted and shows its size with a warning above MAX_SIZE. Intent extras are read once in
 * onCreate, but the path list, adapter and per-page indicators are rebuilt on every onResume. Both
 * shared lists must therefore be filled before this activity starts.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.imageselect.ImageItem;
import cn.dranevex.mobileoa.imageselect.ImageSelectHelper;
import cn.dranevex.mobileoa.photoview.PhotoView;
import cn.dranevex.mobileoa.photoview.PhotoViewAttacher;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.PackViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PreviewAllLocalPicActivity extends BaseActivity{

    @BindView(R.id.preview_all_left_title)
    FrameLayout mLeftTitle;
    @BindView(R.id.preview_title_text)
    TextView mTitleText;
    @BindView(R.id.preview_all_local_pic_viewpager)
    PackViewPager mPreviewPic;
    @BindView(R.id.preview_all_local_pic_complete)
    Button mPreviewPicComplete;
    @BindView(R.id.preview_all_right_image)
    ImageView mRightImage;
    @BindView(R.id.preview_all_title_layout)
    RelativeLayout mTitle;
    @BindView(R.id.preview_all_right_title)
    FrameLayout mRightSelect;
    @BindView(R.id.preview_all_local_pic_original)
    ImageView mPreviewPicOriginal;
    @BindView(R.id.original)
    TextView original;
    @BindView(R.id.original_size)
    TextView mOriginalSize;
    @BindView(R.id.too_max_warning)
    TextView mWarning;
    @BindView(R.id.preview_all_bottom_layout)
    RelativeLayout mBottom;
    /**
     * Limit in bytes, 5 * 1024 * 1024 = 5242880, compared with raw item sizes;
     * setShowTextAndWarning divides sizes by 1024 twice, so this limit shows as 5.0 M.
     */
    private static final int MAX_SIZE = 5 * 1024 * 1024;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Index into currentContentPics of the page on screen; onPageSelected keeps it current, so a
     * rebuild in onResume reopens the last viewed page.
     */
    private int current_position;
    /**
     * File URIs parallel to currentContentPics, so index i of one matches index i of the other.
     */
    private List<String> imagePath;
    private MyPageAdapter pageAdapter;
    public static final String EXTRA_CHECK_IMAGE = "extra_check_image";
    public static final String LIST_KEY = "list_key";
    public static final String SELECT_TYPE = "select_type";
    private int maxNumRemains;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview_all_loacl_pic);
        ButterKnife.bind(this);
        getIntentDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the pager is rebuilt from the shared lists each time the screen
        // comes back.
        initDatas();
        initViews();
    }

    @Override
    public void initView() {

    }

    private ImageItem item;
    private String mSelectType;
    private String mListKey;

    /**
     * A null intent leaves the defaults, which are position 0 and null strings. Missing string
     * extras become empty strings, and a missing position means page 0.
     */
    private void getIntentDatas(){
        Intent intent = getIntent();
        if(intent != null){
            maxNumRemains = intent.getIntExtra("MAX_NUM_REMAINS",0);
            mSelectType = intent.getStringExtra(SELECT_TYPE);
            mListKey = intent.getStringExtra(LIST_KEY);
            if(mSelectType == null){
                mSelectType = "";
            }
            if(mListKey == null){
                mListKey = "";
            }
            current_position = intent.getIntExtra("position",0);
        }
    }

    private void initDatas(){

        reSetSelectPicBut();
        imagePath = new ArrayList<>();
        for(int i = 0;i < ImageSelectHelper.currentContentPics.size();i++){
            imagePath.add(ImageDownloader.Scheme.FILE.wrap(ImageSelectHelper.currentContentPics.get(i).imagePath));
        }
    }

    private void initViews() {


        // The expression runs left to right, so the ints are added before string concatenation;
        // position 2 of 10 pictures shows "3/10".
        mTitleText.setText(current_position + 1+"/"+ImageSelectHelper.currentContentPics.size());
        mLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // get throws when currentContentPics is empty or the intent position is out of range.
        mRightImage.setSelected(ImageSelectHelper.currentContentPics.get(current_position).isSelected);
        mPreviewPicOriginal.setSelected(ImageSelectHelper.currentContentPics.get(current_position).is_upload_initial);
        setShowTextAndWarning(ImageSelectHelper.currentContentPics.get(current_position),ImageSelectHelper.currentContentPics.get(current_position).is_upload_initial);
        // Keeps two pages on each side of the current one alive instead of recreating them on
        // every swipe.
        mPreviewPic.setOffscreenPageLimit(2);
        pageAdapter  = new MyPageAdapter();
        mPreviewPic.setAdapter(pageAdapter);
        // Must follow setAdapter, because the pager can only move to a page once it has an
        // adapter.
        mPreviewPic.setCurrentItem(current_position);
        mPreviewPic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Brings the title, checkbox and original-size indicators in line with the newly
                // shown item.
                current_position = position;
                mTitleText.setText(current_position + 1+"/"+ImageSelectHelper.currentContentPics.size());
                mRightImage.setSelected(ImageSelectHelper.currentContentPics.get(position).isSelected);
                mPreviewPicOriginal.setSelected(ImageSelectHelper.currentContentPics.get(current_position).is_upload_initial);
                setShowTextAndWarning(ImageSelectHelper.currentContentPics.get(current_position),ImageSelectHelper.currentContentPics.get(current_position).is_upload_initial);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }

    @OnClick({R.id.preview_all_right_title, R.id.preview_all_local_pic_original, R.id.preview_all_local_pic_complete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.preview_all_right_title:
                // Toggles selection of the page on screen; the checkbox view state, item flag and
                // shared list are changed together.
                item = ImageSelectHelper.currentContentPics.get(current_position);
                if(mRightImage.isSelected()){
                    item.setSelected(false);
                    mRightImage.setSelected(false);
                    // Removes by equality, so the same ImageItem instance that was added is
                    // removed.
                    ImageSelectHelper.selectedPicture.remove(item);
                }else{
                    // only one picture can be selected at a time
                    if(ImageSelectHelper.selectedPicture.size() > 0){
                        // The old item's flag is cleared before the list is emptied, so it does
                        // not stay marked when the user returns to its page.
                        ImageSelectHelper.selectedPicture.get(0).setSelected(false);
                        ImageSelectHelper.selectedPicture.clear();

                    }
                    item.setSelected(true);
                    mRightImage.setSelected(true);
                    ImageSelectHelper.selectedPicture.add(item);

                }
                mPreviewPicComplete.setEnabled(ImageSelectHelper.selectedPicture.size() > 0);
                reSetSelectPicBut();
                // Lets any receiver registered for this action react to the changed selection.
                sendBroadcast(new Intent("data.broadcast.action"));

                break;
            case R.id.preview_all_local_pic_original:
                // With the picture selected, the item's is_upload_initial flag follows the toggle;
                // otherwise only the indicator changes and the item is left as it is.
                item = ImageSelectHelper.currentContentPics.get(current_position);
                if(mRightImage.isSelected()){
                    if(mPreviewPicOriginal.isSelected()){
                       item.setIs_upload_initial(false);
                        mPreviewPicOriginal.setSelected(false);
                    }else{
                        item.setIs_upload_initial(true);
                        mPreviewPicOriginal.setSelected(true);
                        // The size must be integral decimal text here, since Integer.parseInt
                        // throws NumberFormatException otherwise.
                        if((Integer.parseInt(item.getSize())) > MAX_SIZE){
                            mWarning.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    if(mPreviewPicOriginal.isSelected()){
                        mWarning.setVisibility(View.GONE);
                        mPreviewPicOriginal.setSelected(false);
                    }else{
                        mPreviewPicOriginal.setSelected(true);
                        if((Integer.parseInt(item.getSize())) > MAX_SIZE){
                            mWarning.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Recomputes the size label and warning from the final toggle state, overriding
                // the warning visibility set in the branches above.
                setShowTextAndWarning(item,mPreviewPicOriginal.isSelected());
                break;
            case R.id.preview_all_local_pic_complete:
                // No data goes back with the result; the caller reads the choice from
                // ImageSelectHelper.selectedPicture.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    class MyPageAdapter extends PagerAdapter {


        public int getCount() {
            // Page count follows imagePath, which initDatas builds with the same length as
            // currentContentPics.
            return imagePath.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String sPath = imagePath.get(position);
            String path;

            path = sPath;
            // A new PhotoView is created for each page that is instantiated; views are not
            // recycled.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Both bars are toggled together, based only on the bottom bar's current
                    // visibility.
                    if(mBottom.getVisibility() == View.GONE){
                        mBottom.setVisibility(View.VISIBLE);
                        mTitle.setVisibility(View.VISIBLE);
                    }else{
                        mBottom.setVisibility(View.GONE);
                        mTitle.setVisibility(View.GONE);
                    }
                }
            });

            Picasso.with(context).load(path).into(photoView);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the ImageLoader memory cache and cancels any ImageLoader display task for the
            // view before it is removed from the pager.
            mImageLoader.clearMemoryCache();
            PhotoView photoView = (PhotoView) object;
            mImageLoader.cancelDisplayTask(photoView);
            photoView.destroyDrawingCache();
            // Removing the same view that instantiateItem added keeps the pager's children in step
            // with its pages.
            container.removeView((View) object);
        }

        /**
         * 是否将显示的ItemView和添加到 ViewGroup中的Object对象作为一对返回
         * 要求返回true
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }



    }

    /**
     * With one picture selected, the label is rc_select_pic_complete_2 formatted with 1; with
     * none, the button is disabled and shows the plain done text.
     */
    private void reSetSelectPicBut(){
        if(ImageSelectHelper.selectedPicture.size() > 0){
            mPreviewPicComplete.setEnabled(true);
            mPreviewPicComplete.setText(String.format(getResources().getString(R.string.rc_select_pic_complete_2),ImageSelectHelper.selectedPicture.size()));
        }else{
            mPreviewPicComplete.setEnabled(false);
            mPreviewPicComplete.setText(R.string.done);
        }
    }

    /**
     * The size is parsed as a double in bytes. For example, "6291456" with sign true shows 6.0
     * with "M" and, being above MAX_SIZE, also shows the warning. When sign is false, both the
     * size label and the warning are hidden.
     */
    private void setShowTextAndWarning(ImageItem item , boolean sign){
        double size = Double.parseDouble(item.size);
        String str = "M";
        if(sign){
            mOriginalSize.setText(String.format(getResources().getString(R.string.rc_original_size),(size / 1024 / 1024),str));
            mOriginalSize.setVisibility(View.VISIBLE);
            if(size > MAX_SIZE){
                mWarning.setVisibility(View.VISIBLE);
            }else{
                mWarning.setVisibility(View.GONE);
            }

        }else{
            mOriginalSize.setVisibility(View.GONE);
            mWarning.setVisibility(View.GONE);
        }
    }
}
