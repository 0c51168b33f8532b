/*
 * An autocomplete field for a semicolon-separated list. Filtering uses only the text after the
 * last semicolon, and a picked suggestion replaces that part and gets a semicolon appended. The
 * dropdown height is limited to three rows.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    public EmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * @code：重写方法，使其显示的列表最多为3行
     */
    @Override
    public void onFilterComplete(int count) {
        // 下拉列表最多显示3行
        int rows = count;
        if (rows > 3) {
            rows = 3;
        }

        // 获取每个项目的像素高度
        float filterHeight = MyApplication.getInstance().getResources().getDimension(R.dimen.DropDownItemHeight);

        // 只有一个项目时，给它的高度多加 15
        if (count == 1) {
            // A single row gets 15 extra pixels of height; with 5 matches the dropdown is still
            // only 3 rows tall.
            filterHeight = (float) (filterHeight + 15.0);
        }
        // 设置弹出窗口的高度
        setDropDownHeight((int) (rows * filterHeight));

        // 赋值给父类
        super.onFilterComplete(count);
    }
    @Override
    protected void replaceText(CharSequence text) {
        //当选中列表中的item时，将该item的值填充入输入框,分号（；）后面的内容取代
        String str = getText().toString();
        if(str.contains(";")){
            // Keeps everything up to the last semicolon, so "a@x;bo" with the pick "bob@y" gives
            // "a@x;bob@y;".
            str = str.substring(0,str.lastIndexOf(";")+1) + text;
        }else{
            str = text.toString();
        }
        str+=";";
        super.replaceText(str);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        // Text ending in a semicolon, as just after a pick, triggers no filtering.
        if(filterText.endsWith(";")){
            return;
        }else{
            String[] splits = filterText.split(";");
            filterText = splits[splits.length-1];
        }
        super.performFiltering(filterText, keyCode);
    }
}
