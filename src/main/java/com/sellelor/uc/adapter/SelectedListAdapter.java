/*
 * Feeds a ListView of already-selected items from one mixed list: contacts, discussions,
 * departments, external and phone contacts, plain strings used as section titles, bare user ids,
 * and a set of tag entries. getItemViewType maps each element's runtime class to one of ten view
 * types. getView inflates or reuses a row layout for that type, keeping a holder in the view's
 * tags. Delete taps are forwarded by position to an OnClickDeleteListener, and deleteItem removes
 * the item but leaves the refresh to the caller. Tag members from SelectedDataStore can be
 * expanded into the list at index 2 and collapsed again, and deleting a tag value either reruns a
 * member query or tears down the tag section.
 */
package com.sellelor.uc.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.activity.search.PhoneBookHolder;
import com.sellelor.uc.activity.select.HighLevelActivity;
import com.sellelor.uc.activity.select.QueryTagMemberTask;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.activity.select.TagClickableMovementMethod;
import com.sellelor.uc.activity.select.TagImageSpan;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.Tag;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 已选择列表的适配器
 */
public class SelectedListAdapter extends ArrayAdapter<Object> {
    /**
     * View type ids returned by getItemViewType; ListView recycles rows per id, so every id must
     * stay within 0 to MAX_TYPE_COUNT minus 1.
     */
    public static final int TYPE_CONTACTER = 0;
    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_MULTICHAT = 2;
    public static final int TYPE_DEPARTMENT = 3;
    public static final int TYPE_EXTRENAL_CONTACT = 4;
    public static final int TYPE_TITLE = 5;
    public static final int TYPE_CONTACTER_ID = 6;
    public static final int TYPE_TAG = 7;
    public static final int TYPE_PHONE_CONTACTER = 8;
    public static final int TYPE_CONFERENCE = 9;
    /**
     * Matches the ten type ids 0 to 9 above and is returned by getViewTypeCount, so a new type
     * also needs this raised.
     */
    private static final int MAX_TYPE_COUNT = 10;

    private static final String TAG = "SelectedListAdapter";
    /**
     * Boundary index for external and phone contact rows: when it is 0 or more, such rows at a
     * greater position are disabled and lose their delete button, while -1 leaves every such row
     * deletable.
     */
    public int hasPosition = -1;

    /**
     * Cap on overlapping avatars in the tag row; with 5 tag members only indexes 0, 1 and 2 get an
     * avatar.
     */
    private static final int MAX_COUNT = 3;

    private SelectedListActivity instance;
    /**
     * Holds the caller's own list reference, not a copy, so deleteItem, the tag expand and
     * collapse, and the tag delete dialog all change the caller's list in place.
     */
    private List<Object> data;
    /**
     * Members matched by the current tag filter; when expanded they sit in data from index 2
     * onward, and removeTagMember relies on this list's size to know how many to take out.
     */
    private List<Contacter> tagMembers;
    /**
     * True while tagMembers are inserted into data; decides whether they must be removed before
     * the list is dropped or replaced.
     */
    private boolean hasShowTagMember;
    private SelectFromWhere paramFrom;

