/*
 * An activity that only inflates the demo layout, with no bindings, listeners or data.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dranevex.mobileoa.R;

public class DemoActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
    }
}
