/*
 * Binds a list of conference users to RecyclerView rows. Each row shows the user's name, role
 * label, audio, video and client-type icons, avatar and an unread-message dot. The two-argument
 * constructor resolves the label strings, icons and a text colour once. onBindViewHolder then
 * chooses the look of each row from the user's roles, audio state, user and client types, and a
 * lazily cached flag for whether the local user is host. It hands the video icon to updateVideoBtn
 * and the role label to getHostSpeakerText, and forwards voice, video, row and long-press taps
 * with the holder's current layout position to the listener given to setOnItemViewClickListener.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.Util;
import com.cydelix.tangmeeting.util.glide.CropCircleTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the base RecyclerView.ViewHolder type so that onBindViewHolder can tell content rows from
 * HeaderViewHolder rows with instanceof.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    private OnRecyclerViewItemClickListener clickListener;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear in the rows
     * once the adapter is notified.
     */
    private List<CbTangUser> users;
    private boolean isAvatarStyle;
    /**
     * Static, so all instances share these labels; each two-argument construction reloads them
     * from the app resources.
     */
    private static String TEXT_HOST_SPEAKER = "";
    private static String TEXT_HOST = "";
    private static String TEXT_SPEAKER = "";
    private Drawable imgTv, imgPhone, icMcu, voipOn, voipMute, pstnOn, pstnMute, videoShow, videoOff;
    private int mcuSize;
    /**
     * Null means not yet known; isHost() fills it from the conference's own user on first use, and
     * setHost overrides it.
     */
    private Boolean isHost = null;
    private int fontDrakGray;
    /**
     * Only creates an empty list and leaves the icon, label and colour fields unset; those are
     * loaded only by the other constructor.
     */
    public UserListAdapter() {
        users = new ArrayList<>();
    }
    public UserListAdapter(List<CbTangUser> users, boolean isAvatarStyle) {
        this.users = users;
        this.isAvatarStyle = isAvatarStyle;
        // Resolved once from the application context, so every bind reuses the same strings and
        // Drawable instances.
        TEXT_HOST_SPEAKER = TangSdkApp.getAppContext().getResources().getString(R.string.gnet_user_list_host_speaker);
        TEXT_HOST = TangSdkApp.getAppContext().getResources().getString(R.string.gnet_user_list_host);
        TEXT_SPEAKER = TangSdkApp.getAppContext().getResources().getString(R.string.gnet_user_list_speaker);
        imgTv = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_user_tv);
        imgPhone = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_user_phone);
        icMcu = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_mcu);
        voipOn = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_voip);
        voipMute = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_voip_mute);
        pstnOn = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_pstn);
        pstnMute = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_pstn_mute);
        videoShow = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video);
        videoOff = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_off);
        fontDrakGray = SkinResourcesUtils.getColor(R.color.gnet_text_dark_gray);
    }

    /**
     * Swaps the list reference only, so the caller must still call a notify method for the
     * RecyclerView to redraw; getItemCount assumes the new list is non-null.
     */
    public void setUsers(List<CbTangUser> users) {
        this.users = users;
    }

    /**
     * @param clickListener 点击事件监听
     */
    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public OnRecyclerViewItemClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 获取指位置的item，可能为空
     *
     * @param position pos
     * @return TangUser item
     */
    public CbTangUser getItemData(int position) {
        // Returns null for a null list or an index outside 0..size-1, for example position 5 in a
        // list of 5 users.
        if (users != null && position >= 0 && position < users.size()) {
            return users.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not consulted here; every row is inflated from the same
        // user-list item layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_user_list_item, parent, false);
        return new UserListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserListViewHolder) {
            // Indexes by the position argument, which matches the adapter data.
            CbTangUser user = users.get(position);
            UserListViewHolder userViewHolder = (UserListViewHolder) holder;
            // Plain-role MCU entries append the count set by setMcuSize, so the name " Room A "
            // with mcuSize 3 becomes "Room A(3)".
            if (user.isRoleCommon() && user.isMcu()) {
                userViewHolder.txtUserName.setText(user.getUserName().trim() + "(" + mcuSize + ")");
            } else {
                userViewHolder.txtUserName.setText(user.getUserName().trim());
            }
            // Placeholder resource that Util derives from the trimmed name; Glide uses it below as
            // both the error image and the fallback image.
            final int resId = Util.getRandomAvatarRef(user.getUserName().trim());
            userViewHolder.txtUserName.setTextColor(fontDrakGray);
            String updateHostText = getHostSpeakerText(user);
            // Non-avatar mode stretches the photo to the view bounds, while avatar mode keeps the
            // layout's scale type and relies on Glide's crop and circle transform.
            if (!isAvatarStyle) {
                userViewHolder.imgUserPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // An empty label hides the role tag; otherwise the name is shortened to leave room for
            // the tag, using the untrimmed name and replacing any MCU suffix set above.
            if ("".equals(updateHostText)) {
                userViewHolder.txtHostSpeaker.setVisibility(View.GONE);
            } else {
                userViewHolder.txtHostSpeaker.setVisibility(View.VISIBLE);
                userViewHolder.txtHostSpeaker.setText(updateHostText);
                // The limits follow the roles alone, not the speaker config: with both roles,
                // "Alexander" (9 chars, over 4) becomes "Ale...", even when only the host label is
                // shown.
                if (user.isRoleMaster() && user.isRoleMainSpeaker()) {
                    if (user.getUserName().length() > 4) {
                        userViewHolder.txtUserName.setText(user.getUserName().substring(0, 3) + "...");
                    }
                } else if (user.isRoleMaster() || user.isRoleMainSpeaker()) {
                    // With one role, a name over 9 chars keeps its first 8, so "Christopher" (11)
                    // becomes "Christop...".
                    if (user.getUserName().length() > 9) {
                        userViewHolder.txtUserName.setText(user.getUserName().substring(0, 8) + "...");
                    }
                } else {
                    if (user.getUserName().length() > 12) {
                        userViewHolder.txtUserName.setText(user.getUserName().substring(0, 11) + "...");
                    }
                }
            }
            // handle audio view
            if (user.isAudioOpen()) {
                // Visibility and image are set on every bind because holders are recycled and
                // would otherwise keep the previous user's icon; VoIP and PSTN audio each have an
                // on drawable and a muted drawable.
                userViewHolder.imgVoice.setVisibility(View.VISIBLE);
                if (user.isAudioVoip()) {
                    if (user.isAudioMute()) {
                        userViewHolder.imgVoice.setImageDrawable(voipMute);
                    } else {
                        userViewHolder.imgVoice.setImageDrawable(voipOn);
                    }
                } else if (user.isAudioPstn()) {
                    if (user.isAudioMute()) {
                        userViewHolder.imgVoice.setImageDrawable(pstnMute);
                    } else {
                        userViewHolder.imgVoice.setImageDrawable(pstnOn);
                    }
                }
            } else {
                // INVISIBLE keeps the icon's layout space, and the voice click handler below
                // ignores taps while the icon is not VISIBLE.
                userViewHolder.imgVoice.setVisibility(View.INVISIBLE);
            }
            // handle video view
            updateVideoBtn(userViewHolder, user, position);
            
            // When the local user is host and this row's user type is 1, the video icon and role
            // label are hidden; if that user's audio is not open, the voice icon shows calling, or
            // shows recall together with the call result text and a grey name.
            if (isHost() && user.getUserType() == 1L) {
                userViewHolder.imgVideo.setVisibility(View.GONE);
                userViewHolder.txtHostSpeaker.setVisibility(View.GONE);
                if (!user.isAudioOpen()) {
                    userViewHolder.imgVoice.setVisibility(View.VISIBLE);
                    if (user.isCalling()) {
                        userViewHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_pstn_calling));
                        userViewHolder.txtCallResult.setVisibility(View.GONE);
                    } else {
                        userViewHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_pstn_recall));
                        userViewHolder.txtCallResult.setText(user.getCallResult());
                        userViewHolder.txtCallResult.setVisibility(View.VISIBLE);
                    }
                    userViewHolder.txtUserName.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_base_text_color_grey));
                } else {
                    // client type 13: MCU
                    if (user.getClientType() == 13L) {
                        userViewHolder.imgUserPhoto.setImageDrawable(icMcu);
                    } else if (!isAvatarStyle) {
                        userViewHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_circle);
                    } else {
                        userViewHolder.imgUserPhoto.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_per_phone));
                    }
                    userViewHolder.txtCallResult.setVisibility(View.GONE);
                    userViewHolder.txtUserName.setTextColor(fontDrakGray);
                }
            } else {
                // The call result text is hidden on every path except recall, so a recycled holder
                // does not keep an earlier row's result.
                userViewHolder.txtCallResult.setVisibility(View.GONE);
            }
            // Sets the final photo, replacing any photo chosen in the host branch: client type 13
            // gets the MCU icon, a type-1 user on client type 3 gets a phone icon, and every other
            // user gets a Glide image load.
            if (user.getClientType() == 13L) {
                userViewHolder.imgUserPhoto.setImageDrawable(icMcu);
            } else if (user.getUserType() == 1L && user.getClientType() == 3L) {
                // audio status 4..6: phone audio in progress or connected
                if (user.getAudioStatus() >= 4L &&
                        user.getAudioStatus() <= 6L) {
                    // Each pair offers a circle variant for non-avatar mode; a status outside the
                    // range picks the enable/disable phone variants instead.
                    if (!isAvatarStyle) {
                        userViewHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_circle);
                    } else {
                        userViewHolder.imgUserPhoto.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_per_phone));
                    }
                } else {
                    if (!isAvatarStyle) {
                        userViewHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_enable_circle);
                    } else {
                        userViewHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_disable);
                    }
                }
            } else {
                ImageView imgView = new WeakReference<ImageView>(userViewHolder.imgUserPhoto).get();
                // Loads the user's image path; if the load fails or the path is null, Glide shows
                // the name-based placeholder.
                DrawableRequestBuilder<String> requestBuilder = Glide.with(TangSdkApp.getAppContext()).load(user.getImagePath()).error(resId).fallback(resId);
                // Avatar mode crops to fill and then clips to a circle; both calls must come
                // before into(), which starts the request.
                if (isAvatarStyle) {
                    requestBuilder.centerCrop();
                    requestBuilder.bitmapTransform(new CropCircleTransformation(TangSdkApp.getAppContext()));
                }
                requestBuilder.into(imgView);
            }
            // Listeners are replaced on each bind and read holder.getLayoutPosition() at tap time,
            // so they report the row's current position even after items move without a rebind.
            userViewHolder.imgVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getVisibility() == View.VISIBLE) {
                        clickListener.onVoiceBtnClick(holder.getLayoutPosition());
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps while the holder has no layout position, which RecyclerView
                    // reports as -1.
                    if (holder.getLayoutPosition() >= 0 && holder.getLayoutPosition() <= getUserList().size()) {
                        if (clickListener != null) {
                            Log.i("TAG", "holder.getLayoutPosition()" + holder.getLayoutPosition());
                            clickListener.onItemClick(v, holder.getLayoutPosition());
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(v, holder.getLayoutPosition());
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            // The dot marks unread messages and is set both ways because holders are reused.
            if (user.isNewMessage()) {
                userViewHolder.mDotView.setVisibility(View.VISIBLE);
            } else {
                userViewHolder.mDotView.setVisibility(View.GONE);
            }
            // Client type 14 shows the imgTv badge and 6 shows the imgPhone badge; every other
            // type hides the badge.
            if (user.getClientType() == 14L) {
                userViewHolder.imgClientType.setVisibility(View.VISIBLE);
                userViewHolder.imgClientType.setImageDrawable(imgTv);
            } else if (user.getClientType() == 6L) {
                userViewHolder.imgClientType.setVisibility(View.VISIBLE);
                userViewHolder.imgClientType.setImageDrawable(imgPhone);
            } else {
                userViewHolder.imgClientType.setVisibility(View.GONE);
            }
        }else if (holder instanceof HeaderViewHolder){
            // Header rows forward a tap to the listener's header callback.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onHeaderClick(v);
                }
            });
        }
    }
    /**
     * The icon appears only when video is enabled in the app config and the user shares video;
     * position 0 always gets videoShow, even when isShowVideo() is false.
     */
    public void updateVideoBtn(UserListViewHolder holder, CbTangUser user, int position) {
        if (TangSdkApp.getQsConfig().videoEnabled() && user.isVideoShare()) {
            holder.imgVideo.setVisibility(View.VISIBLE);
            if (user.isShowVideo() || position == 0) {
                holder.imgVideo.setImageDrawable(videoShow);
            } else {
                holder.imgVideo.setImageDrawable(videoOff);
            }
        } else {
            holder.imgVideo.setVisibility(View.INVISIBLE);
        }
        // The handler is re-attached on every call and ignores taps unless the icon is VISIBLE.
        holder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    clickListener.onVedioBtnClick(holder.getLayoutPosition());
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // Counts every list entry, including position 0, which getItemViewType reports as the
        // header type.
        return users.size();
    }

    /**
     * Checked in priority order: both roles with speaker enabled give the combined label, a host
     * (including host plus speaker with speaker disabled) gets the host label, a speaker counts
     * only when enabled, and any other user gets an empty string that hides the tag.
     */
    private String getHostSpeakerText(CbTangUser item) {
        if (item.isRoleMaster() && item.isRoleMainSpeaker() && TangSdkApp.getQsConfig().speakerEnabled()) {
            return TEXT_HOST_SPEAKER;
        } else if (item.isRoleMaster()) {
            return TEXT_HOST;
        } else if (item.isRoleMainSpeaker() && TangSdkApp.getQsConfig().speakerEnabled()) {
            return TEXT_SPEAKER;
        }
        return "";
    }

    public void setHost(boolean flag) {
        isHost = flag;
    }

    /**
     * Caches the own user's host role after the first successful lookup; if that user is not
     * available yet it returns false without caching, so later binds try again.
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

    public List<CbTangUser> getUserList() {
        return users;
    }

    /**
     * Counts users whose audio status is in 4..6, the same range used for the phone icons, so
     * statuses 3, 4, 6 and 7 give a count of 2.
     */
    public int getPSTNCount() {
        int count = 0;
        for (CbTangUser user : users) {
            if (user.getAudioStatus() >= 4L &&
                    user.getAudioStatus() <= 6L) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only stored here; rows show the new count after they are rebound.
     */
    public void setMcuSize(int mcuSize) {
        this.mcuSize = mcuSize;
    }
    @Override
    public int getItemViewType(int position) {
        // Only position 0 reports the header type; ITEM_TYPE_BOTTOM is never returned here.
        if (position == 0){
            return ITEM_TYPE_HEADER;
        }else {
            return ITEM_TYPE_CONTENT;
        }

    }

}