    public SelectedListAdapter(SelectedListActivity instance, int resourceId, List<Object> objects, SelectFromWhere from) {
        // ArrayAdapter's own list stays empty here; getCount and getItem are overridden to read
        // data, so ArrayAdapter's add and remove methods would not change the visible rows.
        super(instance, resourceId);
        this.instance = instance;
        this.data = objects;
        this.paramFrom = from;
        // Snapshot of the store's members at construction; refreshTagMembers re-reads it later.
        this.tagMembers = SelectedDataStore.getIntance().getTagMembers();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen by the element's runtime class in this order, and anything unmatched
        // falls back to TYPE_CONTACTER.
        Object obj = data.get(position);
        if (obj instanceof Contacter) {
            return TYPE_CONTACTER;
        } else if (obj instanceof Discussion) {
            // A Discussion is split three ways: project groups first, then hidden groups as
            // conferences, otherwise a multichat, so a discussion that is both a project and
            // hidden renders as a project.
            Discussion chat = (Discussion) obj;
            if (chat.isProjectGroup()) {
                return TYPE_PROJECT;
            } else if (chat.isHiddenGroup()) {
                return TYPE_CONFERENCE;
            } else {
                return TYPE_MULTICHAT;
            }
        } else if (obj instanceof Department) {
            return TYPE_DEPARTMENT;
        } else if (obj instanceof ExternalContact) {
            return TYPE_EXTRENAL_CONTACT;
        } else if (obj instanceof PhoneContacter) {
            return TYPE_PHONE_CONTACTER;
        } else if (obj instanceof String) {
            return TYPE_TITLE;
        } else if (obj instanceof Integer) {
            return TYPE_CONTACTER_ID;
        } else if (obj instanceof Set) {
            return TYPE_TAG;
        } else if (obj instanceof PhoneContacter) {
            return TYPE_PHONE_CONTACTER;
        } else {
            return TYPE_CONTACTER;
        }
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE_COUNT;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of an exception.
        if (position >= 0 && position < getCount()) {
            return data.get(position);
        }
        return null;
    }

    /**
     * Each case reuses convertView only when it holds a holder of the matching kind. Delete
     * listeners are reassigned on every bind, so a recycled row reports its current position
     * rather than the one it was first built for.
     */
    @Override
    @SuppressLint("CutPasteId")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        Object obj = getItem(position);

        switch (type) {
            case TYPE_MULTICHAT: {
                MultichatHolder holder = null;
                // The holder is keyed by R.id.tag_multichat, so a recycled view lacking that key
                // is inflated afresh instead of being cast to the wrong holder.
                if (view == null || view.getTag(R.id.tag_multichat) == null) {
                    view = LayoutInflater.from(instance).inflate(R.layout.selected_multichat_item, null);
                    holder = new MultichatHolder();
                    holder.ownerAvatarIV = (ImageView) view.findViewById(R.id.group_owner_avatar);
                    holder.firMemberIV = (ImageView) view.findViewById(R.id.group_first_member_avatar);
                    holder.singleIV = (ImageView) view.findViewById(R.id.project_avatar_iv);
                    holder.nameTV = (TextView) view.findViewById(R.id.multichat_name_tv);
                    holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.multichat_delLayout);
                    holder.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.multichat_delete_btn_area);
                    view.setTag(R.id.tag_multichat, holder);
                } else {
                    holder = (MultichatHolder) view.getTag(R.id.tag_multichat);
                }

