/*
 * Backs the attachment list of a task detail view and keeps it sorted by createTime on every
 * notifyDataSetChanged. Each row shows the uploader, a thumbnail or file-type icon, the time, the
 * name and the size. Each row also shows the upload state: 0 normal, 1 uploading, 2 failed, with a
 * progress bar and a stop or retry icon. Tapping the icon cancels or restarts a file-service
 * upload through FileTransportManager. The upload callbacks find the attachment by uid, update it
 * in place, save successes through the attach service and refresh. getDataSet returns the backing
 * list itself.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.MediaType;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AttachAdapter extends BaseAdapter {
  private static final String TAG = AttachAdapter.class.getSimpleName();

  private List<Attach> list;
  private Context context;

  public AttachAdapter(Context context) {
    this.context = context;
    this.list = new ArrayList<Attach>();
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Attach getItem(int position) {
    if (position < 0 || position >= getCount())
      return null;

    return list.get(position);
  }

  @Override
  public void notifyDataSetChanged() {
    // Every change, including upload callbacks, re-sorts in ascending createTime order, so
    // positions can move. For example, times 300, 100, 200 become 100, 200, 300. Equal times keep
    // their order because Collections.sort is stable.
    Collections.sort(list, new Comparator<Attach>() {
      @Override
      public int compare(Attach left, Attach right) {
        if (left.createTime > right.createTime) {
          return 1;
        } else if (left.createTime < right.createTime) {
          return -1;
        } else {
          return 0;
        }
      }
    });

    super.notifyDataSetChanged();
  }

  /**
   * 添加新附件
   */
  public void add(Attach attach) {
    if (attach == null)
      return;

    // The new attachment is appended, then moved into createTime order by the notify.
    list.add(attach);
    notifyDataSetChanged();
  }

  /**
   * 移除附件
   * @param attach
   */
  public void remove(Attach attach){
    if(attach == null)
      return;

    // Matching uses equals, and only the first equal element is removed.
    if(list.contains(attach)){
      list.remove(attach);
      notifyDataSetChanged();
    }
  }
  
  /**
   * 查找附件
   * @param uid
   * @return
   */
  public Attach queryByUid(String uid){
    // Returns the first attachment whose uid matches, or null. uid must not be null.
    for(Attach a: list){
      if(uid.equals(a.uid))
        return a;
    }
    
    return null;
  }
  
  /**
   * 删除附件
   * @param uid
   */
  public void deleteByUid(String uid){
    // Removes at most one attachment. notifyDataSetChanged re-sorts the list, which makes this
    // iterator unusable, so the loop must break right after it.
    Iterator<Attach> iterator = list.iterator();
    while(iterator.hasNext()){
      if(uid.equals(iterator.next().uid)){
        iterator.remove();
        notifyDataSetChanged();
        break;
      }
    }
  }

  /**
   * 设置附件列表数据
   * 
   * @param dataSet
   */
  public void setDataSet(List<Attach> dataSet) {
    if (dataSet == null) {
      LogUtil.e(TAG, "setDataSet->Invalid dataSet null");
      return;
    }

    // Replaces the whole contents. A null dataSet is logged and ignored, and the old list is kept.
    list.clear();
    list.addAll(dataSet);
    LogUtil.i(TAG, "setDataSet->size: %d", dataSet.size());
    notifyDataSetChanged();
  }

  /**
   * 获取附件列表数据
   */
  public List<Attach> getDataSet() {
    // This is the live list, so changes made by callers are not re-sorted until the next notify.
    return list;
  }

  /**
   * 获得文件服务上的图片资源列表
   */
  public List<Attach> getFsImgList() {
    // Builds a new list holding only file-service attachments whose file name is an image type.
    List<Attach> imgList = new ArrayList<Attach>();
    for (Attach attach : list) {
      // fileType 为 0：文件服务上的附件
      if (attach.fileType == Constants.FILE_TYPE_FS_URL && MediaType.isImageFileType(attach.fileName)) { // 图片
        imgList.add(attach);
      }
    }

    return imgList;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Final so the click listener can capture this row's views.
    final ViewHolder clickHolder;
    ViewHolder holder = null;
    // 1.初始ViewHolder
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.ts_task_detail_attach_list_item, null);
      holder = new ViewHolder();
      // 成员名称
      holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
      // 附件格式
      holder.formatView = (TextView) convertView.findViewById(R.id.tv_format);
      // 上传时间
      holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
      // 附件图片
      holder.imgView = (ImageView) convertView.findViewById(R.id.iv_img);
      // 附件名称
      holder.imgNameView = (TextView) convertView.findViewById(R.id.tv_img_name);
      // 附件大小
      holder.imgSizeView = (TextView) convertView.findViewById(R.id.tv_img_size);
      // 进度
      holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_load);
      // 图标（停止、重试）
      holder.loadIcon = (ImageView) convertView.findViewById(R.id.iv_load);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // 2.赋值
    clickHolder = holder;
    final Attach attach = list.get(position);
    // 上传成员
    UserUtil.setMemberName(clickHolder.nameView, attach.fileOwner, true);
    
    // 3.设置文件类型(图标)
    clickHolder.formatView.setVisibility(View.GONE);
    // When a thumbnail is set it is loaded center-cropped with an image placeholder. Otherwise
    // FileUtil picks an icon from the file name and also receives the format label.
    clickHolder.imgView.setTag(attach.fileThumb);
    if(!TextUtils.isEmpty(attach.fileThumb)){
      holder.imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      if (holder.imgView.getTag().equals(attach.fileThumb)) {
        AvatarUtil.setAvatar(clickHolder.imgView, attach.fileThumb, R.drawable.file_type_image);
      }
    }else{
      holder.imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      FileUtil.setFileIcon(holder.imgView, holder.formatView, attach.fileName);
    }
    
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
    clickHolder.formatView.setTypeface(typeface);
    // 3.设置时间
    clickHolder.timeView.setText(DateUtil.parseLongTimeToString(context, attach.createTime));
    // 4.设置文件名称
    clickHolder.imgNameView.setText(attach.fileName);
    // 5.设置文件大小
    clickHolder.imgSizeView.setText(TxtUtil.getFileLength(attach.fileSize, 2));
    // The normal color is restored on each bind because failed rows turn the size text red and
    // rows are recycled.
    clickHolder.imgSizeView.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
    // 6.设置上传进度
    clickHolder.progressBar.setProgress(attach.progress);
    // 7.设置图标(暂停、重试)，临时附件未在上传时视为上传失败
    if (attach.isTemp && attach.state == 0) {
      // A temporary attachment that is not uploading is marked failed. This writes into the Attach
      // object, so later binds see state 2 until a retry succeeds.
      attach.state = 2;
    }

    switch (attach.state) {
    case 0: // 正常
      clickHolder.imgSizeView.setVisibility(View.VISIBLE);
      clickHolder.progressBar.setVisibility(View.INVISIBLE);
      clickHolder.loadIcon.setVisibility(View.INVISIBLE);
      break;
    case 1: // 上传中
      clickHolder.imgSizeView.setVisibility(View.INVISIBLE);
      clickHolder.progressBar.setVisibility(View.VISIBLE);
      clickHolder.loadIcon.setVisibility(View.VISIBLE);
      clickHolder.loadIcon.setImageResource(R.mipmap.ts_task_detail_upload_stop);
      // The icon's tag records which image is shown, and onClick reads it to choose stop or retry.
      clickHolder.loadIcon.setTag(R.mipmap.ts_task_detail_upload_stop);
      break;
    case 2: // 上传失败
      clickHolder.imgSizeView.setVisibility(View.VISIBLE);
      clickHolder.progressBar.setVisibility(View.INVISIBLE);
      clickHolder.loadIcon.setVisibility(View.VISIBLE);
      clickHolder.loadIcon.setImageResource(R.mipmap.ts_task_detail_upload_redo);
      clickHolder.loadIcon.setTag(R.mipmap.ts_task_detail_upload_redo);
      // Failed rows show the failure text in red in place of the size.
      clickHolder.imgSizeView.setText(R.string.ts_task_detail_upload_failure);
      clickHolder.imgSizeView.setTextColor(context.getResources().getColor(R.color.red));
      break;

    default:
      break;
    }

    //8.设置按钮监听事件
    clickHolder.loadIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only attachments on the file service react to the icon.
        if (attach.fileType != Constants.FILE_TYPE_FS_URL) // 仅处理文件服务上的附件
          return;

        int resourceId = (Integer) clickHolder.loadIcon.getTag();
        // 暂停
        if (resourceId == R.mipmap.ts_task_detail_upload_stop) {
          // Stopping cancels the upload by uid and marks the row failed. The refresh then shows
          // the retry icon.
          FileTransportManager.instance().cancelFSUpload(attach.uid);
          attach.state = 2;
          notifyDataSetChanged();
        }
        // 重试
        else if (resourceId == R.mipmap.ts_task_detail_upload_redo) {
          reUploadFsAttach(attach);
        }
      }
    });

    return convertView;
  }

  /**
   * 文件服务重传
   * 
   * @param attach
   */
  private void reUploadFsAttach(final Attach attach) {
    // Uploads again from attach.fileUrl with uid as client data. The callbacks look the attachment
    // up by that uid, so they do nothing once it has been removed from the list.
    FileTransportManager.instance().fsUpload(attach.fileUrl, attach.uid, new UploadCallBack() {

      @Override
      public void onResultCallBack(Object clientData, String taskId, int errorCode, String fileUrl, String fileThumb, String response) {
        LogUtil.d(TAG, "onResultCallBack -> " + clientData + "," + taskId + "," + errorCode + "," + fileUrl + "," + fileThumb + "," + response);
        Attach a = queryByUid((String) clientData);
        if (a == null)
          return;

        // 上传附件失败（重传）
        if (errorCode != 0) {
          // A non-zero errorCode marks the attachment failed, so its row offers retry again.
          a.state = 2;
          notifyDataSetChanged();
          LogUtil.d(TAG, "onResultCallBack -> error, result code = " + errorCode);
          return;
        }

        // 上传附件成功
        a.progress = 100;
        // On success, the stored URL and thumbnail are replaced and the temp flag is cleared, so
        // the attachment is no longer forced to failed. State returns to normal and the change is
        // saved to the database.
        a.fileUrl = fileUrl;
        a.fileThumb = fileThumb;
        a.isTemp = false;
        a.state = 0;
        // 更新数据库
        ServiceFactory.instance().getAttachService().updateAttach(a);
        notifyDataSetChanged();
      }

      @Override
      public void onPercentCallBack(Object clientData, int percent) {
        LogUtil.d(TAG, "onPercentCallBack -> percent = %d", percent);
        Attach a = queryByUid((String) clientData);
        if (a == null)
          return;

        // Each progress report sets the uploading state, so the row shows the stop icon. For
        // example, percent 40 fills the bar to 40.
        a.progress = percent;
        a.state = 1;
        notifyDataSetChanged();
      }
    });
  }

  /**
   * Caches one row's views and is stored as the row view's tag.
   */
  public static class ViewHolder {
    TextView nameView;
    TextView formatView;
    TextView timeView;
    ImageView imgView;
    TextView imgNameView;
    TextView imgSizeView;
    ProgressBar progressBar;
    ImageView loadIcon;
  }

}
