/*
 * Fills a settings-style list in which each MineItemModel's type decides the row form: a switch
 * row, an arrow row or a plain version row. getView reuses the ViewHolder from the tag, places it
 * in the mHolder field and then calls one fill method that reads that field, so the fill methods
 * only work right after getView sets it. Switch changes from any row go through one shared inner
 * listener, which forwards them to the listener given to setOnCheckedChangeListener.
 */
package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.MineItemModel;

import com.suke.widget.SwitchButton;

import java.util.List;

public class MineAdapter extends BaseAdapter {

    private SwitchButton.OnCheckedChangeListener listener;
    /**
     * Set on every switch row. Because it reads listener at call time, the outer listener can be
     * replaced later without rebinding rows, and changes are dropped while none is set.
     */
    private SwitchButton.OnCheckedChangeListener _checkedChanged = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if (MineAdapter.this.listener != null){
                MineAdapter.this.listener.onCheckedChanged(view, isChecked);
            }
        }
    };

    private ViewHolder mHolder;

    private Context mContext;
    private List<MineItemModel> mModels;

    public MineAdapter(Context mContext, List<MineItemModel> mModels) {
        this.mContext = mContext;
        this.mModels = mModels;
    }

    @Override
    public int getCount() {
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_mine_item, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        MineItemModel model = mModels.get(position);
        // A type other than these three leaves the recycled row's views as they were; a null type
        // throws, as a switch on a null enum does.
        switch (model.getType()) {
            case SWITCH:
                this.fillSwitchItem(model, position);
                break;
            case ARROW:
                fillArrowItem(model);
                break;
            case VERSION:
                fillVersionItem(model);
                break;
        }

        return convertView;
    }

    private void fillSwitchItem(MineItemModel model, int position) {
        // 根据不同的item作不同的操作
        mHolder.mSbButton.setVisibility(View.VISIBLE);
        mHolder.mIvArrow.setVisibility(View.GONE);
        mHolder.mIvIcon.setImageResource(model.getIcon());
        // 根据设计中修改字体大小和颜色
        mHolder.mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_size_14));
        mHolder.mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_001a1a));
        mHolder.mTvTitle.setText(TextUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
        // The tag carries the row position, so the forwarded listener can tell which row's switch
        // changed by reading view.getTag().
        mHolder.mSbButton.setChecked(model.isOpen());
        mHolder.mSbButton.setTag(Integer.valueOf(position));
        mHolder.mSbButton.setOnCheckedChangeListener(_checkedChanged);
    }

    /**
     * Same title styling as the switch row, with the switch hidden and the arrow shown.
     */
    private void fillArrowItem(MineItemModel model) {
        mHolder.mSbButton.setVisibility(View.GONE);
        mHolder.mIvArrow.setVisibility(View.VISIBLE);
        mHolder.mIvIcon.setImageResource(model.getIcon());
        // 根据设计中修改字体大小和颜色
        mHolder.mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_size_14));
        mHolder.mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_001a1a));
        mHolder.mTvTitle.setText(TextUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
    }

    /**
     * Hides both the switch and the arrow, leaving only the icon and the title.
     */
    private void fillVersionItem(MineItemModel model) {
        mHolder.mSbButton.setVisibility(View.GONE);
        mHolder.mIvArrow.setVisibility(View.GONE);
        mHolder.mIvIcon.setImageResource(model.getIcon());
        // 根据设计中修改字体大小和颜色
        mHolder.mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_size_14));
        mHolder.mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_001a1a));
        mHolder.mTvTitle.setText(TextUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
    }

    /**
     * May be called at any time; it takes effect on the next switch change.
     */
    public void setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Views of one row, found once at inflation and reused through the row's tag.
     */
    private class ViewHolder {
        public RelativeLayout mRlRoot;
        public ImageView mIvIcon;
        public TextView mTvTitle;
        public SwitchButton mSbButton;
        public ImageView mIvArrow;

        public ViewHolder(View view) {
            mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_adapter_mine_item_root);
            mIvIcon = (ImageView) view.findViewById(R.id.iv_adapter_mine_item_icon);
            mTvTitle = (TextView) view.findViewById(R.id.tv_adapter_mine_item_title);
            mSbButton = (SwitchButton) view.findViewById(R.id.sb_adapter_mine_item_switch);
            mIvArrow = (ImageView) view.findViewById(R.id.iv_adapter_mine_item_arrow);
        }
    }

}
