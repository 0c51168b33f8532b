package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.ui.fragment.CommonApproveFragment;
import cn.dranevex.mobileoa.ui.fragment.TodokeyserchFragment;
import cn.dranevex.mobileoa.view.MoaToast;

/**
 * Searches the todos of one tab (extra todoStatus, and todoTypeCode when opened from a todo
 * list) by a keyword: pending todos in TodokeyserchFragment, where they can be approved at once,
 * the others in CommonApproveFragment. The search runs when the keyboard's search key is pressed.
 */
public class KeySearchActivity extends FragmentActivity {

    private EditText mEtSearchKey;
    private boolean mFocus;
    private TodoStatus mStatus;
    private TodokeyserchFragment mKeySearchFragment;
    private CommonApproveFragment mCommonFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_search);
        mEtSearchKey = (EditText) findViewById(R.id.et_key_search);
        mStatus = TodoStatus.values()[getIntent().getIntExtra("todoStatus", 1)];
        if (mStatus == TodoStatus.UNAPPROVE) {
            mKeySearchFragment = new TodokeyserchFragment();
            mKeySearchFragment.setIfSearch(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_key_search_content, mKeySearchFragment).commit();
        } else {
            mCommonFragment = new CommonApproveFragment();
            mCommonFragment.setIfSearch(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_key_search_content, mCommonFragment).commit();
        }
        mEtSearchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mFocus = hasFocus;
            }
        });
        mEtSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_key_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Looks the keyword up; an empty box only asks for one. */
    public void search() {
        String key = getKey();
        if (TextUtils.isEmpty(key)) {
            MoaToast.makeText(this, getString(R.string.key_search_empty_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        mEtSearchKey.clearFocus();
        int status = Integer.parseInt(mStatus.getIndex());
        if (mKeySearchFragment != null) {
            mKeySearchFragment.onSearchData(key, status);
        } else {
            mCommonFragment.onSearchData(key, status);
        }
    }

    /** The keyword in the search box, trimmed. */
    public String getKey() {
        return mEtSearchKey.getText().toString().trim();
    }

    /** Whether the search box has the focus (the keyboard is for the keyword). */
    public boolean ismFocus() {
        return mFocus;
    }

    public EditText getmEtSearchKey() {
        return mEtSearchKey;
    }
}
