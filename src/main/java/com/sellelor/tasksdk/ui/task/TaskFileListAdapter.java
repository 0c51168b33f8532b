/*
 * Turns a list of Attach records into file rows for a list widget. It keeps its own dataList
 * rather than ArrayAdapter's storage, so the overridden count, lookup and mutation methods all go
 * through that list, and most mutations end with notifyDataSetChanged. getView reuses or inflates
 * a row and caches its child views in a FileItemHolder. It then fills the row from the item and
 * from the item just above it, and binds the resend button. The item's state (0, 1 or 2) decides
 * which areas show. The image id stored on the button decides whether a tap goes to
 * onUploadBtnClick or onStopBtnClick of the registered listener.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TaskFileListAdapter extends ArrayAdapter<Attach> implements View.OnClickListener {
  private final String TAG = TaskFileListAdapter.class.getSimpleName();
  private Context context;
  private int itemResourceId;
  /**
   * Read only while binding a cloud label, and the setter does not notify, so a change shows on
   * rows drawn after the next refresh.
   */
  private boolean hasCloudPermit = false;
  /**
   * The live list behind every row; getDataList hands out this same reference, so outside edits
   * show up only after a notify.
   */
  private List<Attach> dataList;
  private boolean showComment = false;

  private OnFileItemBtnClickListener itemBtnListener;

  public interface OnFileItemBtnClickListener {
    public void onUploadBtnClick(View view, int position);

    public void onStopBtnClick(View view, int position);
  }

  public TaskFileListAdapter(Context context, int layoutResourceId) {
    // Zero is passed as the row resource because rows are inflated from itemResourceId in getView,
    // and the base class's own list stays empty.
    super(context, 0);
    this.itemResourceId = layoutResourceId;
    this.context = context;
    this.dataList = new ArrayList<Attach>(0);
  }

  public TaskFileListAdapter(Context context, int layoutResourceId, boolean showComment) {
    this(context, layoutResourceId);
    this.showComment = showComment;
  }

  public void setHasCloudPermit(boolean hasCloudPermit) {
    this.hasCloudPermit = hasCloudPermit;
  }

  public List<Attach> getDataList() {
    return dataList;
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so it does not follow an item when the list is reordered.
    return position;
  }

  @Override
  public void add(Attach object) {
    if (object == null) {
      LogUtil.w(TAG, "invalid params of object null");
      return;
    }

    // Matching uses Attach.equals, so an equal item replaces the old one in place; for [A, B],
    // adding an item equal to B sets index 1 instead of growing the list.
    int index = getPosition(object);
    if (index >= 0) {
      dataList.set(index, object);
    } else {
      dataList.add(0, object);
    }

    // Collections.sort needs Attach to be Comparable, and the order it defines is the final order,
    // so the insert at index 0 above only matters for ties.
    Collections.sort(dataList);
    notifyDataSetChanged();
  }

  public void update(List<Attach> source) {
    // The caller's list is kept by reference, not copied, so later changes to it reach the
    // adapter; null becomes an empty list so getCount stays safe.
    dataList = source != null ? source : new ArrayList<Attach>(0);
    notifyDataSetChanged();
  }

  @Override
  public void addAll(Collection<? extends Attach> collection) {
    // Appends at the end without the sort that add applies.
    addAll(getCount(), collection);
  }

  public void addAll(int position, Collection<? extends Attach> collection) {
    if (collection != null && collection.size() > 0) {
      // The position must lie in 0..getCount(), or the List call throws IndexOutOfBoundsException;
      // a null or empty collection changes nothing and skips the notify.
      dataList.addAll(position, collection);
      notifyDataSetChanged();
    }
  }

  @Override
  public void addAll(Attach... items) {
    if (items != null && items.length > 0) {
      for (Attach positionObj : items) {
        dataList.add(positionObj);
      }
      notifyDataSetChanged();
    }
  }

  @Override
  public void clear() {
    dataList.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return dataList.size();
  }

  @Override
  public Attach getItem(int position) {
    return position >= 0 && position < getCount() ? dataList.get(position) : null;
  }

  @Override
  public int getPosition(Attach item) {
    return dataList.indexOf(item);
  }

  @Override
  public void insert(Attach object, int index) {
    // A negative index or null item is ignored, but an index above getCount() still throws from
    // List.add.
    if (index < 0 || object == null) {
      return;
    }

    dataList.add(index, object);
    notifyDataSetChanged();
  }

  public Attach getItemById(String uid) {
    if (dataList == null || TxtUtil.isEmpty(uid)) {
      return null;
    }

    // Linear scan; the first item whose uid matches wins.
    for (Attach item : dataList) {
      if (uid.equals(item.uid)) {
        return item;
      }
    }

    return null;
  }

  @Override
  public void remove(Attach object) {
    // Removal matches by equals and only notifies when something was actually removed.
    if (dataList.remove(object)) {
      notifyDataSetChanged();
    } else {
      LogUtil.i(TAG, "remove->not found doc object: %s", object);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FileItemHolder holder;
    // A recycled row already carries its holder as its tag, so findViewById runs only once per
    // inflated row.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(itemResourceId, null);
      holder = createItemHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (FileItemHolder) convertView.getTag();
    }

    // Values are bound before the listener, and both run on every bind because a recycled row may
    // now show a different position.
    setItemValue(holder, position);
    setItemListener(holder, position);
    return convertView;
  }

  private FileItemHolder createItemHolder(View convertView) {
    FileItemHolder holder = new FileItemHolder();
    holder.avatarIV = (ImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
    holder.titleTV = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
    holder.numTV = (TextView) convertView.findViewById(R.id.ts_common_item_num_tv);
    holder.sizeTV = (TextView) convertView.findViewById(R.id.ts_common_item_size_tv);
    holder.fromTV = (TextView) convertView.findViewById(R.id.ts_common_item_from_tv);
    holder.timeTV = (TextView) convertView.findViewById(R.id.ts_common_item_time_tv);
    holder.formatTV = (TextView) convertView.findViewById(R.id.ts_file_item_format_tv);
    holder.cloudLabelTV = (TextView) convertView.findViewById(R.id.ts_cloud_file_label_tv);

    holder.subArea = convertView.findViewById(R.id.ts_common_item_sub_area);
    holder.swipeHeadView = convertView.findViewById(R.id.swipe_item_head);
    holder.progressArea = convertView.findViewById(R.id.ts_common_item_progress_area);
    holder.dateTV = (TextView) convertView.findViewById(R.id.ts_common_item_date_tv);
    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ts_common_progress_view);
    holder.resendBtn = (ImageView) convertView.findViewById(R.id.ts_common_item_resend_btn);
    holder.errorTV = (TextView) convertView.findViewById(R.id.ts_common_item_error_tv);

    // The font is loaded from assets for each newly inflated row and applied only to the format
    // label.
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
    holder.formatTV.setTypeface(typeface);
    return holder;
  }

  private void setItemValue(FileItemHolder holder, int position) {
    // Assumes a valid position; an out-of-range one yields null and the next line would fail.
    Attach item = getItem(position);

    FileUtil.setFileIcon(holder.avatarIV, holder.formatTV, item.fileName);
    holder.titleTV.setText(item.fileName);
    // a temporary attachment in state 0 is shown as state 2
    if (item.isTemp && item.state == 0) {
      // This writes into the shared Attach in dataList, so the item stays in state 2 after it
      // leaves the screen and for anyone else reading the list.
      item.state = 2;
    }
    holder.progressBar.setProgress(item.progress);
    showCloudLabelView(holder, item);

    // A stored owner name wins; otherwise the name is resolved from the owner id.
    if (!TextUtils.isEmpty(item.fileOwnerName)) {
      holder.fromTV.setText(item.fileOwnerName);
    } else {
      UserUtil.setMemberName(holder.fromTV, item.fileOwner, true);
    }

    showCommentsView(holder.numTV, item.commentsCount);

    holder.timeTV.setText(DateUtil.formatMsgTime(context, item.createTime));
    holder.sizeTV.setText(TxtUtil.getFileLength(item.fileSize));
    holder.dateTV.setText(DateUtil.formatMonthDay(context, item.createTime));

    // Out of range for the first row, so getItem returns null and the date header shows; for two
    // items on the same day, the second one hides its header.
    Attach previousItem = getItem(position - 1);
    if (previousItem == null) {
      holder.swipeHeadView.setVisibility(View.VISIBLE);
    } else if (!DateUtil.isSameDay(previousItem.createTime, item.createTime)) {
      holder.swipeHeadView.setVisibility(View.VISIBLE);
    } else {
      holder.swipeHeadView.setVisibility(View.GONE);
    }

    // Runs last because it overrides the comment counter's visibility that showCommentsView just
    // set.
    configItemHolder(holder, item);
  }

  /**
   * INVISIBLE keeps the counter's space when comments are off; counts above 99 collapse, so 150
   * shows "99+", and 0 or less shows an empty badge on the no-comments background.
   */
  private void showCommentsView(TextView numTV, int commentsCount) {
    if (!showComment) {
      numTV.setVisibility(View.INVISIBLE);
      return;
    }

    numTV.setVisibility(View.VISIBLE);
    if (commentsCount > 0) {
      numTV.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.ts_file_comments_num_bg));
      if (commentsCount > 99) {
        numTV.setText("99+");
      } else {
        numTV.setText(String.valueOf(commentsCount));
      }
    } else {
      numTV.setText("");
      numTV.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.ts_file_no_comments_bg));
    }
  }

  private void showCloudLabelView(FileItemHolder holder, Attach item) {
    if (item.isCloudFile()) {
      holder.cloudLabelTV.setVisibility(View.VISIBLE);
      if (hasCloudPermit) {
        holder.cloudLabelTV.setText(context.getString(R.string.ts_common_cloud));
      } else {
        // Without cloud permission, the label appends the no-permission text to the cloud text.
        holder.cloudLabelTV.setText(context.getString(R.string.ts_common_cloud) + context.getString(R.string.ts_cloud_no_permission_label));
      }
    } else {
      holder.cloudLabelTV.setVisibility(View.GONE);
    }
  }

  /**
   * State 0 is a normal row with details, 1 shows progress and a stop button, and 2 shows an error
   * and a redo button. Any other value leaves the recycled row's visibility as it was.
   */
  private void configItemHolder(FileItemHolder holder, Attach item) {
    switch (item.state) {

      case 0: {
        holder.subArea.setVisibility(View.VISIBLE);
        holder.numTV.setVisibility(showComment ? View.VISIBLE : View.INVISIBLE);
        holder.progressArea.setVisibility(View.GONE);
        holder.resendBtn.setVisibility(View.GONE);
        break;
      }
      case 1: {
        holder.subArea.setVisibility(View.GONE);
        holder.numTV.setVisibility(View.GONE);
        holder.progressArea.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.errorTV.setVisibility(View.GONE);
        holder.resendBtn.setVisibility(View.VISIBLE);
        holder.resendBtn.setImageResource(R.mipmap.ts_task_detail_upload_stop);
        // The drawn image id is kept as a tag so that onClick can pick the action without looking
        // up the item's state.
        holder.resendBtn.setTag(R.id.ts_item_type_tag, R.mipmap.ts_task_detail_upload_stop);
        break;
      }
      case 2: {
        holder.subArea.setVisibility(View.GONE);
        holder.progressArea.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.errorTV.setVisibility(View.VISIBLE);
        holder.numTV.setVisibility(View.GONE);
        holder.resendBtn.setVisibility(View.VISIBLE);
        holder.resendBtn.setImageResource(R.mipmap.ts_task_detail_upload_redo);
        holder.resendBtn.setTag(R.id.ts_item_type_tag, R.mipmap.ts_task_detail_upload_redo);
        break;
      }
    }
  }

  private void setItemListener(FileItemHolder holder, int position) {
    // The position is refreshed on every bind so that a recycled button reports its current row.
    holder.resendBtn.setTag(R.id.ts_item_position_tag, position);
    holder.resendBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Without a listener, taps are only logged.
    if (itemBtnListener == null) {
      LogUtil.w(TAG, "invalid item btn click listener null, viewId = %d", v.getId());
      return;
    }

    if (id == R.id.ts_common_item_resend_btn) {
      Object positionTag = v.getTag(R.id.ts_item_position_tag);
      Object typeTag = v.getTag(R.id.ts_item_type_tag);
      // Both tags must be Integers; a button that was never bound, or was bound only by
      // setItemListener in a state other than 1 or 2, has no type tag and is skipped.
      if (!(positionTag instanceof Integer) || !(typeTag instanceof Integer)) {
        LogUtil.w(TAG, "invalid positionTag %s or typeTag %s", positionTag, typeTag);
        return;
      }

      int typeTagInt = ((Integer) typeTag).intValue();
      int position = ((Integer) positionTag).intValue();
      // The action is chosen by comparing the stored image id with the two button images: redo
      // triggers an upload and stop triggers a stop.
      if (typeTagInt == R.mipmap.ts_task_detail_upload_redo) {
        itemBtnListener.onUploadBtnClick(v, position);
      } else if (typeTagInt == R.mipmap.ts_task_detail_upload_stop) {
        itemBtnListener.onStopBtnClick(v, position);
      } else {
        LogUtil.w(TAG, "unknown item type tag: %d", typeTag);
      }
    }
  }

  /**
   * Per-row cache of child views, stored as the row's tag.
   */
  class FileItemHolder {
    ImageView avatarIV;
    TextView titleTV;
    TextView sizeTV;
    TextView fromTV;
    TextView numTV;
    TextView timeTV;
    TextView formatTV;
    TextView cloudLabelTV;

    View subArea;
    View swipeHeadView;
    View progressArea;
    ProgressBar progressBar;
    ImageView resendBtn;
    TextView dateTV;
    TextView errorTV;
  }

  public OnFileItemBtnClickListener getItemBtnListener() {
    return itemBtnListener;
  }

  public void setItemBtnListener(OnFileItemBtnClickListener itemBtnListener) {
    this.itemBtnListener = itemBtnListener;
  }
}
