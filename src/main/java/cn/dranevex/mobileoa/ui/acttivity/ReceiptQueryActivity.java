/*
 * Builds the receipt query screen from act_receipt_query by looking up the search field, icon,
 * result title, result list and result layout. It then gives the list a vertical layout with
 * dividers, backed by a ReceiptAdapter. No listeners are registered on any of these views in
 * onCreate.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.ReceiptAdapter;

public class ReceiptQueryActivity extends Activity{
    private EditText editText;
    private ImageView iconView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayout resultLayout;
    private ReceiptAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receipt_query);
        editText = (EditText) findViewById(R.id.receipt_edit_view);
        iconView = (ImageView)findViewById(R.id.receipt_query_icon);
        titleView = (TextView)findViewById(R.id.receipt_query_result_title);
        recyclerView = (RecyclerView)findViewById(R.id.receipt_query_view);
        resultLayout = (LinearLayout)findViewById(R.id.receipt_query_layout);

        // Vertical and not reversed, so items are laid out top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // The adapter gets the activity as its context; the RecyclerView needs both the layout
        // manager and an adapter before it shows any rows.
        adapter = new ReceiptAdapter(this);
        recyclerView.setAdapter(adapter);
    }

}
