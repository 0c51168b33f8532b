/*
 * Renders a mixed list of department nodes and individual contacts from BeanInvitation items,
 * recycling row views through a ViewHolder. A department row shows a check image from the item's
 * own checked flag and reports taps to IChooseAllDepartmentListener with the row position and node
 * id. A contact row reads and writes its selection in the ContactCollection singleton. A tap
 * toggles the contact's membership, calls IChoosePersonalListener when the contact is added, and
 * posts an InvitationCountEvent so the invitee count refreshes. The constructor's isChecked flag
 * disables both click areas of every row.
 */
package com.cydelix.tangmeeting.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.net.http.resp.bean.ContactData;
import org.greenrobot.eventbus.EventBus;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;

import java.util.List;

/**
 * 邀请列表适配器
 */
public class InvitationAdapter extends BaseAdapter<BeanInvitation> {

    private IChooseAllDepartmentListener listener;
    private IChoosePersonalListener mAnimListener;
    /**
     * When true, rows are still drawn, but itemView and itemLayout are disabled, so neither
     * department nor contact taps fire.
     */
    private boolean isChecked;

    public InvitationAdapter(Context context, List<BeanInvitation> listBean, boolean isChecked) {
        super(context, listBean);
        this.isChecked = isChecked;
    }

    public void setChooseListener(IChooseAllDepartmentListener listener) {
        this.listener = listener;
    }

    public void setChoosePersonalListener(IChoosePersonalListener listener) {
        this.mAnimListener = listener;
    }

    /**
     * Hands the list to BaseAdapter.addAll.
     */
    public void updateListView(List<BeanInvitation> list) {
        this.addAll(list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows get their holder
        // back from the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflateView(R.layout.gnet_invitation_item,null);
            holder.nodeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_node);
            holder.nodeText = (TextView) convertView.findViewById(R.id.tv_node);
            holder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.rl_contact);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.image_select);
            holder.headText = (TextView) convertView.findViewById(R.id.tv_head);
            holder.contactText = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.lineSplitView = convertView.findViewById(R.id.id_line_split_color_view);
            holder.dividerView = convertView.findViewById(R.id.vDevide);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.id_invitation_item_iv);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_invitation_item_ll);
            holder.itemView = convertView.findViewById(R.id.id_item_invitation_view);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final BeanInvitation invitation = getItem(position);

        // Each branch sets the visibility of the node, contact, divider and check-image views
        // explicitly, because a recycled row may last have shown the other type.
        if (invitation.getType() == BeanInvitation.TYPE_NODE) {
            //如果是部门
            holder.nodeLayout.setVisibility(View.VISIBLE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);

            holder.itemImage.setVisibility(View.VISIBLE);
            holder.nodeText.setText(invitation.getmNode().getName());

            if (invitation.isChecked()) {
                holder.itemImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
            } else {
                holder.itemImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
            }
            // The listener is set again on every bind so the captured position and invitation
            // match the item now shown.
            holder.itemLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    if(listener!=null){
                        listener.chooseDepart(position, invitation.getmNode().getNode_id());
                    }
                }
            });

        } else if (invitation.getType() == BeanInvitation.TYPE_CONTACT) {
            //如果是个人
            holder.nodeLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.itemImage.setVisibility(View.GONE);
            ContactData data = invitation.getmContact();
            // Used only for a membership test against the shared selection.
            BeanCollection collection = new BeanCollection(data);
            // A contact with no phone gets the disabled image and a disabled row, whatever its
            // selection state.
            if (TextUtils.isEmpty(invitation.getmContact().getPhone())) {
                convertView.setEnabled(false);
                holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
            } else {
                convertView.setEnabled(true);
                // Shown as checked if the contact is in the shared collection or the item's own
                // flag is set.
                if (ContactCollection.getInstance().haveContact(collection) || invitation.isChecked()) {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }
            String name = invitation.getmContact().getName();
            holder.contactText.setText(name);
            if(StringUtils.isNotBlank(name)){
                // The first character of the name becomes the avatar text, for example "Tom" gives
                // "T".
                String head = StringUtils.substring(name, 0, 1);
                holder.headText.setText(head);

            } else {
                holder.headText.setText("");
            }
            // The avatar background is chosen from the contact's name through ThemeUtil.
            ThemeUtil.setHeadImage(ThemeUtil.getRandomAvator(invitation.getmContact().getName()), holder.headText);

            // The holder is copied into a final local so the click listener can update this row's
            // image.
            final ViewHolder clickHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactData con = invitation.getmContact();
                    BeanCollection collection = new BeanCollection(con);
                    // A tap toggles membership: a contact with no phone only redraws as disabled,
                    // a selected one is removed and unchecked, and an unselected one is added and
                    // checked.
                    if (TextUtils.isEmpty(con.getPhone())) {
                        clickHolder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
                    } else if (ContactCollection.getInstance().haveContact(collection)) {
                        clickHolder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                        ContactCollection.getInstance().removeContact(collection);
                    } else {
                        collection.setFrom(1);
                        clickHolder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                        ContactCollection.getInstance().addContact(collection);
                        // The animation callback gets the avatar view and position, and it is
                        // called only when a contact is added.
                        if(mAnimListener!=null){
                            mAnimListener.choosePersonal(clickHolder.headText, position);
                        }
                    }
                    //刷新邀请参会人数
                    EventBus.getDefault().post(new InvitationCountEvent());

                }
            });
        }

        // Applied after both branches so every row type follows the adapter-wide flag.
        if(isChecked){
            holder.itemView.setEnabled(false);
            holder.itemLayout.setEnabled(false);
        } else {
            holder.itemView.setEnabled(true);
            holder.itemLayout.setEnabled(true);
        }
        return convertView;
    }




    /**
     * 部门选择接口
     */
    public interface IChooseAllDepartmentListener {

        /**
         * Receives the tapped row position and the department node id.
         */
        public void chooseDepart(int position, int depart);
    }

    /**
     * 个人选择接口
     */
    public interface IChoosePersonalListener {

        /**
         * Receives the tapped contact's avatar text view and row position.
         */
        public void choosePersonal(TextView checkText, int position);
    }


    /**
     * Caches one row's child views in the row's tag so getView does not look them up again when
     * the row is recycled.
     */
    static final class ViewHolder {
        RelativeLayout nodeLayout;
        RelativeLayout contactLayout;
        ImageView selectImage;
        TextView nodeText;
        TextView headText;
        TextView contactText;
        View lineSplitView;//分割线颜色
        View itemView;
        View dividerView;//分割线
        ImageView itemImage;
        LinearLayout itemLayout;
    }

}
