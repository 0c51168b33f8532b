/*
 * Shows meeting participants in a `RecyclerView`, one collapsible section per `ConventionBean`
 * group, with a header row per group and one row per `CbTangUser`. Section headers flip an
 * expanded flag in `mBooleanMap` and redraw the whole list; a collapsed section reports zero
 * items, so only its header stays. Item binding resets and then sets each row's avatar, name, role
 * label, audio/video icons, PSTN call state and client-type badge. When the local user is host,
 * PSTN users get call-state icons and a gray avatar. Clicks are passed to an optional
 * `OnRecyclerViewItemClickListener` as the row's position in the whole list. Footers are never
 * shown.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.ConventionBean;
import com.cydelix.tangmeeting.util.Util;
import com.cydelix.tangmeeting.util.glide.CropCircleTransformation;
import com.cydelix.tangmeeting.widget.section.SectionedRecyclerViewAdapter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserGroupListAdapter extends SectionedRecyclerViewAdapter {


    /**
     * Each element is one section; its user list supplies that section's rows, indexed by section
     * and item.
     */
    private List<ConventionBean> mConventionUserList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Expanded flag per section index; only sections 0 and 1 are set, and `SparseBooleanArray.get`
     * returns false for a missing key, so sections from index 2 on start collapsed.
     */
    private SparseBooleanArray mBooleanMap;
    /**
     * Null means the host role is not known yet; `isHost()` resolves it lazily unless `setHost`
     * has set it first.
     */
    private Boolean isHost = null;
    private OnRecyclerViewItemClickListener clickListener;
    private boolean isAvatarStyle;
    /**
     * These labels are static, so every adapter instance shares them and the most recently
     * constructed adapter's resources decide their text.
     */
    private static String TEXT_HOST_SPEAKER = "";
    private static String TEXT_HOST = "";
    private static String TEXT_SPEAKER = "";


    /**
     * Icons are loaded once in the constructor and reused on every bind instead of being fetched
     * per row.
     */
    private Drawable imgTv;
    private Drawable imgPhone;
    private Drawable icMcu;
    private Drawable voipOn;
    private Drawable voipMute;
    private Drawable pstnOn;
    private Drawable pstnMute;
    private Drawable videoShow;
    private Drawable videoOff;
    private int fontDrakGray;
    /**
     * Header size taken from the inflated layout, restored on bind because a hidden header is
     * shrunk to 0x0 and its holder may be recycled for a visible one.
     */
    private int headerHeight;
    private int headerWidth;

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int section, int item) {
        // The cast holds because `createItemViewHolder` always returns a `UserListViewHolder`.
        bindUserHolder((UserListViewHolder) holder, section, item);
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindHeader((HeaderHolder) holder, section);
    }

    /**
     * Left empty because `isFooterVisible` is always false, so no footer is bound.
     */
    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return inflateUserListHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return inflateHeaderHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int position) {
        // Returns null because no footer is ever requested while `isFooterVisible` returns false.
        return null;
    }

    @Override
    protected boolean isFooterVisible(int position) {
        return false;
    }

    public UserGroupListAdapter(Context context, List<ConventionBean> conventionUserList) {
        mConventionUserList = conventionUserList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBooleanMap = new SparseBooleanArray();
        mBooleanMap.put(0, true);
        mBooleanMap.put(1, true);
        // Avatar style picks circle-cropped avatars; otherwise the photo is stretched with
        // `FIT_XY`.
        isAvatarStyle = TangSdkApp.getmCmdLine().isAvatarStyle();


        //host/speaker/textview
        TEXT_HOST_SPEAKER = context.getResources().getString(R.string.gnet_user_list_host_speaker);
        TEXT_HOST = context.getResources().getString(R.string.gnet_user_list_host);
        TEXT_SPEAKER = context.getResources().getString(R.string.gnet_user_list_speaker);
        imgTv = ContextCompat.getDrawable(context, R.drawable.gnet_user_tv);
        imgPhone = ContextCompat.getDrawable(context, R.drawable.gnet_user_phone);
        icMcu = ContextCompat.getDrawable(context, R.drawable.gnet_ic_mcu);
        voipOn = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_voip);
        voipMute = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_voip_mute);
        pstnOn = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_pstn);
        pstnMute = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_pstn_mute);
        videoShow = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_video);
        videoOff = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_video_off);
        fontDrakGray = ContextCompat.getColor(context, R.color.gnet_fontDarkGray);

    }


    /**
     * Only the list reference is replaced; `mBooleanMap` stays keyed by section index, so expanded
     * state follows position, not group.
     */
    public void setData(ArrayList<ConventionBean> ConventionUserList) {
        mConventionUserList = ConventionUserList;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    protected int getSectionCount() {
        // One section per group, so an empty list gives an empty view.
        return mConventionUserList.size();
    }

    @Override
    protected int getSectionItemCount(int section) {
        int itemCount = mConventionUserList.get(section).getUserList().size();
        // Example: a group with 5 users at section 2 reports 0 rows until its header is tapped,
        // since that index starts unset (false).
        return mBooleanMap.get(section) ? itemCount : 0;

    }


    protected HeaderHolder inflateHeaderHolder(ViewGroup parent, int type) {
        View header = mInflater.inflate(R.layout.gnet_meeting_user_list_header, parent, false);
        // Inflating with the parent but without attaching keeps the XML layout params, which these
        // sizes are read from.
        headerHeight = header.getLayoutParams().height;
        headerWidth = header.getLayoutParams().width;
        return new HeaderHolder(header);
    }

    protected UserListViewHolder inflateUserListHolder(ViewGroup parent, int type) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_user_list_item, parent, false);
        return new UserListViewHolder(view);
    }

    protected void bindHeader(HeaderHolder holder, final int section) {
        String txtGroupType = mConventionUserList.get(section).getGroupType();

        // An empty group type hides the header and zeroes its size, so the section appears without
        // a header; its rows still follow the expanded flag.
        if (!TextUtils.isEmpty(txtGroupType)) {
            holder.titleView.setText(txtGroupType);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.getLayoutParams().height = headerHeight;
            holder.itemView.getLayoutParams().width = headerWidth;
            // The listener captures this section index and redraws the whole list after flipping
            // the flag.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle expanded state of this section
                    boolean flag = mBooleanMap.get(section);
                    mBooleanMap.put(section, !flag);
                    notifyDataSetChanged();
                }
            });

        } else {
            holder.itemView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            params.width = 0;
        }

    }

    protected void bindUserHolder(final UserListViewHolder userListViewHolder, final int section, final int item) {

        CbTangUser user = mConventionUserList.get(section).getUserList().get(item);
        userListViewHolder.txtUserName.setText(user.getUserName().trim());
        // The fallback avatar is derived from the trimmed name; it serves as the Glide error and
        // fallback image and as the source for the gray PSTN avatar.
        int defaultImage = Util.getRandomAvatarRef(user.getUserName().trim());
        // The color is reset on every bind because the PSTN branch below changes it and holders
        // are reused.
        userListViewHolder.txtUserName.setTextColor(fontDrakGray);
        String hostSpeakerTxt = getHostSpeakerText(user);

        //fill holder
        if (!isAvatarStyle) {
            userListViewHolder.imgUserPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(userListViewHolder.imgUserPhoto);
        // Glide shows the default avatar if the path is null (fallback) or loading fails (error).
        DrawableRequestBuilder<String> dr = Glide.with(mContext)
                .load(user.getImagePath())
                .error(defaultImage)
                .fallback(defaultImage);
        if (isAvatarStyle) {
            dr.centerCrop();
            dr.bitmapTransform(new CropCircleTransformation(mContext));
        }
        dr.into(imageViewWeakReference.get());



        // An empty label means the user has neither role, so the label view is removed from the
        // layout.
        if ("".equals(hostSpeakerTxt)) {
            userListViewHolder.txtHostSpeaker.setVisibility(View.GONE);
        } else {
            userListViewHolder.txtHostSpeaker.setVisibility(View.VISIBLE);
            userListViewHolder.txtHostSpeaker.setText(hostSpeakerTxt);


            //截断名字长度
            if (user.isRoleMaster() && user.isRoleMainSpeaker()) { //又是主持人又是主讲人
                // Example: with both roles, a name of length 6 such as "abcdef" becomes "abc...";
                // a 4-character name is kept whole.
                if (user.getUserName().length() > 4) {
                    userListViewHolder.txtUserName.setText(user.getUserName().substring(0, 3) + "...");
                }
            } else if (!user.isRoleMaster() && !user.isRoleMainSpeaker()) { //两个都不是
                if (user.getUserName().length() > 12) {
                    userListViewHolder.txtUserName.setText(user.getUserName().substring(0, 11) + "...");
                }
            } else {//主持人或主讲人之一
                // Example: with one role, a 10-character name keeps its first 8 characters plus
                // "...".
                if (user.getUserName().length() > 9) {
                    userListViewHolder.txtUserName.setText(user.getUserName().substring(0, 8) + "...");
                }
            }
        }

        //语音展示图标
        if (user.isAudioOpen()) {
            userListViewHolder.imgVoice.setVisibility(View.VISIBLE);
            if (user.isAudioVoip()) {
                if (user.isAudioMute()) {
                    userListViewHolder.imgVoice.setImageDrawable(voipMute);
                } else {
                    userListViewHolder.imgVoice.setImageDrawable(voipOn);
                }

            } else if (user.isAudioPstn()) {
                if (user.isAudioMute()) {
                    userListViewHolder.imgVoice.setImageDrawable(pstnMute);
                } else {
                    userListViewHolder.imgVoice.setImageDrawable(pstnOn);
                }
            }

        } else {
            // `INVISIBLE` keeps the icon's space in the row, unlike `GONE`.
            userListViewHolder.imgVoice.setVisibility(View.INVISIBLE);
        }

        //视频展示
        if (user.isVideoShare()) {
            userListViewHolder.imgVideo.setVisibility(View.VISIBLE);
            if (user.isShowVideo()) {
                userListViewHolder.imgVideo.setImageDrawable(videoShow);
            } else {
                userListViewHolder.imgVideo.setImageDrawable(videoOff);
            }
        } else {
            userListViewHolder.imgVideo.setVisibility(View.INVISIBLE);
        }

        //PSTN user (user type 1)
        userListViewHolder.txtCallResult.setVisibility(View.GONE);
        // Applies only when the local user is host. It hides the video and role label, and for a
        // PSTN user whose audio is not open it shows a calling or recall icon, the call result,
        // and a gray copy of the default avatar.
        if (isHost() && user.getUserType() == 1L) {
            userListViewHolder.imgVideo.setVisibility(View.GONE);
            userListViewHolder.txtHostSpeaker.setVisibility(View.GONE);
            if (!user.isAudioOpen()) {
                userListViewHolder.imgVoice.setVisibility(View.VISIBLE);
                if (user.isCalling()) {
                    userListViewHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_pstn_calling));
                    userListViewHolder.txtCallResult.setVisibility(View.GONE);
                } else {
                    userListViewHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_pstn_recall));
                    userListViewHolder.txtCallResult.setText(user.getCallResult());
                    userListViewHolder.txtCallResult.setVisibility(View.VISIBLE);
                }
                //set default avatar image to black-white
                //convert bitmap to black-white bitmap
                Bitmap originalBmp = BitmapFactory.decodeResource(mContext.getResources(),defaultImage);
                // The gray bitmap is PNG-encoded into bytes, so it can be recycled right after
                // compressing and Glide loads it from the byte array.
                final Bitmap blackWhiteBmp = Util.convertToBlackWhite(originalBmp);
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                blackWhiteBmp.compress(Bitmap.CompressFormat.PNG,100,stream);
                blackWhiteBmp.recycle();
                // This second Glide request targets the same view and takes over from the avatar
                // request made above.
                DrawableRequestBuilder<byte[]> dr2 = Glide.with(mContext)
                        .load(stream.toByteArray())
                        .error(defaultImage)
                        .centerCrop()
                        .fallback(defaultImage);
                if (isAvatarStyle) {
                    dr2.centerCrop();
                    dr2.bitmapTransform(new CropCircleTransformation(mContext));
                }
                dr2.into(imageViewWeakReference.get());
                userListViewHolder.txtUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_fontGray));

            } else {
                userListViewHolder.txtCallResult.setVisibility(View.GONE);
                // A connected PSTN user shows the default avatar drawn directly, with the normal
                // dark text color restored.
                userListViewHolder.imgUserPhoto.setImageResource(defaultImage);
                userListViewHolder.txtUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_fontDarkGray));
            }
        }

        //mcu (client type 13)
        if (user.getClientType() == 13L) {
            // Clearing cancels any pending Glide load on the view, so the MCU icon is not
            // overwritten when that load completes.
            Glide.clear(userListViewHolder.imgUserPhoto);
            userListViewHolder.imgUserPhoto.setImageDrawable(icMcu);
        }


        // Listeners are set again on each bind, replacing the ones from the row's previous user.
        userListViewHolder.imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded only while the icon is visible.
                if (v.getVisibility() == View.VISIBLE) {
                    if (clickListener != null) {
                        // The row's position in the whole list, read at click time, so rows of
                        // different sections are told apart.
                        clickListener.onVoiceBtnClick(userListViewHolder.getLayoutPosition());
                    }
                }

            }
        });

        userListViewHolder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getVisibility() == View.VISIBLE) {
                    if (clickListener != null) {
                        // Forwarded with the row's position in the whole list, read when the click
                        // happens.
                        clickListener.onVedioBtnClick(userListViewHolder.getLayoutPosition());
                    }
                }
            }
        });

        // A plain row click reports the clicked view and the row's current position in the whole
        // list.
        userListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, userListViewHolder.getLayoutPosition());
                }
            }
        });
        userListViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemLongClick(v, userListViewHolder.getLayoutPosition());
                }
                // Returning true consumes the long press, so the row's plain click listener does
                // not also fire.
                return true;

            }
        });
        // The dot is set or removed on every bind so recycled rows do not keep another user's
        // unread mark.
        if (user.isNewMessage()) {
            userListViewHolder.mDotView.setVisibility(View.VISIBLE);
        } else {
            userListViewHolder.mDotView.setVisibility(View.GONE);
        }
        // client type 14: TV icon, client type 6: phone icon
        if (user.getClientType() == 14L) {
            userListViewHolder.imgClientType.setVisibility(View.VISIBLE);
            userListViewHolder.imgClientType.setImageDrawable(imgTv);
        } else if (user.getClientType() == 6L) {
            userListViewHolder.imgClientType.setVisibility(View.VISIBLE);
            userListViewHolder.imgClientType.setImageDrawable(imgPhone);
        } else {
            userListViewHolder.imgClientType.setVisibility(View.GONE);
        }


    }

    /**
     * Both roles give the combined label, one role gives its own label, and no role gives an empty
     * string, which hides the label.
     */
    private String getHostSpeakerText(CbTangUser user) {
        String result = "";
        if (user.isRoleMaster() && user.isRoleMainSpeaker()) {
            result = TEXT_HOST_SPEAKER;
        } else if (user.isRoleMaster()) {
            result = TEXT_HOST;
        } else if (user.isRoleMainSpeaker()) {
            result = TEXT_SPEAKER;
        }
        return result;
    }

    /**
     * A value set here replaces the lazy lookup in `isHost()`; it affects rows bound after the
     * next redraw.
     */
    public void setHost(boolean isHost) {
        this.isHost = isHost;
    }

    /**
     * If the local user is not available yet, false is returned without caching, so a later bind
     * looks it up again; once found, the role is cached for good.
     */
    private boolean isHost() {
        if (isHost == null) {
            CbTangUser confMyUser = MainBusiness.getInstance().getconfMyUser();
            if (confMyUser == null) {
                return false;
            }
            isHost = confMyUser.isRoleMaster();
            return isHost;
        }
        return isHost;
    }

    /**
     * Returns the same list object the adapter draws from.
     */
    public List<ConventionBean> getDatas() {
        return mConventionUserList;
    }


}
