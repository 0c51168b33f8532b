/*
 * Binds a mixed list of organization nodes and personal contacts to invitation rows, where nodes
 * can be opened or bulk-chosen and contacts toggle membership in the shared ContactCollection
 * singleton. Each bind reads the row's bean, decides which half of the row layout to show, and
 * draws the check icon from the bean's own flag and from ContactCollection. Node clicks either go
 * to IChooseAllOrgListener or start InvitationPersonalActivity, while contact clicks remove the
 * contact from the collection or pass it to IChoosePersonalListener. Every contact click then
 * posts an InvitationCountEvent on the default EventBus.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.utils.LogUtil;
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

public class InvitationOrgAdapter extends RecyclerView.Adapter {


    /**
     * Backing rows, replaced wholesale by updateListView; getItemCount calls size() on it, so it
     * must not be null.
     */
    private List<BeanInvitation> mDatas;

    /**
     * Text for catalog rows; when it is empty the catalog TextView keeps whatever text it already
     * had.
     */
    private CharSequence mFirstNodeName;
    /**
     * When true, every bound row has its person and choose areas disabled.
     */
    private boolean isChecked;//如果选择的人数超出 设置false
    private Context mContext;
    private IChooseAllOrgListener listener;
    private IChoosePersonalListener mAnimListener;


    public InvitationOrgAdapter(Context context, List<BeanInvitation> data, boolean isChecked) {
        this.mDatas = data;
        this.isChecked = isChecked;
        this.mContext = context;
    }

    public void setChooseListener(IChooseAllOrgListener l) {
        this.listener = l;
    }

    public void setChoosePersonalListener(IChoosePersonalListener l) {
        this.mAnimListener = l;
    }

    public void setmFirstNodeName(CharSequence mFirstNodeName) {
        this.mFirstNodeName = mFirstNodeName;
    }

    /**
     * Swaps in the new list by reference and redraws every row, so later changes to the caller's
     * list show up here too.
     */
    public void updateListView(List<BeanInvitation> list) {
        mDatas = list;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // VIEW_TYPE_CAPTION inflates the catalog layout; any other view type inflates the combined
        // node/contact item, whose halves are switched on bind.
        if (viewType == VIEW_TYPE_CAPTION) {
            View caption = null;
            caption = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_addressbook_item_catalog, parent, false);
            CatalogViewHolder captionHolder = new CatalogViewHolder(caption);
            holder = captionHolder;
        } else {
            View orgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_invitation_item, parent, false);
            holder = new OrgViewHolder(orgView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CatalogViewHolder) {
            CatalogViewHolder mHolder = (CatalogViewHolder) holder;
            if (!TextUtils.isEmpty(mFirstNodeName)) {
                mHolder.tv_catalog.setText(mFirstNodeName);
            }
        } else if (holder instanceof OrgViewHolder) {
            // The bean is looked up by the holder's current adapter position, and the click
            // handlers below capture it, so they act on this bound item.
            final BeanInvitation bean = mDatas.get(holder.getAdapterPosition());
            final OrgViewHolder orgHolder = (OrgViewHolder) holder;
            // Both branches set all four visibilities because holders are recycled between node
            // and contact rows; skipping one would leave the previous row's layout showing.
            if (bean.getType() == BeanInvitation.TYPE_NODE) {
                //如果是文件夹
                orgHolder.rl_node.setVisibility(View.VISIBLE);
                orgHolder.rl_contact.setVisibility(View.GONE);
                orgHolder.vDevide.setVisibility(View.GONE);
                orgHolder.contactIv.setVisibility(View.VISIBLE);
                orgHolder.tv_node.setText(bean.getmNode().getName());
                if (bean.isChecked()) {
                    orgHolder.contactIv.setImageDrawable(SkinResourcesUtils
                            .getDrawable(R.drawable.gnet_check_bg_checked));

                } else {
                    orgHolder.contactIv.setImageDrawable(SkinResourcesUtils
                            .getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
                // Hands the node's current position and its name to the listener, which receives
                // them as chooseOrg(position, nodeId).
                orgHolder.chooseLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.chooseOrg(orgHolder.getAdapterPosition(), bean.getmNode().getName());
                        }
                    }
                });
                // Opens the department's member screen, passing the node's bundle and its checked
                // flag under "isChecked".
                orgHolder.rl_node.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i("orgadapter", "Item clicked");
                        //部门
                        Intent intent = new Intent(mContext, InvitationPersonalActivity.class);
                        intent.putExtras(bean.getmNode().toBundle());
                        intent.putExtra("isChecked", bean.isChecked());
                        mContext.startActivity(intent);
                    }
                });
            } else if (bean.getType() == BeanInvitation.TYPE_CONTACT) {
                orgHolder.rl_node.setVisibility(View.GONE);
                orgHolder.rl_contact.setVisibility(View.VISIBLE);
                orgHolder.vDevide.setVisibility(View.VISIBLE);
                orgHolder.contactIv.setVisibility(View.GONE);
                //个人
                ContactData data = bean.getmContact();
                BeanCollection collection = new BeanCollection(data);
                // A contact without a phone gets a disabled row and the disabled icon, whatever
                // its checked state.
                if (TextUtils.isEmpty(bean.getmContact().getPhone())) {
                    orgHolder.rl_contact.setEnabled(false);
                    orgHolder.image_select.setImageDrawable(SkinResourcesUtils
                            .getDrawable(R.drawable.gnet_check_bg_disable));
                } else {
                    orgHolder.rl_contact.setEnabled(true);
                    // A contact is drawn as checked if either the shared collection already holds
                    // it or the bean itself is flagged.
                    if (ContactCollection.getInstance().haveContact(collection) || bean.isChecked()) {
                        orgHolder.image_select.setImageDrawable(SkinResourcesUtils
                                .getDrawable(R.drawable.gnet_check_bg_checked));
                    } else {
                        orgHolder.image_select.setImageDrawable(SkinResourcesUtils
                                .getDrawable(R.drawable.gnet_check_bg_uncheck));
                    }
                }
                String name = bean.getmContact().getName();
                orgHolder.tv_contact.setText(name);
                // The avatar text is the name's first character, e.g. "Wang Li" gives "W"; a blank
                // name leaves it empty.
                if (StringUtils.isNotBlank(name)) {
                    String nickName = StringUtils.substring(name, 0, 1);
                    orgHolder.tv_head.setText(nickName);
                } else {
                    orgHolder.tv_head.setText("");
                }
                // The avatar background is chosen from the contact's name, so the same name gets
                // the same call each bind.
                ThemeUtil.setHeadImage(ThemeUtil.getRandomAvator(bean.getmContact().getName()), orgHolder.tv_head);
                orgHolder.personView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //个人的ContactBean
                        ContactData data = bean.getmContact();
                        BeanCollection collection = new BeanCollection(data);
                        // With no phone the click only redraws the disabled icon; the count event
                        // below is still posted.
                        if (TextUtils.isEmpty(data.getPhone())) {
                            orgHolder.image_select.setImageDrawable(SkinResourcesUtils
                                    .getDrawable(R.drawable.gnet_check_bg_disable));
                        } else {
                            // An already collected contact is removed here; in the other branch
                            // this adapter only marks the origin and flips the icon, and calls no
                            // add on the collection.
                            if (ContactCollection.getInstance().haveContact(collection)) {
                                orgHolder.image_select.setImageDrawable(SkinResourcesUtils
                                        .getDrawable(R.drawable.gnet_check_bg_uncheck));
                                ContactCollection.getInstance().removeContact(collection);
                            } else {
                                // Marks the entry's origin as 1 before it is passed on through the
                                // listener.
                                collection.setFrom(1);
                                orgHolder.image_select.setImageDrawable(SkinResourcesUtils
                                        .getDrawable(R.drawable.gnet_check_bg_checked));
                                if (mAnimListener != null) {
                                    // Gives the listener the avatar view, the row position and the
                                    // bean.
                                    mAnimListener.choosePersonal(orgHolder.tv_head, orgHolder.getAdapterPosition(), bean);
                                }
                            }
                        }
                        // Posted after every click, including the no-phone and removal cases, so
                        // listeners can recount selections.
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });

            }
            //如果选的人数超出值，则不能点击
            if (isChecked) {
                orgHolder.personView.setEnabled(false);
                orgHolder.chooseLl.setEnabled(false);
            } else {
                orgHolder.personView.setEnabled(true);
                orgHolder.chooseLl.setEnabled(true);
            }
        }
    }

    public BeanInvitation getItemAtPosition(int position) {
        return mDatas.get(position);
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<BeanInvitation> getList() {
        return mDatas;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports VIEW_TYPE_ENTERPRISE, so onCreateViewHolder builds OrgViewHolder
        // rows for all of them.
        return VIEW_TYPE_ENTERPRISE;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }


    /**
     * Holds both halves of an invitation row, the node half and the contact half, which
     * onBindViewHolder shows or hides.
     */
    public class OrgViewHolder extends RecyclerView.ViewHolder {

        //文件夹
        public RelativeLayout rl_node;
        public TextView tv_node;
        //个人
        public RelativeLayout rl_contact;
        public ImageView image_select;
        public TextView tv_head;
        public TextView tv_contact;

        public View lineView;
        public View vDevide;
        public LinearLayout chooseLl;
        public View personView;
        public ImageView contactIv;

        public OrgViewHolder(View v) {
            super(v);
            rl_node = (RelativeLayout) v.findViewById(R.id.rl_node);
            tv_node = (TextView) v.findViewById(R.id.tv_node);

            rl_contact = (RelativeLayout) v.findViewById(R.id.rl_contact);
            image_select = (ImageView) v.findViewById(R.id.image_select);
            tv_head = (TextView) v.findViewById(R.id.tv_head);
            tv_contact = (TextView) v.findViewById(R.id.tv_contact);

            lineView = v.findViewById(R.id.id_line_split_color_view);
            vDevide = v.findViewById(R.id.vDevide);
            contactIv = (ImageView) v.findViewById(R.id.id_invitation_item_iv);
            chooseLl = (LinearLayout) v.findViewById(R.id.id_invitation_item_ll);
            personView = v.findViewById(R.id.id_item_invitation_view);
        }
    }

    public class CatalogViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_catalog;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            tv_catalog = (TextView) itemView.findViewById(R.id.tv_catalog);
        }
    }

    public static final int VIEW_TYPE_CAPTION = 1;
    public static final int VIEW_TYPE_ENTERPRISE = 2;


    public interface IChooseAllOrgListener {
        /**
         * Receives the node's adapter position and its display name.
         */
        void chooseOrg(int position, String nodeId);
    }

    public interface IChoosePersonalListener {
        /**
         * Receives the contact's avatar TextView, its adapter position and its bean.
         */
        void choosePersonal(TextView chooseIv, int position, BeanInvitation bean);
    }


}
