/*
 * Runs the screen where a user attaches photos to a BBS subtask. It shows a collapsible task
 * description above a list or grid of images, fed by BBSImgAdapter. New photos come from the
 * camera or the album. Each one is compressed with MediaCompressTask, added or written into an
 * adapter item, uploaded, and the whole set is saved to the server through DataLoadTask when the
 * user leaves. The fields filePath, updateAttach and newImgAttach carry state between starting a
 * camera or album activity and handling its result in onActivityResult. initData and
 * registerReceiver run only after the permission request in onCreate returns, so gisUtil and the
 * receiver do not exist before then.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.adapter.BBSImgAdapter;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.ExifUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.GisUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.appcenter.BBSImage;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSPostilActivity;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.HeaderGridView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片任务
 */
public class BBSImgTaskActivity extends BBSBaseActivity implements BBSImgAdapter.OnAttachClickListener {

    /**
     * Header with the task number, title, description and collapse arrow. It is inflated in
     * initViews and attached to whichever of listView or gridView initData shows.
     */
    private View headView;

    private BBSImgAdapter adapter;

    /**
     * Path of the empty file created for the camera in shootImage. It is checked when request 2,
     * 16 or 18 returns, then overwritten with the path the preview screen hands back.
     */
    private String filePath;

    /**
     * Shown only when subTask.isDesc is false; otherwise listView holds the header and adapter.
     */
    private HeaderGridView gridView; // UI相关

    private ListView listView;
    private ImageView ivArrow;
    private TextView tvArrow;
    /**
     * Existing item whose primary image is being replaced. It is set from the menu shown after
     * request 9 and consumed by updateAttach(...) on results 34 and 20.
     */
    private BBSImage updateAttach;
    /**
     * Item receiving a second image (filePath2, fileUrl2, state2). It is set from the request 9
     * flow and consumed by updateNewAttach on results 33 and 19.
     */
    private BBSImage newImgAttach; //第二张照片
    /**
     * Uid of the last item handled by an "action_img_delete" broadcast, so a repeated broadcast
     * for the same uid is ignored. It is static, so it outlives one instance and is cleared in
     * onDestroy.
     */
    private static String tempUid;

    private BroadcastReceiver receiver;
    private File file;

