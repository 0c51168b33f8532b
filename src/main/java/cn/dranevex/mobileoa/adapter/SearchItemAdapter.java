/*
 * Lists applications on a search screen and narrows them as the user types, through the Filter
 * returned by getFilter. performFiltering keeps every model whose name contains the typed text.
 * publishResults then points filterList at that result, so getCount, getItem and getView all read
 * the filtered rows; an empty query restores the full list. The last query is kept in keyWord so
 * each title can show its match highlighted.
 */
package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.util.FindUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchItemAdapter extends BaseAdapter implements Filterable {

    private Context context;

    /**
     * Full, unfiltered source list; each filtering pass starts from it rather than from the
     * previous result.
     */
    private List<ApplicationModel> applicationDetailList = new ArrayList<>();

    /**
     * The models currently shown; at construction it is the same list object as
     * applicationDetailList.
     */
    private List<ApplicationModel> filterList = new ArrayList<>();

    private String keyWord = "";

    /**
     * Shared holder field that each getView call overwrites; only its value within a single call
     * is used.
     */
    private ViewHolder viewHolder;

    static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
    }

    public SearchItemAdapter(Context context, List<ApplicationModel> applicationDetailList) {
        this.context = context;
        this.applicationDetailList = applicationDetailList;
        this.filterList = applicationDetailList;
    }

    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public Object getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Exposes the models currently shown, so a caller can map a clicked row position back to its
     * model.
     */
    public List<ApplicationModel> getFilterList() {
        return filterList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_item, null);
            viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.adapter_search_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ApplicationModel applicationModel = filterList.get(position);
        String title = applicationModel.getApplicationName();
        // FindUtil.findSearch is given a fixed opaque blue, the title and the current keyword, and
        // its result becomes the displayed text.
        viewHolder.tvTitle.setText(FindUtil.findSearch(Color.argb(255, 0, 153, 228), title, keyWord));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            // A null constraint would fail here on toString. keyWord is assigned during
            // filtering, before publishResults runs.
            String word = keyword.toString();
            keyWord = word;
            FilterResults filterResults = new FilterResults();
            // An empty query hands back the original list object itself, not a copy.
            if (word.isEmpty()) {
                filterResults.values = applicationDetailList;
            } else {
                List<ApplicationModel> filteredList = new ArrayList<>();
                List<ApplicationModel> listTemp = applicationDetailList;

                for (ApplicationModel applicationModel : listTemp) {
                    // The match is a case-sensitive substring test on the application name; for
                    // example, the query "Mail" keeps "Mail Box" but not "mailbox".
                    if (applicationModel.getApplicationName().contains(keyword)) {
                        filteredList.add(applicationModel);
                    }
                }
                filterResults.values = filteredList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence keyword, FilterResults results) {
            // Runs on the UI thread after filtering, so reassigning filterList and notifying here
            // keeps the shown rows and their count in step.
            filterList = (List<ApplicationModel>)results.values;
            notifyDataSetChanged();
        }
    };
}
