/*
 * Lets the user pick one picture from the device's albums, crop it square through the system crop
 * intent, and upload it as the user's portrait. Album lists and the current selection live in
 * static fields of ImageSelectHelper, shared with PreviewAllLocalPicActivity. initDatas loads the
 * albums, fills the grid and the album dropdown, and registers a broadcast receiver; initViews
 * sets the title from the loaded data. Complete sends the selected file to the cropper.
 * onActivityResult decodes the cropped file, saves it and uploads it; _callback then stores the
 * returned portrait and posts HeadIconChangeEvent. onDestroy clears the shared selection and
 * unregisters the receiver.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.event.HeadIconChangeEvent;
import cn.dranevex.mobileoa.imageselect.ImageItem;
import cn.dranevex.mobileoa.imageselect.ImageMediaHelper;
import cn.dranevex.mobileoa.imageselect.ImageSelectHelper;
import cn.dranevex.mobileoa.imageselect.SelectPicDirAdapter;
import cn.dranevex.mobileoa.imageselect.SelectPicGridAdapter;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectPictureActivity extends BaseActivity {

    @BindView(R.id.select_pic_gridview)
    GridView mSelectPicGrid;
    @BindView(R.id.select_pic_btn_preview)
    TextView mSelectPreview;
    @BindView(R.id.select_pic_btn_complete)
    Button mSelectPicComplete;

    @BindView(R.id.bottom)
    RelativeLayout bottom;
    @BindView(R.id.select_mengban)
    View mMengban;
    @BindView(R.id.select_pic_listview)
    ListView mSelectPicListView;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.title)
    RelativeLayout title;
    @BindView(R.id.iv_more_arrow)
    ImageView ivMoreArrow;
    @BindView(R.id.layout_title)
    LinearLayout layoutTitle;

    private SelectPicGridAdapter gridAdapter;
    private SelectPicDirAdapter listAdapter;
    /**
     * Index into contentList of the album shown in the grid. The title is restored from it
     * whenever the dropdown closes.
     */
    private int currentBucketPosition = 0;

    private ImageMediaHelper helper;
    /**
     * Identifies the crop result in onActivityResult, apart from the preview request.
     */
    private final int CLIP_PHOTO_BY_SELF_REQUEST_CODE = 3;

    /**
     * Built from the external storage path once, when the class loads.
     */
    public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory().getPath() + "/dranevex";
    /**
     * Request code used when a grid cell opens PreviewAllLocalPicActivity.
     */
    private int REQUEST_PREVIEW_IMAGE = 1;
    public static final String EXTRA_CHECK_IMAGE = "extra_check_image";
    public static final String EXTRA_MANAGER_LIST_FLAG = "extra_manager_list_flag";
    private String uploadOperation = "other";
    /**
     * Crop output target. initDatas names it from the current time in milliseconds followed by
     * "clip_icon.jpg".
     */
    private File headClipFile = null;
    /**
     * Uri of headClipFile handed to the cropper. It is null until photoClip runs, and
     * onActivityResult skips the upload while it is null.
     */
    private Uri uritempFile;

    private IProcotolCallback _callback = new IProcotolCallback<RootModel<String>>() {
        @Override
        public void onResult(RootModel<String> model) {
            // Code 0 means the upload succeeded and content holds the new portrait value. Any
            // other code shows the server's message instead.
            if (model.getCode() == 0) {
                AppConfig.getInstance(context).setPortrait(model.getContent());
                Toast.makeText(context, "上传头像成功！", Toast.LENGTH_LONG).show();
                // Tells subscribers that the head icon changed, so they can reload it.
                EventBus.getDefault().post(new HeadIconChangeEvent());
            } else {
                Toast.makeText(context, model.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBegin() {

        }

        @Override
        public void onEnd() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_picture);
        // Binding must come before any use of tvTitle or the other bound views.
        ButterKnife.bind(this);
        tvTitle.setText(R.string.rc_chose_album_title);

        // initDatas fills ImageSelectHelper.contentList, which initViews reads, so this order is
        // required.
        initDatas();
        initViews();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Re-synced on each start, because the shared selection may have changed while the preview
        // screen was on top.
        mSelectPicComplete.setEnabled(ImageSelectHelper.selectedPicture.size() > 0);
        mSelectPreview.setEnabled(ImageSelectHelper.selectedPicture.size() > 0);
    }

    @Override
    public void initView() {

    }

    private void initDatas() {
        headClipFile = new File(HEAD_ICON_DIC, System.currentTimeMillis() + "clip_icon.jpg");
        IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
        // Each broadcast refreshes the grid. It must be matched by the unregisterReceiver call in
        // onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);

        helper = ImageMediaHelper.getHelper();
        helper.init(this);

        // Albums go into shared static state. The grid starts on album 0.
        ImageSelectHelper.contentList = helper.getImagesBucketList(false);
        // With no albums, neither adapter is created; onViewClicked returns early when the list is
        // empty.
        if (ImageSelectHelper.contentList.size() > 0) {
            // The cast requires imageList to be an ArrayList at runtime.
            ImageSelectHelper.currentContentPics = (ArrayList<ImageItem>) ImageSelectHelper.contentList.get(0).imageList;
            gridAdapter = new SelectPicGridAdapter(this, ImageSelectHelper.currentContentPics, new CheckBoxClickCallBack());
            mSelectPicGrid.setAdapter(gridAdapter);
            mSelectPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    // The preview screen receives only the grid position and reads the images from
                    // ImageSelectHelper.currentContentPics.
                    intent.putExtra("position", position);
                    intent.setClass(SelectPictureActivity.this, PreviewAllLocalPicActivity.class);
                    startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
                }
            });

            listAdapter = new SelectPicDirAdapter(this, ImageSelectHelper.contentList);
            mSelectPicListView.setAdapter(listAdapter);
            mSelectPicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Swaps the grid to the tapped album. The index is stored before hidePicList,
                    // which reads it to set the title.
                    ImageSelectHelper.currentContentPics = (ArrayList<ImageItem>) ImageSelectHelper.contentList.get(position).imageList;
                    gridAdapter.setItemList(ImageSelectHelper.currentContentPics);
                    gridAdapter.notifyDataSetChanged();
                    currentBucketPosition = position;
                    hidePicList();
                    tvTitle.setText(ImageSelectHelper.contentList.get(position).bucketName);

                }
            });

        }
    }

    private void showPicList() {
        tvTitle.setText(ImageSelectHelper.contentList.get(currentBucketPosition).bucketName);
        tvCancel.setText(R.string.cancel);
        // While the dropdown is open, cancel only closes it. hidePicList puts back the listener
        // that leaves the screen.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePicList();
            }
        });

        listAdapter.notifyDataSetChanged();
        // Dim overlay behind the dropdown. initViews makes a tap on it close the list.
        mMengban.setVisibility(View.VISIBLE);
        mSelectPicListView.setVisibility(View.VISIBLE);
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        mSelectPicListView.startAnimation(animationIn);
    }

    private void hidePicList() {
        tvTitle.setSelected(false);
        tvTitle.setText(ImageSelectHelper.contentList.get(currentBucketPosition).bucketName);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through cancel clears the shared album and selection state.
                ImageSelectHelper.cleanAll();
                SelectPictureActivity.this.finish();
            }
        });
        Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The list becomes GONE only after the slide-out ends. During the animation,
            // onViewClicked and onBackPressed still see it as VISIBLE.
            @Override
            public void onAnimationEnd(Animation animation) {
                SelectPictureActivity.this.mSelectPicListView.setVisibility(View.GONE);

            }
        });
        mSelectPicListView.startAnimation(animationOut);
        // The overlay hides at once, without waiting for the animation.
        mMengban.setVisibility(View.GONE);
        ivMoreArrow.setImageResource(R.mipmap.arrow_down_blue);
    }

    private void initViews() {
        // The arrow and the overlay click are set only when at least one album exists.
        if (ImageSelectHelper.contentList.size() > 0) {
            ivMoreArrow.setVisibility(View.VISIBLE);
            tvTitle.setText(ImageSelectHelper.contentList.get(0).bucketName);
            mMengban.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePicList();
                }
            });
        } else {
            tvTitle.setText(R.string.album);
            ivMoreArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }

    @OnClick(R.id.select_pic_btn_preview)
    public void preview(View view) {
    }

    @OnClick(R.id.select_pic_btn_complete)
    public void complete(View view) {
        // Uses the first selected picture. CheckBoxClickCallBack keeps at most one, and this
        // button is enabled only when one exists.
        File file = new File(ImageSelectHelper.selectedPicture.get(0).getImagePath());
        Uri sourceFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "cn.dranevex.mobileoa.fileprovider", file) : Uri.fromFile(file);
        photoClip(sourceFileUri);
    }

    @OnClick(R.id.layout_title)
    public void onViewClicked() {
        if (ImageSelectHelper.contentList.size() == 0) {
            return;
        }
        if (mSelectPicListView.getVisibility() == View.GONE) {
            showPicList();
            ivMoreArrow.setImageResource(R.mipmap.arrow_up_blue);
        } else {
            hidePicList();
        }



    }


    private void photoClip(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop app read the source Uri and write its output.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // Devices reporting this manufacturer string get a different aspectX/aspectY pair; all
        // others get 1:1.
        if (Build.MANUFACTURER.equals("HUAWEI")) { //华为
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {//其他情况
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // The crop result is scaled to 800 by 800 pixels.
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        // The crop result comes back through the output file, not as a bitmap in the result
        // intent.
        intent.putExtra("return-data", false);
        uritempFile = Uri.fromFile(headClipFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CLIP_PHOTO_BY_SELF_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only crop results are handled here, and only when the crop was confirmed.
        if (resultCode == RESULT_OK && requestCode == CLIP_PHOTO_BY_SELF_REQUEST_CODE) {
            if (uritempFile != null) {
                Bitmap bitmap = decodeUriBitmap(uritempFile);
                if (bitmap != null) {
                    // The decoded bitmap is saved again under the crop file's name, and the path
                    // returned by saveImage is the one uploaded.
                    String path = ImageUtils.saveImage(headClipFile.getName(), bitmap);
                    ImageUtils.sendImageBroadcastUri(this, uritempFile);
                    // The upload is asynchronous and the activity finishes at once, so the result
                    // is only shown by _callback's toast and event.
                    MobileOAProtocol.getInstance().uploadPortrait(new File(path), _callback);
                    SelectPictureActivity.this.finish();


                }
            }
        }
    }

    /**
     * Returns null when the Uri cannot be opened or the data is not a decodable image. The caller
     * then skips the upload.
     */
    private Bitmap decodeUriBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success and failure paths. A close error is only
            // logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private void reSetSelectPicBut() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static selection so the next opening starts empty.
        ImageSelectHelper.cleanAll();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Keeps the selection to a single picture and keeps the buttons' enabled state in step with
     * it.
     */
    private class CheckBoxClickCallBack implements SelectPicGridAdapter.SelectPicAdapterCallBack {


        @Override
        public void callBack(View convertView, ImageItem bean) {
            convertView.isSelected();
            // Tapping the picture that is already selected deselects it.
            if (ImageSelectHelper.selectedPicture.contains(bean)) {
                ImageSelectHelper.selectedPicture.remove(bean);
                bean.setSelected(false);
            } else {
                // Only one picture can be selected at a time
                if (ImageSelectHelper.selectedPicture.size() > 0) {
                    // The old picture is unmarked before the clear so the grid shows one check.
                    // With A selected, tapping B unmarks A, empties the list, then adds and marks
                    // B.
                    ImageSelectHelper.selectedPicture.get(0).setSelected(false);
                    ImageSelectHelper.selectedPicture.clear();
                }

                ImageSelectHelper.selectedPicture.add(bean);
                bean.setSelected(true);
            }
            gridAdapter.notifyDataSetChanged();
            mSelectPicComplete.setEnabled(ImageSelectHelper.selectedPicture.size() > 0);
            mSelectPreview.setEnabled(ImageSelectHelper.selectedPicture.size() > 0);
            reSetSelectPicBut();
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the grid so selection changes made in another screen show here.
            gridAdapter.notifyDataSetChanged();
            reSetSelectPicBut();
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the album dropdown first, and leaves the screen only when it is already
        // hidden.
        if (mSelectPicListView.getVisibility() == View.VISIBLE) {
            hidePicList();
        } else {
            super.onBackPressed();
        }

    }
}