    /**
     * Clones of subTask.attaches taken in initData. submit compares the current list against them
     * to skip saving when nothing changed.
     */
    private ArrayList<BBSImage> oldList; //旧数据
    /**
     * Created and started in initData. createAttach, updateAttach, updateNewAttach and shootImage
     * dereference it, so they depend on initData having run.
     */
    private GisUtil gisUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_img_task);
        logTag = BBSImgTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");

        // 初始化控件、绑定事件
        initViews();
        bindClickListeners();
        // The subscriber ignores the granted flag, so initData and registerReceiver run once the
        // request finishes whether or not the permissions were granted.
        RxPermissions rxPermission = new RxPermissions(BBSImgTaskActivity.this);
        rxPermission.request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        initData();
                        registerReceiver();
                    }
                });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // numView, taskTitleView, descView, descLayout, auditView and arrowView are inherited
        // fields. Pointing them at views inside the header lets base-class code update the header
        // directly.
        headView = View.inflate(activityContext, R.layout.bbs_img_task_header, null);
        numView = (TextView) headView.findViewById(R.id.tv_num);
        taskTitleView = (TextView) headView.findViewById(R.id.tv_title);
        descView = (TextView) headView.findViewById(R.id.tv_desc);
        descLayout = (LinearLayout) headView.findViewById(R.id.ll_desc);
        auditView = headView.findViewById(R.id.ibroad_audit);
        arrowView = headView.findViewById(R.id.arrow);
        ivArrow = (ImageView) arrowView.findViewById(R.id.iv_arrow);
        tvArrow = (TextView) arrowView.findViewById(R.id.tv_arrow);

        gridView = (HeaderGridView) findViewById(R.id.gridView);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        descView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        // The description text depends on imgNum: 0 means no limit, 1 uses the singular string,
        // and any other count uses the plural string with that number. For example, imgNum 3
        // formats uc_bbs_task_image_num with 3.
        if (subTask.imgNum == 0) { //0时，不限制上传照片个数
            descView.setText(getString(R.string.uc_bbs_task_image_no_limit_num));
        } else if (subTask.imgNum == 1) { //1个时
            descView.setText(getString(R.string.uc_bbs_task_image_one_num, subTask.imgNum));
        } else { //2个以上
            descView.setText(getString(R.string.uc_bbs_task_image_num, subTask.imgNum));
        }

        adapter = new BBSImgAdapter(activityContext, subTask);
        // The header is added as non-selectable before setAdapter, so it scrolls with the images
        // but does not react as a clickable row.
        if (subTask.isDesc) {
            listView.setVisibility(View.VISIBLE);
            listView.addHeaderView(headView, null, false);
            listView.setAdapter(adapter);
            listView.setHeaderDividersEnabled(false);
        } else {
            gridView.setVisibility(View.VISIBLE);
            gridView.addHeaderView(headView, null, false);
            gridView.setAdapter(adapter);
        }

        adapter.setOnAttachClickListener(this);
        adapter.setDataSet(subTask.attaches);
        onDescContentChanged();

        // Each element is cloned so that later in-place edits to items (updateAttach,
        // removeNewImg) do not also change the baseline used by submit.
        oldList = new ArrayList<>(subTask.attaches.size());
        for (BBSImage bbsImage : subTask.attaches) {
            oldList.add(bbsImage.clone());
        }

        gisUtil = new GisUtil(this);
        gisUtil.start();
    }

    @Override
    protected void onDescContentChanged() {
        // Returns when called before initViews has set arrowView, because the listeners below need
        // the header views.
        if (arrowView == null) {
            return;
        }

        // Starts in the expanded state. The drawable id is also stored as the tag so the click
        // handler can read which state is showing.
        ivArrow.setImageResource(R.drawable.bbs_arrow_up);
        ivArrow.setTag(R.drawable.bbs_arrow_up);
        tvArrow.setText(R.string.bbs_task_click_to_pack_up);

        // A one-element array lets the anonymous click handler and the posted runnable share the
        // description's natural height, which is only known after layout.
        final int[] height = new int[1];
        final int maxHeight = DimenUtil.dp2px(250);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int flag = (int) ivArrow.getTag();
                final ViewGroup.LayoutParams lp = descLayout.getLayoutParams();
                ValueAnimator valueAnimator = null;
                // The up arrow means expanded, so clicking it shrinks the layout from its natural
                // height to maxHeight, and the other branch grows it back. For example, at density
                // 2 maxHeight is 500 px; an 800 px description animates 800→500 on the first click
                // and 500→800 on the next.
                if (flag == R.drawable.bbs_arrow_up) {
                    ivArrow.setImageResource(R.drawable.bbs_arrow_down);
                    ivArrow.setTag(R.drawable.bbs_arrow_down);
                    tvArrow.setText(R.string.bbs_task_click_to_spread);
                    valueAnimator = ValueAnimator.ofInt(height[0], maxHeight);
                } else {
                    ivArrow.setImageResource(R.drawable.bbs_arrow_up);
                    ivArrow.setTag(R.drawable.bbs_arrow_up);
                    tvArrow.setText(R.string.bbs_task_click_to_pack_up);
                    valueAnimator = ValueAnimator.ofInt(maxHeight, height[0]);
                }
                // A 10 ms duration makes the resize effectively immediate.
                valueAnimator.setDuration(10);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame hides the header while the height changes. onAnimationEnd
                        // makes it visible again, so it stays hidden until the animation finishes.
                        lp.height = (int) animation.getAnimatedValue();
                        descLayout.setLayoutParams(lp);
                        headView.setVisibility(View.GONE);
                        headView.requestLayout();
                        listView.requestLayout();
                        gridView.requestLayout();
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        headView.setVisibility(View.VISIBLE);
                        listView.requestLayout();
                        gridView.requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                valueAnimator.start();
            }
        });

        // Posting defers the measurement until after layout, so getHeight returns the real value.
        // The arrow appears only when the description is at least maxHeight tall.
        descLayout.post(new Runnable() {
            @Override
            public void run() {
                height[0] = descLayout.getHeight();
                if (height[0] >= maxHeight) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
                headView.requestLayout();
                listView.requestLayout();
                gridView.requestLayout();
                adapter.notifyDataSetChanged();
                // hasImages is inherited. When it is false and the description is tall, one
                // automatic click collapses the description to maxHeight.
                if (!hasImages && arrowView.getVisibility() == View.VISIBLE) {
                    arrowView.performClick();
                }
            }
        });
    }

    private void registerReceiver() {
        // Reacts to delete and re-upload broadcasts carrying a BBSImage under
        // "extra_attach_image". A broadcast without an image is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                final BBSImage attach = (BBSImage) intent.getSerializableExtra("extra_attach_image");
                LogUtil.i(logTag, "onReceive -> action = %1$s, attach = %2$s", action, attach);
                if (attach == null) {
                    return;
                }

                if ("action_img_delete".equals(action)) {
                    // Drops a repeated delete for the same uid. A null uid is not filtered here.
                    if (attach.uid != null && attach.uid.equals(tempUid)) {
                        return;
                    }
                    tempUid = attach.uid;
                    // State 0 always goes to a server delete. States 1 to 3 check the uid: a
                    // "local" prefix (given by createAttach) means the image never reached the
                    // server, so it is only removed from the adapter; any other uid is deleted on
                    // the server.
                    switch (attach.state) {
                        case 0:
                            attach.action = "delete";
                            onDelIconClick(attach);
                            break;

                        case 1:
                        case 2:
                        case 3:
                            if (attach.uid.contains("local")) {
                                adapter.remove(attach);
                            } else { //服务器图片
                                attach.action = "delete";
                                onDelIconClick(attach);
                            }
                            break;

                        default:
                            break;
                    }

                } else if ("action_img_reupload".equals(action)) {
                    // Only state 3 items are re-uploaded; the same state 3 makes finishWithResult
                    // report a failure.
                    if (attach.state == 3) {
                        adapter.reUpload(attach);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_img_delete");
        filter.addAction("action_img_reupload");
        // Unregistered in onDestroy. receiver stays null if the permission callback never ran.
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        // The back button shares onBackPressed's path. Prev and next pass their view id, which
        // later reaches BBSTaskHelper.handleIntent.
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;

            case R.id.btn_pre:
            case R.id.btn_next:
                finishWithResult(v.getId());
                break;

            default:
                break;
        }
    }

    @Override
    public void onImageClick(int position, View v) {
        final BBSImage attach = adapter.getItem(position);
        // Items with fileType 2 open the capture/album menu, and only while editable. Every other
        // item opens the preview screen, whose result returns as request 9.
        if (attach.fileType == 2) {
            if (!editable) {
                return;
            } else {
                // 切换图片
                showMenuDialog();
            }
        } else {
            previewImage(activityContext, adapter.getImgList(true), attach);
        }
    }

    @Override
    public void onDelIconClick(BBSImage attach) {
        // Packs just this one image into the JSON array. btnId -1 means a successful delete
        // refreshes the adapter from the server reply and a failure never finishes the activity.
        ArrayList<BBSImage> attaches = new ArrayList<BBSImage>(1);
        attaches.add(attach);
        JSONArray jsonArray = BBSTaskHelper.getInstance().packBBSImgDataParams(attaches);

        new DataLoadTask(DataLoadTask.ACTION_DELETE, -1).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, jsonArray);
    }


    @Override
    public void onIcon2Click(BBSImage attach, View v) {
        if (attach == null) {
            return;
        }
        // The delete icon clears the second image locally. The re-upload label sets state2 to 1
        // (uploading) and sends filePath2 again.
        switch (v.getId()) {
            case R.id.iv_icon2:
                removeNewImg(attach);
                break;
            case R.id.tv_re_upload2:
                attach.state2 = 1;
                new NewImgUploadTask(attach.uid, attach.filePath2, adapter).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                break;
            default:
                break;
        }
    }

    /**
     * Only local fields change; the server learns of the removal when submit saves the list.
     */
    private void removeNewImg(BBSImage attach) {
        attach.fileUrl2 = "";
        attach.filePath2 = "";

        attach.state2 = 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes form three chains. 2→32 adds a new item, 16→33 adds a second image to
        // newImgAttach, and 18→34 replaces updateAttach's image. 100, 19 and 20 are the matching
        // album picks, and 9 is the preview screen. Result code 1 from a preview means retake and
        // restarts the same chain.
        if (requestCode == 2) { // 拍照
            if (resultCode != RESULT_OK) {
                return;
            }
            if (!TextUtils.isEmpty(filePath) && FileUtil.fileExists(filePath)) {
                Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
                intent.putExtra("extra_file_path", filePath);
                startActivityForResult(intent, 32);
            }
        } else if (requestCode == 32) { // 预览图片
            if (resultCode == RESULT_OK) {
                // The preview screen may return a different path than the one shot, so filePath is
                // replaced before use.
                filePath = data.getStringExtra("extra_media_content");
                if (filePath != null && FileUtil.fileExists(filePath)) {
                    createAttach(true, filePath);
                } else {
                    LogUtil.e(logTag, "onActivityResult->preview image: content is null");
                }
            } else if (resultCode == 1) {
                LogUtil.i(logTag, "onActivityResult->preview image: retake");
                shootImage(false, false);
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.i(logTag, "onActivityResult->preview image: canceled");
            }
        } else if (requestCode == 100) { // 选择图片
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }

            final String[] paths = data.getStringArrayExtra("picture_picken_data");
            if (paths == null) {
                return;
            }
            // Each picked path becomes its own item. Compression and upload run per item on the
            // thread pool, so items may finish in any order.
            for (String path : paths) {
                createAttach(false, path);
            }
        } else if (requestCode == 9) { //查看图片
            if (resultCode != RESULT_OK) {
                return;
            }

            // The index refers to adapter.getImgList(true), the same list previewImage passed in,
            // so both sides use the same positions.
            int index = data.getIntExtra("extra_bbs_attach_index", 0);
            if (index < 0) {
                return;
            }

            // A true "action_img_delete" flag means the second image was removed. Otherwise
            // "extra_retake_new_image" (default true) picks whether the retake fills the second
            // image (newImgAttach) or replaces the primary one (updateAttach).
            final boolean isNewImg = data.getBooleanExtra("action_img_delete", false);
            final boolean isFirstImg = data.getBooleanExtra("extra_retake_new_image", true);
            if (isNewImg) {
                newImgAttach = adapter.getImgList(true).get(index);
                removeNewImg(newImgAttach);

            } else {
                // The same three choices as showMenuDialog, but the target item is stored first
                // and the results are routed to request 16/18 or 19/20.
                List<Integer> items = new ArrayList<Integer>(2);
                items.add(Integer.valueOf(R.string.setting_sel_4_takepic)); //拍照
                items.add(R.string.chatmedia_photo_label); //从相册选择
                items.add(R.string.msg_cancel_menu_title); //取消

                PromptUtil.showMsgMenu(null, items, activityContext, new OnMenuClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int menuId) {
                        if (menuId == R.string.setting_sel_4_takepic) {
                            if (isFirstImg) {
                                newImgAttach = adapter.getImgList(true).get(index);
                                shootImage(true, false);
                            } else {
                                updateAttach = adapter.getImgList(true).get(index);
                                shootImage(false, true);
                            }
                        } else if (menuId == R.string.chatmedia_photo_label) {
                            if (isFirstImg) {
                                newImgAttach = adapter.getImgList(true).get(index);
                            } else {
                                updateAttach = adapter.getImgList(true).get(index);
                            }
                            choosePicForRetake(isFirstImg);
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false);
            }
        }else if (requestCode == 16) { // 拍照
            if (resultCode != RESULT_OK) {
                return;
            }
            if (!TextUtils.isEmpty(filePath) && FileUtil.fileExists(filePath)) {
                Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
                intent.putExtra("extra_file_path", filePath);
                startActivityForResult(intent, 33);
            }
        } else if (requestCode == 33) { // 预览图片
            if (resultCode == RESULT_OK) {
                filePath = data.getStringExtra("extra_media_content");

                if (filePath != null && FileUtil.fileExists(filePath)) {
                    updateNewAttach( true, filePath);
                } else {
                    LogUtil.e(logTag, "onActivityResult->preview image: content is null");
                }
            } else if (resultCode == 1) {
                LogUtil.i(logTag, "onActivityResult->preview image: retake");
                shootImage(true, false);
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.i(logTag, "onActivityResult->preview image: canceled");
            }
        } else if (requestCode == 18) { // 拍照
            if (resultCode != RESULT_OK) {
                return;
            }

            if (!TextUtils.isEmpty(filePath) && FileUtil.fileExists(filePath)) {
                Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
                intent.putExtra("extra_file_path", filePath);
                startActivityForResult(intent, 34);
            }
        } else if (requestCode == 34) { // 预览图片
            if (resultCode == RESULT_OK) {
                filePath = data.getStringExtra("extra_media_content");
                if (filePath != null && FileUtil.fileExists(filePath)) {
                    updateAttach(true, filePath);
                } else {
                    LogUtil.e(logTag, "onActivityResult->preview image: content is null");
                }
            } else if (resultCode == 1) {
                LogUtil.i(logTag, "onActivityResult->preview image: retake");
                shootImage(false, true);
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.i(logTag, "onActivityResult->preview image: canceled");
            }
        }else if (requestCode == 19) { // 选择图片
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }

            final String[] paths = data.getStringArrayExtra("picture_picken_data");
            if (paths == null) {
                return;
            }

            // Only the first path is used; choosePicForRetake already caps the selection at one.
            updateNewAttach(false, paths[0]);
        } else if (requestCode == 20) { // 选择图片
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }

            final String[] paths = data.getStringArrayExtra("picture_picken_data");
            if (paths == null) {
                return;
            }

            updateAttach(false, paths[0]);
        }
    }

    private void getReverseAddress(final String uid, final Double[] latLng) {
        // Without location permission no lookup is made, and the address taken from gisUtil stays
        // on the item.
        if (!UCPermission.checkLocation()) {
            LogUtil.w(logTag, "getReverseAddress -> failed, no location permission");
            return;
        }

        try {
            //创建LatLng对象
            LatLng ptCenter = new LatLng(latLng[0], latLng[1]);
            //实例化一个地理编码查询对象
            final GeoCoder geoCoder = GeoCoder.newInstance();
            //逆地理编码检索
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            //设置逆地理编码的回调监听器
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

                //地址转换成经纬度，不需要实现
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                }

                //经纬度转换成位置
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // Each call creates its own GeoCoder and releases it on the first reverse
                    // result, whether or not that result is valid.
                    geoCoder.destroy();
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        //获得地址信息
                        BBSImage attach = adapter.getByUid(uid);
                        if (attach == null) {
                            return;
                        }
                        attach.address = result.getAddress();
                        LogUtil.i(logTag, "getReverseAddress -> image uid = %1$S, address = %2$S", uid, attach.address);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.w(logTag, "getReverseAddress -> exception:", e);
        }
    }

    private void updateNewAttach(final boolean isCapturedImage, String imgPath2) {
        // Needs a non-empty path and a newImgAttach set by the request 9 flow; otherwise nothing
        // changes.
        if (TextUtils.isEmpty(imgPath2)) {
            return;
        }

        if (newImgAttach == null) {
            return;
        }

        // isTemp marks the item as pending for finishWithResult, and state2 1 shows the second
        // image as uploading. If compression fails, both values stay as set here.
        newImgAttach.isTemp = true;
        newImgAttach.state2 = 1;
        newImgAttach.filePath2 = imgPath2;
        newImgAttach.createTime = System.currentTimeMillis();

        // The device location in bd09ll and the current time are the defaults. For album images
        // they are replaced by EXIF values only when latitude, longitude and date are all present
        // (none equal to -1). For example, EXIF coordinates without a date keep the device
        // position and the current time.
        Location bdLocation = gisUtil.getLocationByType("bd09ll");
        newImgAttach.latitude = bdLocation.getLatitude();
        newImgAttach.longitude = bdLocation.getLongitude();
        newImgAttach.address = gisUtil.getLocationAddr();

        final Double[] latLng = ExifUtil.getLatLng(imgPath2);
        final long dateTime = ExifUtil.getDateTime(imgPath2);
        // 非拍照时使用图片相关信息
        if (!isCapturedImage && latLng[0] != -1 && latLng[1] != -1 && dateTime != -1) {
            newImgAttach.latitude = latLng[0];
            newImgAttach.longitude = latLng[1];
            newImgAttach.createTime = dateTime;
        }

        OnTaskFinishListener listener = new OnTaskFinishListener<ReturnMessage>() {

            @Override
            public void onFinish(ReturnMessage msg) {
                if (!msg.isSuccessFul()) {
                    return;
                }

                // The reverse lookup uses the EXIF coordinates, so only album images with EXIF
                // position get their address replaced.
                if (!isCapturedImage && latLng[0] != -1 && latLng[1] != -1) {
                    getReverseAddress(newImgAttach.uid, latLng);
                }

                MediaContent mc = (MediaContent) msg.body;
                // filePath2 switches from the original file to the compressed one before
                // uploading.
                newImgAttach.filePath2 = mc.media_down_url;
                new NewImgUploadTask(newImgAttach.uid, newImgAttach.filePath2, adapter).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        };

        // 压缩图片
        new MediaCompressTask(this, 3, listener, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, imgPath2);
    }

    /**
     * Capture leads to request 2 and album to request 100; both add new items.
     */
    private void showMenuDialog() {
        List<Integer> items = new ArrayList<Integer>(2);
        items.add(Integer.valueOf(R.string.setting_sel_4_takepic));
        items.add(R.string.chatmedia_photo_label);
        items.add(R.string.msg_cancel_menu_title);

        PromptUtil.showMsgMenu(null, items, activityContext, new OnMenuClickListener() {
            @Override
            public void onClick(Dialog dialog, int menuId) {
                if (menuId == R.string.setting_sel_4_takepic) {
                    shootImage(false, false);
                } else if (menuId == R.string.chatmedia_photo_label) {
                    choosePic();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, false);
    }

    private void shootImage(boolean isNewFile, boolean isUpdateFile) {
        // Capturing needs both the location service and camera permission. Otherwise an alert
        // offers the system settings, whose return with request 0 is not handled in
        // onActivityResult.
        if (!GisUtil.isLocationServiceOpen() || !DeviceUtil.checkDeviceCameraPermission()) {
            PromptUtil.showCustomAlertMessage(null, getString(R.string.uc_bbs_shootimg_location_service_open_tip), getString(R.string.common_cancel_btn_title), getString(R.string.uc_bbs_location_setting_guide_tip), activityContext, null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    }, true);
        } else {
            // Asks for a fresh fix so the position stored when the photo returns matches where it
            // was taken.
            gisUtil.requestLocation();

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            // Check SDCard
            if (!DeviceUtil.hasSDCard()) {
                UCPermission.showDeniedToast(7);
                return;
            }

            // Check DeviceCamera
            if (!DeviceUtil.checkDeviceCameraPermission()) {
                UCPermission.showDeniedToast(6);
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A random name in the temp directory keeps shots from overwriting each other. The
            // empty file is created first so the camera app has a target to write into.
            filePath = Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
            file = new File(filePath);
            try { // create the file if it doesn't exist, next send it to the system Camera App
                file.createNewFile();
            } catch (IOException e) {
                LogUtil.e(logTag, "shootImage->io exception: %s", e.getMessage());
                return;
            }

            Uri fileUri = Uri.fromFile(file);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // isUpdateFile wins over isNewFile: 18 replaces a primary image, 16 adds a second
            // image, and 2 adds a new item.
            if (isUpdateFile) {
                startActivityForResult(intent, 18);
            } else {
                if (isNewFile) {
                    startActivityForResult(intent, 16);
                } else {
                    startActivityForResult(intent, 2);
                }
            }
        }
    }

    private void choosePic() {
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.ORIGINAL.getValue());

        // With a limit set, the album allows imgNum - adapter.getCount() + 1 picks. For example,
        // imgNum 5 with 3 adapter entries allows 3. With imgNum 0 no count is passed.
        if (subTask.imgNum > 0) {
            intent.putExtra("extra_media_count", subTask.imgNum - adapter.getCount() + 1);
        }
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("extra_albums_show_num", true);

        // EXIF selection is requested so the returned files still carry the location and date that
        // createAttach reads.
        intent.putExtra("extra_albums_select_exif", true);

        // 图片选择模块
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        startActivityForResult(intent, 100);
    }

    private void choosePicForRetake(final boolean isFirstImg) {
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.ORIGINAL.getValue());
        intent.putExtra("extra_media_count", 1);
        intent.putExtra("extra_albums_is_load_video", false);

        intent.putExtra("extra_albums_select_exif", true);

        // 图片选择模块
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        // 19 fills the second image of newImgAttach, and 20 replaces the primary image of
        // updateAttach.
        int requestCode = isFirstImg ? 19 : 20;
        startActivityForResult(intent, requestCode);
    }

    private void createAttach(final boolean isCapturedImage, String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }

        final BBSImage item = new BBSImage();
        // The "local" prefix marks an item not yet known to the server; the delete broadcast
        // handler uses it to remove such items locally only.
        item.uid = "local" + UniqueKeyUtil.generateRandomUUID();
        item.filePath = imgPath;
        item.createTime = System.currentTimeMillis();
        // finishWithResult treats isTemp as an unfinished upload and warns before saving.
        item.isTemp = true;
        item.fileType = 1;

        Location bdLocation = gisUtil.getLocationByType("bd09ll");
        item.latitude = bdLocation.getLatitude();
        item.longitude = bdLocation.getLongitude();
        item.address = gisUtil.getLocationAddr();

        final Double[] latLng = ExifUtil.getLatLng(imgPath);
        final long dateTime = ExifUtil.getDateTime(imgPath);
        if (!isCapturedImage && latLng[0] != -1 && latLng[1] != -1 && dateTime != -1) {
            item.latitude = latLng[0];
            item.longitude = latLng[1];
            item.createTime = dateTime;
        }

        OnTaskFinishListener listener = new OnTaskFinishListener<ReturnMessage>() {

            @Override
            public void onFinish(ReturnMessage msg) {
                if (!msg.isSuccessFul()) {
                    return;
                }

                // The item reaches the adapter only after compression succeeds. A failed
                // compression leaves no trace in the list.
                item.state = 1;
                adapter.add(item);

                if (!isCapturedImage && latLng[0] != -1 && latLng[1] != -1) {
                    getReverseAddress(item.uid, latLng); //反向查询地址
                }

                MediaContent mc = (MediaContent) msg.body;
                // The compressed file replaces the original path. The upload task finds the item
                // again by uid.
                item.filePath = mc.media_down_url;
                new BBSImgAdapter.FSUploadTask(item.uid, item.filePath, adapter).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        };

        // 压缩图片
        new MediaCompressTask(this, 3, listener, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, imgPath);
    }

    /**
     * Changes the existing item in place and keeps its uid, so getReverseAddress and the upload
     * task locate it with getByUid.
     */
    private void updateAttach(final boolean isCapturedImage, String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }

        if (updateAttach == null) {
            return;
        }

        updateAttach.filePath = imgPath;
        updateAttach.createTime = System.currentTimeMillis();
        updateAttach.isTemp = true;
        updateAttach.fileType = 1;

        Location bdLocation = gisUtil.getLocationByType("bd09ll");
        updateAttach.latitude = bdLocation.getLatitude();
        updateAttach.longitude = bdLocation.getLongitude();
        updateAttach.address = gisUtil.getLocationAddr();

        final Double[] latLng = ExifUtil.getLatLng(imgPath);
        final long dateTime = ExifUtil.getDateTime(imgPath);
        if (!isCapturedImage && latLng[0] != -1 && latLng[1] != -1 && dateTime != -1) {
            updateAttach.latitude = latLng[0];
            updateAttach.longitude = latLng[1];
            updateAttach.createTime = dateTime;
        }

        OnTaskFinishListener listener = new OnTaskFinishListener<ReturnMessage>() {

            @Override
            public void onFinish(ReturnMessage msg) {
                if (!msg.isSuccessFul()) {
                    return;
                }

                if (!isCapturedImage && latLng[0] != -1 && latLng[1] != -1) {
                    getReverseAddress(updateAttach.uid, latLng); //反向查询地址
                }

                // state becomes 1 (uploading) only after compression succeeds; on failure the item
                // keeps isTemp true with its old state.
                updateAttach.state = 1;
                MediaContent mc = (MediaContent) msg.body;
                updateAttach.filePath = mc.media_down_url;
                new BBSImgAdapter.FSUploadTask(updateAttach.uid, updateAttach.filePath, adapter).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        };

        // 压缩图片
        new MediaCompressTask(this, 3, listener, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, imgPath);
    }

    @Override
    protected void finishWithResult(int btnId) {
        // One pass over all items: any isTemp means uploads are still pending, and state or state2
        // equal to 3 means an upload failed.
        boolean hasIncomplete = false;
        boolean hasFailed = false;
        for (BBSImage attach : adapter.getDataSet()) {
            if (attach.isTemp) {
                hasIncomplete = true;
            }

            if (attach.state == 3 || attach.state2 == 3) {
                hasFailed = true;
            }
        }

        // Pending uploads show the uploading dialog, which can chain to the error dialog. Failures
        // alone show the error dialog. Otherwise the list is submitted directly.
        if (hasIncomplete) {
            resetSlidingFinish();
            showUploadingDialog(btnId, hasFailed);
        } else {
            if (hasFailed) {
                resetSlidingFinish();
                showErrorDialog(btnId);
            } else {
                submit(btnId);
            }
        }
    }

    private void showUploadingDialog(final int btnId, final boolean hasFailed) {
        // The first listener saves despite pending uploads. The second dismisses and, when an
        // upload failed, shows the error dialog next.
        PromptUtil.showAlertMessage(null, activityContext.getString(R.string.uc_bbs_upload_img_tip), activityContext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submit(btnId);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (hasFailed) {
                    resetSlidingFinish();
                    showErrorDialog(btnId);
                }
            }
        }, true);
    }

    private void showErrorDialog(final int btnId) {
        PromptUtil.showAlertMessage(null, activityContext.getString(R.string.uc_bbs_img_save_failed_tip), activityContext, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first listener saves even though some uploads failed; the second only closes
                // the dialog.
                submit(btnId);

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    private void showNoNetDialog(final int btnId) {
        PromptUtil.showAlertMessage(null, getString(R.string.uc_bbs_img_upload_failed_tip), activityContext,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The first listener moves on without saving, since there is no network.
                        BBSTaskHelper.getInstance().handleIntent(activityContext, btnId, subTask);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true);
    }

    private void submit(final int btnId) {
        // loading blocks a second save while a DataLoadTask is running; onResult clears it.
        if (loading) {
            return;
        }

        ArrayList<BBSImage> attachList = adapter.getImgList(false);
        // No save is made when status is 0 or 1, or when the current list matches oldList; the
        // user just moves on via handleIntent.
        if (subTask.status == 0 || subTask.status == 1 || equalList(oldList, attachList)) {
            BBSTaskHelper.getInstance().handleIntent(activityContext, btnId, subTask);
            return;
        }

        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            loading = true;
            // subTask.attaches takes the adapter's current list, so both the request and the
            // subtask reflect what is on screen.
            subTask.attaches.clear();
            subTask.attaches.addAll(attachList);
            JSONArray jsonArray = BBSTaskHelper.getInstance().packBBSImgDataParams(subTask.attaches);
            // An empty packed array navigates without a request.
            if (jsonArray.length() == 0) {
                BBSTaskHelper.getInstance().handleIntent(activityContext, btnId, subTask);
                return;
            }
            new DataLoadTask(DataLoadTask.ACTION_UPDATE, btnId).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, jsonArray);
        } else {
            resetSlidingFinish();
            showNoNetDialog(btnId);
        }
    }

    /**
     * Saves the packed image list for this subtask off the main thread. type decides what happens
     * after a successful save. btnId is the button that started the save: 0 for back, -1 for a
     * single delete.
     */
    private class DataLoadTask extends AsyncTask<JSONArray, Void, ReturnMessage> {

        public final static int ACTION_UPDATE = 1; // 有照片修改
        public final static int ACTION_DELETE = 2; // 没有修改，但有删除

        public int type;
        public int btnId;

        public DataLoadTask(int type, int btnId) {
            this.type = type;
            this.btnId = btnId;
        }

        @Override
        protected ReturnMessage doInBackground(JSONArray... params) {
            return saveSubTask(params);
        }

        // mainthread
        @Override
        protected void onPostExecute(ReturnMessage rm) {
            onResult(rm);
        }

        protected ReturnMessage saveSubTask(JSONArray... params) {
            return BBSManager.getInstance().saveBBSSubTask(subTask.taskId, subTaskId, subTask.replyId, subTask.subTaskReplyId, params[0]);
        }

        protected void onResult(ReturnMessage rm) {
            loading = false;
            handleResult(rm);
            super.onPostExecute(rm);
        }

        /**
         * extract common handleResult method
         */
        private void handleResult(ReturnMessage rm) {
            // On success, status comes from the response when present and otherwise from
            // updateSubTaskStatus. The reply id comes from "id" (0 when absent, per optLong).
            // attaches is rebuilt from the parsed response; a JSONException leaves it cleared.
            if (rm.isSuccessFul()) {
                BBSTaskHelper.getInstance().notifyRefreshWebView();

                JSONObject response = (JSONObject) rm.body;

                // 更新任务状态、回复ID
                if (response.has("status")) {
                    subTask.status = response.optInt("status");
                } else {
                    updateSubTaskStatus();
                }

                subTask.subTaskReplyId = response.optLong("id");

                try {
                    subTask.attaches.clear();
                    subTask.attaches.addAll(BBSTaskHelper.getInstance().parseBBSAttachListResp(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An update moves on to the next screen. A delete stays and redraws the adapter
                // from the server's list.
                if (type == ACTION_UPDATE) {
                    BBSTaskHelper.getInstance().handleIntent(activityContext, btnId, subTask);
                    LogUtil.i(logTag, "handleResult -> submit task success");
                } else if (type == ACTION_DELETE) {
                    adapter.setDataSet(subTask.attaches);
                    LogUtil.i(logTag, "handleResult -> delete image success");
                }
            } else {
                LogUtil.e(logTag, "handleResult->dataLoad failure, invalid resultCode= %d", rm.errorCode);
                ErrorHandler.handleBBSTaskErrorCode(activityContext, rm.errorCode, null);

                // On failure only the back path (btnId 0) closes the screen, so prev/next and
                // deletes keep the user here.
                if (btnId == 0) {
                    finish();
                }
            }
        }
    }

    /**
     * Uploads the second image of an item. It reports through publishProgress, where the first
     * value selects the case: 0 is progress with a percentage, 1 is failure.
     */
    private class NewImgUploadTask extends AsyncTask<Void, Integer, ReturnMessage> {

        String uid;
        String filePath;
        BBSImgAdapter adapter;

        public NewImgUploadTask(String uid, String filePath, BBSImgAdapter adapter) {
            this.uid = uid;
            this.filePath = filePath;
            this.adapter = adapter;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return uploadImage();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The item is looked up by uid on every update because the adapter may have swapped
            // its data set; if the item is gone, the update is dropped.
            BBSImage attach = adapter.getByUid(uid);
            if (attach == null) {
                return;
            }
            switch (values[0]) {
                case 0:
                    // A value of 100 or more counts as complete: fileUrl2 takes the returned path,
                    // isTemp clears and state2 becomes 2. Lower values only update progress.
                    if (values[1] >= 100) {
                        attach.fileUrl2 = filePath;
                        attach.isTemp = false;
                        attach.state2 = 2;
                        LogUtil.i(logTag, "NewImgUploadTask -> success, image = %s", attach);
                    }
                    attach.progress = values[1];
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    attach.isTemp = false;
                    // state2 3 marks the second image as failed; finishWithResult then reports it
                    // and the re-upload label can retry it.
                    attach.state2 = 3;
                    adapter.notifyDataSetChanged();
                    LogUtil.e(logTag, "NewImgUploadTask -> failure, image = %s", attach);
                    break;
                default:
                    break;
            }
        }

        protected ReturnMessage uploadImage() {
            return FileTransportManager.instance().fsUpload(filePath, 0L, 8, new FileTransportFS.FSUploadCallBack() {

                @Override
                public void callBack(long senderId, String senderName, String filePathName, int bytes, int lengths, String path, String exception) {
                    // A zero bytes argument is treated as a normal callback whose lengths value is
                    // the progress. Any other value is reported as failure.
                    if (bytes == 0) {
                        // filePath is replaced by the path from the callback, so on completion
                        // fileUrl2 stores that path rather than the local one.
                        filePath = path;
                        publishProgress(0, lengths);
                    } else {
                        publishProgress(1);
                    }
                }
            });
        }
    }

    private void previewImage(Context context, ArrayList<BBSImage> attaches, BBSImage curAttach) {
        Intent intent = new Intent(context, BBSPostilActivity.class);
        // If the current item is not in the list, nothing opens. Otherwise its position is passed,
        // and the screen's result returns as request 9.
        int index = attaches.indexOf(curAttach);
        if (index < 0) {
            return;
        }

        intent.putExtra("extra_current_index", index);
        intent.putExtra("extra_media_content_list", attaches);
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onDataSaved(ReturnMessage rm, int btnId) {
    }

    /**
     * Lists count as equal when sizes match and list1 contains every element of list2, in any
     * order. For example, [A,B] and [B,A] are equal, while [A,A] and [A,B] are not because B is
     * missing from the first.
     */
    public boolean equalList(List list1, List list2) {
        if (list1.size() != list2.size() || !list1.containsAll(list2)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same pending-upload checks as prev/next, with btnId 0, so a failed
        // save closes the screen.
        finishWithResult(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tempUid is static, so it is cleared here to keep a later instance from ignoring a delete
        // for the same uid.
        tempUid = null;
        if (gisUtil != null) {
            gisUtil.stop();
        }

        if (receiver != null) {
            BroadcastUtil.unregisterReceiver(receiver);
        }
    }
}
