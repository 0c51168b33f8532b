/*
 * Fills a message list in which each row shows the reformatted creation time, the title, the text,
 * an optional icon, and a detail link that appears only when the message has a URL. Rows reuse a
 * ViewHolder stored in the view's tag. The static helpers isYear, IsToday and IsYesterday test a
 * date string against the current date, each parsing it with the per-thread SimpleDateFormat from
 * getDateFormat.
 */
package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.MessageModel;
import cn.dranevex.mobileoa.util.DateFormatUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {

    /**
     * Holder of the row being bound; getView reassigns it on every call, so it only has meaning
     * during that call.
     */
    private ViewHolder mHolder;

    private Context mContext;
    private List<MessageModel> mModels;

    public MessageAdapter(Context mContext, List<MessageModel> mModels) {
        super();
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
            convertView = inflater.inflate(R.layout.adapter_message_item, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        MessageModel model = mModels.get(position);
        String date = model.getCreateDate();
        // 时间显示为 yyyy/MM/dd HH:mm:ss
        String finalDateStr = null;
        try {
            // Turns the dashes into slashes. If parsing fails, the exception is printed,
            // finalDateStr stays null and the date text is cleared below.
            Date dateTemp = DateFormatUtil.stringToDate(date, "yyyy-MM-dd HH:mm:ss");
            finalDateStr = DateFormatUtil.dateToString(dateTemp, "yyyy/MM/dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mHolder.mTvDate.setText(TextUtils.isEmpty(finalDateStr) ? "" : finalDateStr);
        boolean noDetail = TextUtils.isEmpty(model.getUrl());
        mHolder.mTvCheckDetails.setVisibility(noDetail ? View.GONE : View.VISIBLE);
        mHolder.mTvContentTitle.setText(TextUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
        mHolder.mTvContentText.setText(TextUtils.isEmpty(model.getContent()) ? "" : model.getContent());
        // The icon's tag holds the URL last loaded into it, so rebinding the same URL skips the
        // reload. A null URL cancels any pending load and clears both the tag and the image, so a
        // recycled row does not keep the previous message's icon.
        if (model.getIcon() != null && !model.getIcon().equals(mHolder.icon.getTag())) {
            mHolder.icon.setTag(model.getIcon());
            Picasso.with(mContext).load(model.getIcon()).into(mHolder.icon);
        } else if (model.getIcon() == null) {
            Picasso.with(mContext).cancelRequest(mHolder.icon);
            mHolder.icon.setTag(null);
            mHolder.icon.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Filled lazily by getDateFormat.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    //检测是否是今年
    public static boolean isYear(String dateStr) throws ParseException {
        boolean mes = false;
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));


        Calendar time = Calendar.getInstance();

        //SimpleDateFormat不是线程安全的，getDateFormat()为每个线程在ThreadLocal中保存一个实例。
        time.setTime(getDateFormat().parse(dateStr));
        if (time.get(Calendar.YEAR) - now.get(Calendar.YEAR) == 0) {
            mes = true;
        }
        return mes;
    }

    //检测是否是今天
    public static boolean IsToday(String day) throws ParseException {
        boolean mes = false;
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));


        Calendar time = Calendar.getInstance();

        //SimpleDateFormat不是线程安全的，getDateFormat()为每个线程在ThreadLocal中保存一个实例。
        time.setTime(getDateFormat().parse(day));
        if (time.get(Calendar.YEAR) - now.get(Calendar.YEAR) == 0) {
            if (time.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0) {
                mes = true;
            }
        }
        return mes;
    }

    //检测是否是昨天
    public static boolean IsYesterday(String day) throws ParseException {
        boolean mes = false;
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        // 回退一天，跨年时也能正确比较
        now.add(Calendar.DAY_OF_YEAR, -1);


        Calendar time = Calendar.getInstance();

        //SimpleDateFormat不是线程安全的，getDateFormat()为每个线程在ThreadLocal中保存一个实例。
        time.setTime(getDateFormat().parse(day));
        if (time.get(Calendar.YEAR) - now.get(Calendar.YEAR) == 0) {
            if (time.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0) {
                mes = true;
            }
        }
        return mes;
    }

    /**
     * Creates this thread's instance on first use. The pattern holds only the date and uses the
     * China locale, so each helper above compares whole days.
     */
    public static SimpleDateFormat getDateFormat() {
        if (null == DateLocal.get()) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }


    /**
     * Finds the row's views once, when the row is inflated; getView then reuses the holder from
     * the tag.
     */
    private class ViewHolder {
        public TextView mTvDate;
        public TextView mTvContentTitle;
        public TextView mTvContentText;
        public SimpleDraweeView icon;
        public LinearLayout mTvCheckDetails;

        public ViewHolder(View mView) {
            icon = (SimpleDraweeView) mView.findViewById(R.id.tv_adapter_message_item_content_icon);
            mTvDate = (TextView) mView.findViewById(R.id.tv_adapter_message_item_date);
            mTvContentTitle = (TextView) mView.findViewById(R.id.tv_adapter_message_item_content_title);
            mTvContentText = (TextView) mView.findViewById(R.id.tv_adapter_message_item_content_text);
            mTvCheckDetails = (LinearLayout) mView.findViewById(R.id.tv_adapter_message_item_ll_details);
        }
    }
}
