/*
 * Shows a list of ApplicationModel entries as square tiles, each a quarter of the device width,
 * with an icon and a title. For "more" entries the icon comes from a drawable resource; for all
 * others it comes from an image address.
 */
package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.support.Size;
import cn.dranevex.mobileoa.util.DeviceUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ApplicationAdapter extends BaseAdapter {
    private static final String TAG = "ApplicationAdapter";

    private Context mContext;
    private List<ApplicationModel> mModels;
    private ViewHolder mHolder;
    private Size mSize;

    public ApplicationAdapter(Context context, List<ApplicationModel> list) {
        mContext = context;
        mModels = list;
        // The device size is read once here, and getView uses it to size every tile.
        mSize = DeviceUtil.getDeviceSize(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no tiles instead of failing.
        return null == mModels ? 0 : mModels.size();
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
            convertView = inflater.inflate(R.layout.adapter_application_item, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        ApplicationModel model = mModels.get(position);

        // The tile side is width / 4, so a 1080 px wide screen gives 270 x 270 tiles. When no size
        // is known, the side stays 0.
        int width = 0;
        if (mSize != null) {
            width = mSize.getWidth() / 4;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.mLlRoot.getLayoutParams();
        params.width = width;
        params.height = width;
        mHolder.mLlRoot.setLayoutParams(params);
        // For "more" entries the picture address holds a resource id as a decimal string, parsed
        // with Integer.valueOf, which throws NumberFormatException on non-numeric text. Other
        // entries pass the address to SimpleDraweeView as an image URI.
        if (model.isMore()) {
            mHolder.mIvIcon.setImageResource(Integer.valueOf(model.getApplicationPicAddr()));
        } else {
            mHolder.mIvIcon.setImageURI(model.getApplicationPicAddr());
        }

        mHolder.mTvTitle.setText(model.getApplicationName());
        mHolder.mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_00111a));
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout mLlRoot;
        public SimpleDraweeView mIvIcon;
        public TextView mTvTitle;

        public ViewHolder(View view) {
            mLlRoot = (LinearLayout) view.findViewById(R.id.ll_adapter_application_item_root);
            mIvIcon = (SimpleDraweeView) view.findViewById(R.id.iv_adapter_application_item_icon);
            mTvTitle = (TextView) view.findViewById(R.id.tv_adapter_application_item_title);
        }
    }
}
