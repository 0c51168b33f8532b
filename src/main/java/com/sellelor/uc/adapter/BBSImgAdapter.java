/*
 * Drives a list of image attachments for a task item and uploads images in the background. The
 * adapter keeps one shared `list` of `BBSImage` entries. Its `notifyDataSetChanged` override moves
 * a single "+" placeholder to the end of that list, but only when the task status allows adding
 * and the image count is below the limit. `getView` binds each row: primary and secondary images
 * loaded through Glide, an editable description, delete and re-upload controls, and a review note
 * bar, with clicks forwarded to an `OnAttachClickListener`. `FSUploadTask` uploads one file, finds
 * its entry again by uid on each callback, updates progress and state, broadcasts upload intents
 * and asks the adapter to redraw.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSImage;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.view.ProImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Any change to `list` should be followed by `notifyDataSetChanged`, so that the "+" entry is
 * removed and re-appended in the right place.
 */
public class BBSImgAdapter extends BaseAdapter {
    private Context context;
    private List<BBSImage> list;
    private OnAttachClickListener onAttachClickListener;
    private BBSImage addAttach;
    /**
     * Caps the number of real images shown before the "+" entry is hidden. An `imgNum` of 0
     * becomes `Integer.MAX_VALUE`, meaning no limit.
     */
    private int maxCount;
    private boolean showInfo;
    /**
     * Task status, fixed at construction with no setter. It decides whether the "+" entry ever
     * appears and whether descriptions can be edited.
     */
    private int status;
    /**
     * Position of the row whose description field was last touched, or -1 for none. `getView` uses
     * it to give focus back to that field after rows are rebound or recycled.
     */
    private int touchedPosition = -1;