                Discussion discussion = (Discussion) obj;
                holder.nameTV.setText(discussion.name);
                AvatarUtil.setMultiChatAvatar(holder.ownerAvatarIV, holder.firMemberIV,
                        holder.singleIV, discussion.avatarUrl, discussion.ID);
                holder.leftDeleteBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickDelete(position);
                    }
                });

                break;
            }
            case TYPE_PROJECT: {
                ProjectHolder holder = null;
                if (view == null || view.getTag(R.id.tag_project) == null) {
                    view = LayoutInflater.from(instance).inflate(R.layout.selected_project_item, null);
                    holder = new ProjectHolder();
                    holder.avatarIV = (ImageView) view.findViewById(R.id.project_avatar_iv);
                    holder.nameTV = (TextView) view.findViewById(R.id.project_name_tv);
                    holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.project_delLayout);
                    holder.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.project_delete_btn_area);
                    view.setTag(R.id.tag_project, holder);
                } else {
                    holder = (ProjectHolder) view.getTag(R.id.tag_project);
                }

                Discussion discussion = (Discussion) obj;
                holder.nameTV.setText(discussion.name);
                AvatarUtil.setProjectAvatar(holder.avatarIV, discussion.avatarUrl);
                holder.leftDeleteBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickDelete(position);
                    }
                });
                break;
            }
            case TYPE_CONTACTER: {
                ContacterHolder holder = null;
                if (view == null || view.getTag(R.id.tag_contacter) == null) {
                    view = LayoutInflater.from(instance).inflate(R.layout.selected_contacter_item, null);
                    holder = new ContacterHolder();
                    holder.avatarIV = (ImageView) view.findViewById(R.id.contacter_avatar_iv);
                    holder.nameTV = (TextView) view.findViewById(R.id.contacter_name_tv);
                    holder.deptTV = (TextView) view.findViewById(R.id.contacter_dept_name_tv);
                    holder.positionTV = (TextView) view.findViewById(R.id.contacter_position_tv);
                    holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.contacter_delLayout);
                    holder.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.contacter_delete_btn_area);
                    view.setTag(R.id.tag_contacter, holder);
                } else {
                    holder = (ContacterHolder) view.getTag(R.id.tag_contacter);
                }

                Contacter contacter = (Contacter) getItem(position);
                // Items flagged onlyId are read-only: the delete button is hidden, the row is
                // disabled, and details come from ContacterMgr when it knows the user, otherwise
                // from the item itself.
                if (contacter.onlyId) {
                    holder.leftDeleteBtn.setVisibility(View.INVISIBLE);
                    Contacter displayCont = ContacterMgr.getInstance().getContacter(contacter.userID);
                    if (displayCont != null) {
                        contacter = displayCont;
                    }
                    view.setEnabled(false);
                } else {
                    // Only deletable contacters get a listener, and the button is made visible
                    // again because a recycled row may have been hidden by the onlyId branch.
                    holder.leftDeleteBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClickDelete(position);
                        }
                    });
                    holder.leftDeleteBtn.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                }

                AvatarUtil.setContacterAvatar(holder.avatarIV, null, contacter.avatarUrl);
                holder.nameTV.setText(contacter.realName);
                holder.deptTV.setText(contacter.deptName);
                holder.positionTV.setText(contacter.position);
                break;
            }
            case TYPE_DEPARTMENT: {
                DeptHolder holder = null;
                if (view == null || view.getTag(R.id.tag_department) == null) {
                    view = LayoutInflater.from(instance).inflate(R.layout.selected_department_item, null);
                    holder = new DeptHolder();
                    holder.avatarIV = (ImageView) view.findViewById(R.id.dept_avatar_iv);
                    holder.nameTV = (TextView) view.findViewById(R.id.dept_name_tv);
                    holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.dept_delLayout);
                    holder.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.dept_delete_btn_area);
                    view.setTag(R.id.tag_department, holder);
                } else {
                    holder = (DeptHolder) view.getTag(R.id.tag_department);
                }

                Department dept = (Department) obj;
                holder.nameTV.setText(dept.deptName);
                // Departments always show the fixed department icon rather than a loaded avatar.
                holder.avatarIV.setImageResource(R.drawable.dept_icon);
                holder.leftDeleteBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickDelete(position);
                    }
                });
                break;
            }
            case TYPE_EXTRENAL_CONTACT: {
                ExternalConHolder holder = null;
                // Uses the department layout but stores its holder under its own tag key, so a
                // recycled department row is inflated again rather than handed over with a
                // DeptHolder.
                if (view == null || view.getTag(R.id.tag_external_cont) == null) {
                    view = LayoutInflater.from(instance).inflate(R.layout.selected_department_item, null);
                    holder = new ExternalConHolder();
                    holder.avatarIV = (ImageView) view.findViewById(R.id.dept_avatar_iv);
                    holder.nameTV = (TextView) view.findViewById(R.id.dept_name_tv);
                    holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.dept_delLayout);
                    holder.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.dept_delete_btn_area);
                    view.setTag(R.id.tag_external_cont, holder);
                } else {
                    holder = (ExternalConHolder) view.getTag(R.id.tag_external_cont);
                }

                ExternalContact entity = (ExternalContact) obj;
                holder.nameTV.setText(entity.getContent());
                holder.avatarIV.setImageResource(R.drawable.external_cont_icon);
                // Rows after hasPosition are locked; with hasPosition 3, position 4 is disabled
                // with its delete button hidden, while position 3 stays deletable.
                if (hasPosition > -1 && position > hasPosition) {
                    holder.leftDeleteBtn.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                } else {
                    holder.leftDeleteBtn.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                }
                holder.leftDeleteBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickDelete(position);
                    }
                });
                break;
            }
            case TYPE_TITLE: {
                ContacterHolder holder = null;
                // Reuses by the view's plain tag, relying on ListView passing back only views of
                // the same type as convertView.
                if (view == null) {
                    holder = new ContacterHolder();
                    view = LayoutInflater.from(instance).inflate(R.layout.select_contact_subgroup_bar, null);
                    holder.nameTV = (TextView) view.findViewById(R.id.title);
                    view.setTag(holder);
                } else {
                    holder = (ContacterHolder) view.getTag();
                }

                String title = (String) obj;
                holder.nameTV.setText(title);
                // Header rows are disabled so they do not react to taps.
                view.setEnabled(false);
                break;
            }
            case TYPE_CONTACTER_ID: {
                ContacterHolder holder = null;
                // The delete button is hidden and the row disabled only when the view is first
                // inflated; a recycled contacter-id row keeps that state from then on.
                if (view == null) {
                    view = LayoutInflater.from(instance).inflate(R.layout.selected_contacter_item, null);
                    holder = new ContacterHolder();
                    holder.avatarIV = (ImageView) view.findViewById(R.id.contacter_avatar_iv);
                    holder.nameTV = (TextView) view.findViewById(R.id.contacter_name_tv);
                    holder.deptTV = (TextView) view.findViewById(R.id.contacter_dept_name_tv);
                    holder.positionTV = (TextView) view.findViewById(R.id.contacter_position_tv);
                    holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.contacter_delLayout);
                    holder.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.contacter_delete_btn_area);
                    holder.leftDeleteBtn.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                    view.setTag(R.id.tag_contacter, holder);
                } else {
                    holder = (ContacterHolder) view.getTag(R.id.tag_contacter);
                }

                // Details load on the common thread pool; onFinish casts its param to
                // ContacterHolder and fills that holder's avatar and texts.
                final int userId = (Integer) getItem(position);
                new ContacterTask<ContacterHolder>(holder, userId, new OnAsyncTaskFinishListener<Contacter>() {
                    @Override
                    public void onFinish(Contacter result, Object param) {
                        ContacterHolder cHolder = (ContacterHolder) param;
                        // skip results for a holder that has been reused for another user
                        if (result == null || userId != (Integer) cHolder.getTag()) {
                            return;
                        }
                        AvatarUtil.setContacterAvatar(cHolder.avatarIV, null, result.avatarUrl);
                        cHolder.nameTV.setText(result.realName);
                        cHolder.deptTV.setText(result.deptName);
                        cHolder.positionTV.setText(result.position);
                    }
                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                break;
            }
            case TYPE_TAG: {
                // The tag row is rebuilt on every bind: both containers are cleared, then avatars
                // and one line per tag are added again.
                final LayoutInflater inflater = LayoutInflater.from(instance);
                final TagHolder holder;
                if (view == null) {
                    holder = new TagHolder();
                    view = inflater.inflate(R.layout.selected_high_level_item, null);
                    holder.membersCountTV = (TextView) view.findViewById(R.id.textView);
                    holder.tagLayout = (LinearLayout) view.findViewById(R.id.tag_ll);
                    holder.avatarLayout = (FrameLayout) view.findViewById(R.id.avater_ll);
                    holder.arrowIV = (ImageView) view.findViewById(R.id.arrow);
                    view.setTag(holder);
                } else {
                    holder = (TagHolder) view.getTag();
                }

                // The arrow's tag holds the drawable id it shows and serves as the expand state.
                // With uc_arrow_up set, a click collapses; otherwise it expands, but only when
                // there are members to insert.
                holder.arrowIV.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (holder.arrowIV.getTag() != null && (Integer) holder.arrowIV.getTag() == R.drawable.uc_arrow_up) {
                            // Members are removed before the flag is cleared and the list
                            // refreshed, since removeTagMember expects them still to be in data
                            // from index 2.
                            removeTagMember();
                            hasShowTagMember = false;
                            notifyDataSetChanged();
                            holder.arrowIV.setImageResource(R.drawable.uc_arrow_down);
                            holder.arrowIV.setTag(R.drawable.uc_arrow_down);
                        } else if (tagMembers != null && !tagMembers.isEmpty()) {
                            hasShowTagMember = true;
                            addTagMember();
                            notifyDataSetChanged();
                            holder.arrowIV.setImageResource(R.drawable.uc_arrow_up);
                            holder.arrowIV.setTag(R.drawable.uc_arrow_up);
                        }

                    }
                });

                // The count shows 0 when no members are loaded.
                holder.membersCountTV.setText(instance.getString(R.string.uc_selected_tag_members,
                        tagMembers != null ? tagMembers.size() : 0));
                holder.tagLayout.removeAllViews();
                holder.avatarLayout.removeAllViews();
                if (tagMembers != null) {
                    for (int i = 0; i < tagMembers.size(); i++) {
                        if (i == MAX_COUNT) {
                            break;
                        }
                        CircleImageView civ = new CircleImageView(instance);
                        // Each avatar is 26dp square and shifted right by 20dp per index, so
                        // neighbours overlap by 6dp: index 0 at 0dp, index 1 at 20dp, index 2 at
                        // 40dp.
                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DeviceUtil.dip2px(instance,
                                26), DeviceUtil.dip2px(instance, 26));
                        param.leftMargin = DeviceUtil.dip2px(instance, i * 20);
                        civ.setLayoutParams(param);
                        civ.setBorderWidth(DeviceUtil.dip2px(instance, 1));
                        AvatarUtil.setContacterAvatar(civ, tagMembers.get(i).userID);
                        holder.avatarLayout.addView(civ);
                    }
                }

                @SuppressWarnings({"rawtypes", "unchecked"})
                Set<Map.Entry<HighLevelTag, List>> tagSet = (Set<Map.Entry<HighLevelTag, List>>) obj;
                String name;
                for (final Map.Entry<HighLevelTag, List> entry : tagSet) {
                    List<Object> tagValues = entry.getValue();
                    // Tags with no chosen values get no line.
                    if (tagValues == null || tagValues.isEmpty()) {
                        continue;
                    }
                    LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.selected_high_level_item_tag_item,
                            null);
                    TextView titleTV = (TextView) itemLayout.findViewById(R.id.tag_title_tv);
                    titleTV.setText(entry.getKey().name + ":");
                    // Measured with unspecified size so its width is known before layout; that
                    // width plus 50dp is passed to TagImageSpan.getImageSpan below.
                    titleTV.measure(0, 0);
                    TextView valueTV = (TextView) itemLayout.findViewById(R.id.tag_value_tv);
                    valueTV.setMovementMethod(new TagClickableMovementMethod());
                    for (final Object o : tagValues) {
                        if (o instanceof HighLevelTag.Value) {
                            name = ((HighLevelTag.Value) o).value;
                        } else {
                            name = ((Department) o).deptName;
                        }

                        // Values without a name are skipped.
                        if (name == null) {
                            continue;
                        }

                        final String tagName = name;
                        // Each value becomes an image span over its whole text; tapping it opens
                        // the confirmation for removing that value from its tag.
                        TagImageSpan imageSpan = TagImageSpan.getImageSpan(instance, name, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showConfirmDialog(tagName, entry.getKey(), o);
                            }
                        }, DeviceUtil.dip2px(MyApplication.getInstance(), 50) + titleTV.getMeasuredWidth());
                        // The span keeps the value object it stands for.
                        imageSpan.setObj(o);
                        SpannableString spanString = new SpannableString(name);
                        spanString.setSpan(imageSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        valueTV.append(spanString);
                    }
                    holder.tagLayout.addView(itemLayout);
                }
                // The tag row as a whole is disabled; interaction goes through the arrow and the
                // spans.
                view.setEnabled(false);
                break;
            }
            case TYPE_PHONE_CONTACTER: {
                PhoneBookHolder holder;
                if (view == null) {
                    holder = new PhoneBookHolder();
                    // The phone contact holder builds its own row view and fills it in
                    // setItemValue.
                    view = holder.createItemView(instance);
                    view.setTag(holder);
                } else {
                    holder = (PhoneBookHolder) view.getTag();
                }

                PhoneContacter phoneBook = (PhoneContacter) obj;
                holder.setItemValue(instance, phoneBook);
                holder.setDeleteClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickDelete(position);
                    }
                });

                // Same hasPosition lock as for external contacts.
                if (hasPosition > -1 && position > hasPosition) {
                    holder.delete.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                }
                break;
            }
            case TYPE_CONFERENCE: {
                ConferenceHolder holder = null;
                // Conference rows reuse the multichat ids for the name and delete area inside
                // their own layout.
                if (view == null) {
                    holder = new ConferenceHolder();
                    view = LayoutInflater.from(instance).inflate(R.layout.selected_conference_item, null);
                    holder.confAvatarIV = (ImageView) view.findViewById(R.id.conf_avatar_iv);
                    holder.confPhoneIV = (ImageView) view.findViewById(R.id.conf_avatar_phone_iv);
                    holder.confStartDateTV = (TextView) view.findViewById(R.id.conf_start_date_tv);
                    holder.nameTV = (TextView) view.findViewById(R.id.multichat_name_tv);
                    holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.multichat_delLayout);
                    holder.leftDeleteBtn = (RelativeLayout) view.findViewById(R.id.multichat_delete_btn_area);
                    view.setTag(holder);
                } else {
                    holder = (ConferenceHolder) view.getTag();
                }

                Discussion discussion = (Discussion) obj;
                holder.nameTV.setText(discussion.name);
                AvatarUtil.showConfMsgIcon(discussion.avatarUrl, holder.confAvatarIV, holder.confPhoneIV, holder.confStartDateTV,
                        holder.nameTV);
                holder.leftDeleteBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickDelete(position);
                    }
                });
                break;
            }
        }
        return view;
    }

    /**
     * Views of the tag row; tagLayout and avatarLayout are emptied and refilled on each bind.
     */
    class TagHolder {
        TextView membersCountTV;
        LinearLayout tagLayout;
        FrameLayout avatarLayout;
        ImageView arrowIV;
    }

    /**
     * Shared part of the deletable row holders: the delete area whose click is forwarded to the
     * OnClickDeleteListener.
     */
    public class ViewHolder extends Tag {
        public ShaderAnimLayout deleteLayout;
        public RelativeLayout leftDeleteBtn;
    }

    public class ProjectHolder extends ViewHolder {
        public TextView nameTV;
        public ImageView avatarIV;
    }

    public class MultichatHolder extends ViewHolder {
        public TextView nameTV;
        public ImageView ownerAvatarIV;
        public ImageView firMemberIV;
        public ImageView singleIV;
    }

    public class ContacterHolder extends ViewHolder {
        public ImageView avatarIV;
        public TextView nameTV;
        public TextView deptTV;
        public TextView positionTV;
    }

    public class DeptHolder extends ViewHolder {
        public ImageView avatarIV;
        public TextView nameTV;
    }

    public class ExternalConHolder extends ViewHolder {
        public ImageView avatarIV;
        public TextView nameTV;
    }

    public class ConferenceHolder extends ViewHolder {

        public ImageView confAvatarIV;
        public ImageView confPhoneIV;
        public TextView confStartDateTV;
        public TextView nameTV;
    }

    /**
     * Removes tagMembers.size() items starting at index 2 of data. It assumes the two leading
     * items belong to the tag section and that addTagMember inserted this same list; fewer
     * elements make the iterator throw NoSuchElementException.
     */
    private void removeTagMember() {
        if (tagMembers == null || tagMembers.isEmpty()) {
            return;
        }
        // tag members are shown right after the first two items
        Iterator<Object> it = data.iterator();
        it.next();
        it.next();
        for (int i = 0; i < tagMembers.size(); i++) {
            // Iterator.remove deletes the element last returned, so each pass must advance once
            // before removing.
            it.next();
            it.remove();
        }
    }

    /**
     * Inserts all members at index 2, behind the two tag items; data needs at least two elements,
     * or List.addAll throws IndexOutOfBoundsException.
     */
    private void addTagMember() {
        data.addAll(2, tagMembers);
    }

    /**
     * Asks whether to drop one tag value. The parameter named data is that value, which shadows
     * the field, so the adapter's list is reached below as SelectedListAdapter.this.data.
     */
    private void showConfirmDialog(final String tagName, final HighLevelTag type, final Object data) {
        PromptUtil.showCustomAlertMessage(null, instance.getString(R.string.uc_selected_tag_delete, tagName),
                instance.getString(R.string.setting_base_status_confirm), null, instance, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The value is removed from the store's collection for its tag,
                                // and the remaining tag parameters then decide the next step.
                                SelectedDataStore.getIntance().getHighLevelTag(type).remove(data);
                                String tagJson = HighLevelActivity.getTagParams();
                                if (tagJson != null) {
                                    // A non-null parameter string reruns the member query on the
                                    // common thread pool and leaves the tag section in place.
                                    new QueryTagMemberTask(instance, instance, paramFrom)
                                            .executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, tagJson);
                                } else {
                                    // Otherwise the tag section is torn down in order: shown
                                    // members first, while tagMembers still gives their count,
                                    // then the two leading tag items, then the store's tag state,
                                    // and finally the confirm button and the list are refreshed.
                                    if (hasShowTagMember) {
                                        removeTagMember();
                                        tagMembers = null;
                                    }
                                    SelectedListAdapter.this.data.remove(0);
                                    SelectedListAdapter.this.data.remove(0);
                                    SelectedDataStore.getIntance().setTagJsonParam(null);
                                    SelectedDataStore.getIntance().setTagMembers(null);
                                    instance.updateConfirmBtn();
                                    notifyDataSetChanged();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }, false);
    }

    /**
     * 根据位置删除条目,由调用者负责刷新界面
     *
     * @param position
     * @return 删除掉的对象
     */
    public Object deleteItem(int position) {
        // Removes by index, so an out-of-range position throws IndexOutOfBoundsException.
        return data.remove(position);
    }

    /**
     * Set by the host; every delete-area click handler in getView calls it with the row's
     * position.
     */
    private OnClickDeleteListener listener;

    public void setOnClickDeleteListener(OnClickDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Reports which position's delete area was tapped; the adapter does not remove the item
     * itself.
     */
    public interface OnClickDeleteListener {
        public void onClickDelete(int position);
    }

    /**
     * Swaps in the store's current members while keeping the expanded state. Old members are
     * removed using the old list's size before the field is replaced, and new ones are inserted
     * only when expanded and non-empty. The method does not call notifyDataSetChanged itself.
     */
    public void refreshTagMembers() {
        if (hasShowTagMember) {
            removeTagMember();
        }
        tagMembers = SelectedDataStore.getIntance().getTagMembers();
        if (tagMembers != null && !tagMembers.isEmpty() && hasShowTagMember) {
            addTagMember();
        }
    }

}
