/*
 * Binds conference participants to list rows and puts a header above a row whenever its invite
 * state differs from the previous row's. getView inflates a row or reuses one, then setItemContent
 * fills it. It picks the avatar and name by participant type and may fill in missing names and
 * departments from the contact manager or from a background contact load. Header text comes from
 * getHeadIndex, which reads the state-to-count map supplied through setInviteStateMap. The
 * ConferencePart objects are updated in place with the names, departments, avatar URLs and, for
 * the owner, invite state found while binding.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ConferencePartAdapter extends BaseAdapter {

    private final String TAG = "ConferencePartAdapter";
    
    private Context mContext;
    private List<ConferencePart> mParts;
    /**
     * Number of participants per invite state, used for header text. It stays empty until
     * setInviteStateMap replaces it, and while empty every header reads as an empty string.
     */
    private Map<Integer, Integer> inviteStateMap = new HashMap<Integer, Integer>();
    private SectionIndexer mIndexer;
    
    /**
     * When false, headers are hidden and no delete click listener is set on the row.
     */
    private boolean userclickIsHost;
    
    /**
     * Owner's user ID. A value of 0 keeps the owner tag hidden on every row.
     */
    private int confOwernerId;
    
    /**
     * Layout inflated for each new row. createItemView looks up its child views by ID.
     */
    private int resourceId;
    
    private boolean displayStateImage;
    
    private OnMemberDeleteListener onMemberDeleteListener;

    public ConferencePartAdapter(Context mContext, int confOwernerId, boolean userclickIsHost,
            List<ConferencePart> mParts, int resource ) {
        this.mContext = mContext;
        this.mParts = mParts;
        this.userclickIsHost = userclickIsHost;
        this.resourceId = resource;
        this.confOwernerId = confOwernerId;
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws all rows.
     */
    public void update(List<ConferencePart> mParts) {
        this.mParts = mParts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mParts.size();
    }

    @Override
    public Object getItem(int position) {
        return mParts.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Uses the participant's userID as the row ID and returns 0 for an out-of-range position
        // instead of throwing.
        return position < mParts.size() && position >= 0 ? mParts.get(position).userID : 0;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder = null;
        // Reused rows already carry the MemberHolder tag set in createItemView, so a row is
        // inflated only when convertView is null.
        View view = convertView;
        if (view == null) {
            view = createItemView();
        }
        holder = (MemberHolder) view.getTag();
        setItemContent(holder, position);
        return view;
    }

    private View createItemView() {
        LayoutInflater factory = LayoutInflater.from(mContext);
        View view = factory.inflate(resourceId, null);
        MemberHolder holder = new MemberHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.chat_member_avatar_iv);
        holder.name = (TextView) view.findViewById(R.id.chat_member_name_tv);
        holder.postion = (TextView) view.findViewById(R.id.chat_position_tv);
        holder.depName = (TextView) view.findViewById(R.id.chat_dept_name_tv);
        holder.deleteIV = (ImageView) view.findViewById(R.id.delete_iv);
        holder.ownerTagIV = (ImageView) view.findViewById(R.id.chat_member_owner_tag_iv);
        holder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.delLayout);
        holder.memberInfoLayout = (FrameLayout) view.findViewById(R.id.member_info_area);
        holder.avatarLayout = (FrameLayout) view.findViewById(R.id.avatar_ly);
        holder.leftDelTv = (ImageView) view.findViewById(R.id.delete_iv);
        holder.headTextView = (TextView) view.findViewById(R.id.head_index_tv);
        holder.deptNameLayout = (RelativeLayout) view.findViewById(R.id.chat_dept_name_ly);
        holder.extraNameTv = (TextView) view.findViewById(R.id.phone_member_name_tv);
        // Storing the holder as the tag lets getView recover the child views when this row is
        // reused.
        view.setTag(holder);

        return view;
    }

    private void setItemContent(MemberHolder holder, final int position) {
        // An out-of-range position leaves the row showing whatever it held before.
        if (position < 0 || position >= mParts.size()) {
            LogUtil.i(TAG, "invalid position " + position);
            return;
        }


        final ConferencePart part = mParts.get(position);
        // Shows a header on row 0 and on each row whose inviteState differs from the row before.
        // For example, states 1,1,2 give headers on rows 0 and 2 only, so grouping works only if
        // the list is ordered by state.
        if (position > 0) {
            ConferencePart lastPart = (ConferencePart) getItem(position - 1);
            if (lastPart.inviteState == part.inviteState) {
                holder.headTextView.setVisibility(View.GONE);
            } else {
                holder.headTextView.setVisibility(View.VISIBLE);
                holder.headTextView.setText(getHeadIndex(position));
            }
        } else {
            holder.headTextView.setVisibility(View.VISIBLE);
            holder.headTextView.setText(getHeadIndex(position));
        }

        // Hosts get the delete click listener. The delete icon is set to GONE in both branches.
        if (userclickIsHost) {
            // left delete meeting member
            holder.deleteIV.setVisibility(View.GONE);
            holder.leftDelTv.setOnClickListener(new OnLeftDeleteListener(position, onMemberDeleteListener));
        } else {
            holder.deleteIV.setVisibility(View.GONE);
            // Non-hosts see no headers, overriding the choice made above.
            holder.headTextView.setVisibility(View.GONE);
        }

        // set conference role
        if (this.confOwernerId != 0 && part.userID == this.confOwernerId) {
            holder.ownerTagIV.setVisibility(View.VISIBLE);
        } else {
            holder.ownerTagIV.setVisibility(View.GONE);
        }

        String name = "";
        /*
         * if email member, avatar default icon, real name is email.
         */
        if (2 == part.partType) {
            name = part.email;
            holder.avatar.setTag(FinalBitmap.imageViewLoadAndDisplayTaskId, null);
            holder.avatar.setImageResource(R.drawable.external_cont_icon);
            holder.deptNameLayout.setVisibility(View.GONE);
        } else if (3 == part.partType) {
            holder.deptNameLayout.setVisibility(View.VISIBLE);
            if (null != part.phoneContacter) {
                name = part.phoneContacter.getDisplayName();
                if (!TextUtils.isEmpty(part.phoneContacter.getMeetingPhoneNum()))
                    part.deptName = part.phoneContacter.getMeetingPhoneNum();
                else
                    part.deptName = part.phoneContacter.getEmail();

                holder.extraNameTv.setText(AvatarUtil.truncateHeadName(name));

                String pingYin = StringUtil.chinese2py(name, false);
                ColorDrawable colorDrawable = new ColorDrawable(AvatarUtil.randomPortraitColor(pingYin));
                holder.avatar.setImageDrawable(colorDrawable);
            }
        } else {
            holder.deptNameLayout.setVisibility(View.VISIBLE);
            // With no avatar URL, the row shows the default portrait and the contact is loaded on
            // the avatar thread pool. The callback writes the avatar URL, real name and department
            // back into part, so a later bind with a non-empty URL skips the load.
            if (TextUtils.isEmpty(part.avatarUrl)) {
                holder.avatar.setImageResource(R.drawable.im_contacter_card_default_portrait);
                // load contacter info asynchronously
                AvatarUtil.setContacter(holder, part.userID, new OnAsyncTaskFinishListener<Contacter>() {
                    @Override
                    public void onFinish(Contacter data, Object extra) {
                        MemberHolder viewHolder = (MemberHolder) extra;
                        part.avatarUrl = data.avatarUrl;
                        part.realName = data.realName;
                        part.deptName = data.deptName;
                        // The holder may have been reused for another participant by the time the
                        // load finishes. Its views are changed only if the holder's tag equals
                        // this part's userID.
                        if (Integer.valueOf(part.userID).equals(viewHolder.getTag())) {
                            if (!TextUtils.isEmpty(part.avatarUrl))
                                AvatarUtil.setContacterAvatar(viewHolder.avatar, null, part.avatarUrl);
                            viewHolder.name.setText(part.realName);
                            viewHolder.depName.setText(part.deptName);
                        }
                    }
                }, ThreadPool.AVATAR_THREAD_POOL);
            } else {
                AvatarUtil.setContacterAvatar(holder.avatar, null, part.avatarUrl);
            }
            // Uses realName as it stands now; a background load, if started, updates the views
            // later through the callback.
            name = part.realName;
        }

        LogUtil.d(TAG, "[" + position + "], name = " + name + ", position: " + part.position + ", deptName = "
                + part.deptName);
        
        holder.name.setVisibility(View.VISIBLE);
        // If the name or department is still empty, a synchronous lookup by userID replaces
        // realName and deptName on part. When no contact is found, the empty values are shown as
        // they are.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(part.deptName)) {  //补充死数据
            Contacter instantContacter = ContacterMgr.getInstance().getContacter(part.userID);
            if (null != instantContacter) {
                part.realName = instantContacter.realName;
                name = part.realName;
                part.deptName = instantContacter.deptName;
            }
        }

        holder.name.setText(name);
        holder.depName.setText(part.deptName);
        holder.postion.setText(part.position);
    }
    
    /**
     * Builds header text from the count for this row's invite state, or returns empty if the map
     * lacks that state. The owner's row is forced to state 1 and labelled accepted with the count
     * raised to 1 when it is 0 or less. Other rows use the reject text for state 2, accept for 1
     * and undo for any other value.
     */
    private String getHeadIndex(int position) {
        ConferencePart part = (ConferencePart) getItem(position);
        if (!inviteStateMap.containsKey(part.inviteState)) {
            return "";
        }
        
        int state = part.inviteState;
        int count = inviteStateMap.get(state);
        if (part.userID == confOwernerId) {
            // Writing state 1 into the part means the next row's header comparison sees the owner
            // as state 1.
            part.inviteState = 1;
            return mContext.getString(R.string.cond_detail_part_accept, count > 0 ? count : 1);
        }
        int resid = R.string.cond_detail_part_undo;
        if (state == 2) {
            resid = R.string.cond_detail_part_reject;
        } else if (state == 1) {
            resid = R.string.cond_detail_part_accept;
        }
        return mContext.getString(resid, count);
    }
    

    /**
     * Stores the listener used to build each host row's delete click handler. Rows bound before
     * this call captured the previous value.
     */
    public void setOnMemberItemClickListener(OnMemberDeleteListener onMemberDeleteListener) {
        this.onMemberDeleteListener = onMemberDeleteListener;
    }

    /**
     * Does not redraw. Call update or notifyDataSetChanged afterwards so the headers pick up the
     * new counts.
     */
    public void setInviteStateMap(Map<Integer, Integer> inviteStateMap) {
        this.inviteStateMap = inviteStateMap;
    }
}