    public BBSImgAdapter(Context context, BBSSubTask task) {
        this.context = context;
        this.maxCount = task.imgNum == 0 ? Integer.MAX_VALUE : task.imgNum;
        this.showInfo = task.isDesc;
        this.status = task.status;
        list = new ArrayList<>();
        // One placeholder instance is reused for the whole life of the adapter, so `contains` and
        // `remove` in `notifyDataSetChanged` always find the same object.
        addAttach = new BBSImage();
        // `fileType` 2 marks the "+" entry. `getImgList` keeps only `fileType` 1, and `getView`
        // draws the add icon for 2.
        addAttach.fileType = 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BBSImage getItem(int i) {
        // Out-of-range positions return null instead of throwing.
        if (i >= 0 && i < getCount()) {
            return list.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void add(BBSImage image) {
        if (image == null)
            return;
        // The new image may land after an existing "+". The notify that follows moves "+" back to
        // the end.
        list.add(image);
        notifyDataSetChanged();
    }

    public void remove(BBSImage image) {
        if (image == null)
            return;
        // Uses `BBSImage` equality; only the first matching entry is removed, and nothing is
        // redrawn when there is no match.
        if (list.contains(image)) {
            list.remove(image);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search. `uid` must be non-null because `equals` is called on it; entries with a null
     * uid simply don't match.
     */
    public BBSImage getByUid(String uid) {
        for (BBSImage img : list) {
            if (uid.equals(img.uid)) {
                return img;
            }
        }
        return null;
    }

    /**
     * Returns the live backing list, including the "+" entry when present. Changes made through it
     * skip the placeholder handling until the next notify.
     */
    public List<BBSImage> getDataSet() {
        return list;
    }

    /**
     * Copies the entries into the existing list, so `getDataSet` callers keep a valid reference. A
     * null argument leaves the current data untouched.
     */
    public void setDataSet(List<BBSImage> list) {
        if (list == null)
            return;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnAttachClickListener(OnAttachClickListener onAttachClickListener) {
        this.onAttachClickListener = onAttachClickListener;
    }

    /**
     * 在所有item最后添加一个“+”以供用户选择
     */
    @Override
    public void notifyDataSetChanged() {
        // Only task statuses 9, -1 and -3 show the "+" entry. Removing it first avoids a duplicate
        // and moves it to the end. Example: `maxCount` 2 and list [a, +]; adding b gives [a, +,
        // b], which becomes [a, b], and since size 2 is not below 2, no "+" is added back.
        if (status == 9 || status == -1 || status == -3) {
            if (list.contains(addAttach))
                list.remove(addAttach);
            if (list.size() < maxCount)
                list.add(addAttach);
        }
        super.notifyDataSetChanged();
    }

    /**
     * 返回图片列表，不包含“+”
     */
    public ArrayList<BBSImage> getImgList(boolean includeNoUrl) {
        // Passing true for `includeNoUrl` also returns images that have no uploaded `fileUrl` yet,
        // such as local images still uploading.
        ArrayList<BBSImage> imgs = new ArrayList<BBSImage>();
        for (BBSImage image : list) {
            if (image.fileType == 1) {//不是“+”
                if (!TextUtils.isEmpty(image.fileUrl) || includeNoUrl) {//有路径的才加进去
                    imgs.add(image);
                }
            }
        }
        return imgs;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        final int position = i;
        // The text watcher and touch listener are attached only once per inflated row. On reuse
        // they read the row's current tags instead of capturing an image.
        if (view == null) {
            view = View.inflate(context, R.layout.bbs_img_listview_item, null);
            holder = new ViewHolder();
            holder.imageView = (ProImageView) view.findViewById(R.id.iv_img);
            holder.newImageView = (ProImageView) view.findViewById(R.id.iv_new_img);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.icon2 = (ImageView) view.findViewById(R.id.iv_icon2);
            holder.infoEdit = (EditText) view.findViewById(R.id.et_info);
            holder.noteBg = (ImageView) view.findViewById(R.id.iv_note_bg);
            holder.noteText = (TextView) view.findViewById(R.id.tv_note);
            holder.noteNum = (TextView) view.findViewById(R.id.tv_note_num);
            holder.noteLayout = (LinearLayout) view.findViewById(R.id.ll_note);
            holder.rootView = view.findViewById(R.id.rootView);
            holder.reUploadText = (TextView) view.findViewById(R.id.tv_re_upload);
            holder.reUploadText2 = (TextView) view.findViewById(R.id.tv_re_upload2);
            holder.infoEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    BBSImage img = (BBSImage) holder.infoEdit.getTag();
                    // The trimmed text is written to the model while the field keeps the raw text.
                    // The `setText` call during binding also fires this watcher, which writes the
                    // bound image's own description back in trimmed form.
                    img.fileDesc = editable.toString().trim();
                }
            });
            holder.infoEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The position tag is set during each bind, before the row can be touched.
                    // Returning false lets the `EditText` handle the touch as usual.
                    touchedPosition = (int) view.getTag(R.id.bbs_attach_tag);
                    return false;
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //重置参数
        final BBSImage image = list.get(i);
        holder.imageView.setShowProgress(false);
        holder.newImageView.setShowProgress(false);
        holder.newImageView.setVisibility(View.GONE);
        holder.noteBg.setVisibility(View.GONE);
        holder.noteLayout.setVisibility(View.GONE);
        holder.icon2.setVisibility(View.GONE);
        holder.reUploadText.setVisibility(View.GONE);
        holder.reUploadText2.setVisibility(View.GONE);
        // The watcher reads this tag when the text changes, not when it was created. Text
        // therefore goes to whichever image is bound now, even on a recycled row.
        holder.infoEdit.setTag(image);
        holder.infoEdit.setTag(R.id.bbs_attach_tag, i);
        //focus
        if (touchedPosition == i) {
            holder.infoEdit.requestFocus();
            holder.infoEdit.setCursorVisible(true);
            holder.infoEdit.setSelection(holder.infoEdit.getText().length());
        } else {
            holder.infoEdit.clearFocus();
        }
        // Editing is blocked when the task status or the image status is 0 or 1. A rejected image
        // can be disabled again further down.
        boolean canEdit = (status == 0 || status == 1 || image.status == 0 || image.status == 1) ? false : true;
        holder.infoEdit.setEnabled(canEdit);
        if (showInfo) {
            if (canEdit) {
                holder.infoEdit.setHint(R.string.uc_bbs_task_img_desc_hint);
            } else {
                holder.infoEdit.setHint(null);
            }
            holder.infoEdit.setVisibility(View.VISIBLE);
            holder.infoEdit.setText(image.fileDesc);
            holder.infoEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            holder.infoEdit.setVisibility(View.GONE);
        }
        // Icon visibility is decided in layers: image status 0–2 hides it, then task status 0–2
        // hides it. Upload state 1–3 then forces it visible as a delete button. Example: task
        // status 0 with image state 3 still shows delete and re-upload.
        switch (image.status) {
            case 0:
            case 1:
            case 2:
                holder.icon.setVisibility(View.GONE);
                break;
            default:
                holder.icon.setVisibility(View.VISIBLE);
                break;
        }
        switch (status) {
            case 0:
            case 1:
            case 2:
                holder.icon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        //删除按钮切换
        switch (image.state) {
            case 0:
                break;
            case 1:
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.ibroad_img_delete);
                // While uploading (state 1), progress is drawn on the primary image.
                holder.imageView.setProgress(image.progress);
                break;
            case 2:
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.ibroad_img_delete);
                break;
            case 3:
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.ibroad_img_delete);
                holder.reUploadText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The secondary image's controls are only set when it has a local path. State 3 shows its
        // re-upload label.
        if (!TextUtils.isEmpty(image.filePath2)) {
            switch (image.state2) {
                case 0:
                    break;
                case 1:
                    holder.icon2.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.icon2.setVisibility(View.VISIBLE);
                    holder.icon2.setImageResource(R.drawable.ibroad_img_delete);
                    break;
                case 3:
                    holder.icon2.setVisibility(View.VISIBLE);
                    holder.icon2.setImageResource(R.drawable.ibroad_img_delete);
                    holder.reUploadText2.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        //添加按钮
        if (image.fileType == 2) { // add new image
            Glide.with(context).load(R.drawable.icon_bbs_add_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);
            holder.icon.setVisibility(View.GONE);
            holder.infoEdit.setVisibility(View.GONE);
        } else {//正常图片
            // The default image is set first so a recycled row doesn't flash a stale picture. A
            // local `filePath` is preferred over the remote `fileUrl`.
            holder.imageView.setImageResource(R.drawable.albums_default_icon);
            if (TextUtils.isEmpty(image.filePath)) {
                Glide.with(context).load(image.fileUrl).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.imageView);
            } else {
                Glide.with(context).load(image.filePath).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.imageView);
            }
            // The secondary image shows when it has either a local path or a URL, again preferring
            // the local path.
            if (!TextUtils.isEmpty(image.filePath2) || !TextUtils.isEmpty(image.fileUrl2)) {
                holder.newImageView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(image.filePath2)) {
                    Glide.with(context).load(image.fileUrl2).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.newImageView);
                } else {
                    Glide.with(context).load(image.filePath2).placeholder(R.drawable.albums_default_icon).error(R.drawable.albums_default_icon).into(holder.newImageView);
                }
                // Progress on the secondary image appears only for a temporary image with non-zero
                // progress.
                if (image.progress == 0 || !image.isTemp) {
                    holder.newImageView.setShowProgress(false);
                } else {
                    holder.newImageView.setProgress(image.progress);
                }
            }
            //设置批注条信息显示
            switch (image.status) {
                case 0:
                    break;
                case 1: //pass
                    holder.noteBg.setVisibility(View.VISIBLE);
                    holder.noteBg.setBackgroundColor(context.getResources().getColor(R.color.bbs_img_passed_bg));
                    holder.noteLayout.setVisibility(View.VISIBLE);
                    holder.noteText.setText(context.getString(R.string.uc_bbs_task_pass));
                    if (image.postilDots.size() > 0) {
                        holder.noteNum.setVisibility(View.VISIBLE);
                        holder.noteNum.setText(" " + image.postilDots.size());
                    } else {
                        holder.noteNum.setVisibility(View.GONE);
                    }
                    break;
                case 2: //reject
                    holder.noteBg.setVisibility(View.VISIBLE);
                    holder.noteBg.setBackgroundColor(context.getResources().getColor(R.color.base_bg_red));
                    holder.noteLayout.setVisibility(View.VISIBLE);
                    holder.noteNum.setVisibility(View.VISIBLE);
                    holder.noteText.setText(context.getString(R.string.uc_bbs_task_not_pass));
                    // Descriptions of rejected images stay editable only while `BBSTaskHelper`
                    // reports redo allowed and the task not expired.
                    if (BBSTaskHelper.getInstance().isCanRedo() && !BBSTaskHelper.getInstance().isExpired()) {//可以重做且任务没有过期时才可以修改描述
                    } else {
                        holder.infoEdit.setEnabled(false);
                    }
                    if (image.postilDots.size() > 0) {
                        holder.noteNum.setVisibility(View.VISIBLE);
                        holder.noteNum.setText(" " + image.postilDots.size());
                    } else {
                        holder.noteNum.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        //删除按钮点击事件
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromptUtil.showAlertMessage(null,
                        context.getString(R.string.bbs_task_attach_delete_tip),
                        context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (image.state) {
                                    case 0: //正常删除逻辑
                                        if (onAttachClickListener != null) {
                                            image.action = "delete";
                                            onAttachClickListener.onDelIconClick(image);
                                        }
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        if (image.uid.contains("local")) {//本地图片直接删除
                                            remove(image);
                                        } else {//否则走正常删除流程
                                            if (onAttachClickListener != null) {
                                                image.action = "delete";
                                                onAttachClickListener.onDelIconClick(image);
                                            }
                                        }
                                        break;
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
            }
        });
        //重新上传
        holder.reUploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-uploads the primary image from its local `filePath`.
                reUpload(image);
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAttachClickListener == null) {
                    return;
                }
                // Passes the position captured at bind time, so it refers to the row as it was
                // last drawn.
                onAttachClickListener.onImageClick(position, view);
            }
        });
        holder.icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAttachClickListener == null) {
                    return;
                }
                // Both the secondary delete icon and its re-upload label call `onIcon2Click`; the
                // listener tells them apart by the `view` argument.
                onAttachClickListener.onIcon2Click(image, view);
            }
        });
        holder.reUploadText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAttachClickListener == null) {
                    return;
                }
                onAttachClickListener.onIcon2Click(image, view);
            }
        });

        // The delete flags mirror the final icon visibility after every override above. They are
        // rewritten on each bind, so they describe the most recent rendering.
        image.canDel1 = (holder.icon.getVisibility() == View.VISIBLE) ? true : false;
        image.canDel2 = (holder.icon2.getVisibility() == View.VISIBLE) ? true : false;
        return view;
    }

    public void reUpload(BBSImage image) {
        //state转换为上传中
        image.state = 1;
        // Running on a shared pool lets several uploads proceed at once instead of queuing on
        // `AsyncTask`'s default serial executor.
        new FSUploadTask(image.uid, image.filePath, this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Caches the row's child views so recycled rows skip `findViewById`.
     */
    public static class ViewHolder {
        ProImageView imageView;
        ProImageView newImageView;
        ImageView icon;
        ImageView icon2;
        EditText infoEdit;
        ImageView noteBg;
        TextView noteText;
        TextView noteNum;
        LinearLayout noteLayout;
        View rootView;
        TextView reUploadText;
        TextView reUploadText2;
    }

    /**
     * Row actions are handed to the host: confirmed deletes of server images, secondary-image
     * actions and taps on the row.
     */
    public interface OnAttachClickListener {
        void onDelIconClick(BBSImage bbsImage);

        void onIcon2Click(BBSImage bbsImage, View view);

        void onImageClick(int position, View view);
    }

    /**
     * 图片上传类
     */
    public static class FSUploadTask extends AsyncTask<Void, Object, ReturnMessage> {
        /**
         * The task keeps only the uid and looks the image up on each update. If the entry has been
         * removed in the meantime, the update is dropped.
         */
        BBSImgAdapter adapter;
        String uid;
        String filePath;

        public FSUploadTask(String uid, String filePath, BBSImgAdapter adapter) {
            this.uid = uid;
            this.filePath = filePath;
            this.adapter = adapter;
        }

        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            return uploadImage();
        }

        protected ReturnMessage uploadImage(Void... voids) {
            // The callback turns upload events into progress messages: type 0 with a percentage on
            // success, type 1 on error. `publishProgress` delivers them to `onProgressUpdate` on
            // the main thread.
            return FileTransportManager.instance().fsUpload(filePath, 0L, 8, new FileTransportFS.FSUploadCallBack() {
                @Override
                public void callBack(long appID, String localFilePath, String fileName, int errorCode, int progress, String url, String md5) {
                    if (errorCode == 0) {
                        // Replaces the local path with the returned URL, so the 100% update can
                        // copy it into `fileUrl`. After this, the task no longer holds the local
                        // path.
                        filePath = url;
                        publishProgress(0, progress);
                    } else {
                        publishProgress(1);
                    }
                }
            });
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            // `progress[0]` is the message type, 0 for progress and 1 for failure; `progress[1]`
            // is the percentage for type 0.
            int type = (int) progress[0];
            BBSImage image = adapter.getByUid(uid);
            if (image == null) {
                adapter.remove(image);
                return;
            }
            switch (type) {
                case 0:
                    image.progress = (int) progress[1];
                    // A progress broadcast goes out on every update, including the final one,
                    // before the completion check.
                    Intent intent = new Intent("action_img_upload_ing");
                    intent.putExtra("extra_attach_image", image);
                    BroadcastUtil.sendBroadcast(intent);
                    // At 100 or more, the value is clamped to 100 and the image becomes a
                    // permanent, uploaded entry with state 2. Example: a callback reporting 100
                    // sets `fileUrl` to the returned URL, then broadcasts "action_img_upload_suc".
                    if (image.progress >= 100) {
                        image.progress = 100;
                        image.fileUrl = filePath;
                        image.isTemp = false;
                        image.state = 2;
                        intent = new Intent("action_img_upload_suc");
                        intent.putExtra("extra_attach_image", image);
                        BroadcastUtil.sendBroadcast(intent);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // State 3 makes `getView` show the delete icon and the re-upload label, which
                    // starts a new `FSUploadTask` for the same uid.
                    image.isTemp = false;
                    image.state = 3;
                    adapter.notifyDataSetChanged();
                    intent = new Intent("action_img_upload_fail");
                    intent.putExtra("extra_attach_image", image);
                    BroadcastUtil.sendBroadcast(intent);
                    break;
            }
        }
    }
}
