/*
 * Runs the screen for creating a new project team, where the user types a team name and collects
 * members before confirming. Members come back from the contact picker through onActivityResult or
 * onNewIntent. They are merged into the contacters list without duplicates, and each change ends
 * in updateAttenders, which redraws the member summary and decides whether the confirm button is
 * enabled. A broadcast receiver, registered in onCreate and removed in onDestroy, drops contacts
 * deleted on the selected-list screen. The typed name is saved in onStop and written back in
 * onStart, and confirming starts a NewGroupChatTask with the members and the trimmed name.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.msgmgr.NewGroupChatTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromCreateProjectTeam;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CreateProjectTeamActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = CreateProjectTeamActivity.class.getSimpleName();
    
    /**
     * Set to this activity in onCreate and cleared in onDestroy; the broadcast receiver checks it
     * for null so broadcasts that arrive after destruction are ignored.
     */
    public Context instance;
    
    private LinearLayout projectNameLayout;
    private LinearLayout attenderArea;
    private ImageView attenderImg;
    private EditText teamNameET;
    private ImageView backBtn;
    private TextView nextStepBtn;
    private TextView titleTV;
    private ImageView clearBtn;
    private ImageView projectMemImg;
    
    private TextView ownerText;
    private TextView personListText;
    private TextView addAttenderTitle;
    private TextView personCountText;
    
    private Map<Integer, Object> mChoosedMap;
    
    /**
     * Members chosen so far, in the order they were added. initData creates it empty, and contains
     * checks (based on Contacter equality) keep it free of duplicates. It is shared by the
     * receiver, both result handlers, the confirm action and updateAttenders.
     */
    ArrayList<Contacter> contacters;
    
    /**
     * Trimmed team name, captured in onStop and on confirm; it stays null until then, onStart
     * writes it back into the field, and showNextPage passes it to the picker.
     */
    private String teamName;
    private BroadcastReceiver receiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setContentView(R.layout.create_new_project_team);
        instance = this;
        initView();
        initData();
        // Registered after initData, so contacters already exists before any delete broadcast can
        // reach the receiver.
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                if (instance == null) {
                    LogUtil.w(TAG, "onReceive->this activity has been destroyed");
                    return;
                }

                if ("com.sellelor.uc.action.selectedItemDelete".equals(intent.getAction())) {
                    Serializable deletedItem = intent.getSerializableExtra("extra_deleted_item");
                    // The deleted item must be a Contacter; any other payload, or none, is
                    // ignored.
                    if (!(deletedItem instanceof Contacter)) {
                        return;
                    }
                    
                    Contacter contacter = (Contacter) deletedItem;
                    // Removal uses Contacter equality; a contact that is not in the list leaves it
                    // unchanged, but the view is still redrawn.
                    contacters.remove(contacter);
                    updateAttenders();
                }
            }
        };
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.selectedItemDelete");
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //设置newintent
        List<Contacter> contacterList = (List<Contacter>) intent.getSerializableExtra("extra_contacter_list");
        if (contacterList != null && !contacterList.isEmpty()) {
            for (Contacter contacter : contacterList) {
                // Only contacts not already present are appended, so choosing an existing member
                // again keeps a single entry.
                if(!contacters.contains(contacter)){
                    contacters.add(contacter);
                }
            }
            updateAttenders();
        } else {
            // An absent or empty list leaves the current members and the view untouched.
            LogUtil.w(TAG, "contacters is null — onNewIntent");
        }
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        projectNameLayout = (LinearLayout) findViewById(R.id.input_project_name_layout);
        teamNameET = (EditText) findViewById(R.id.project_name_et);
        clearBtn = (ImageView) findViewById(R.id.common_clear_btn);
        nextStepBtn = (TextView) findViewById(R.id.common_complete_btn);
        projectMemImg = (ImageView) findViewById(R.id.add_project_person_img);
        
        ownerText = (TextView) findViewById(R.id.person_title_text);
        addAttenderTitle = (TextView) findViewById(R.id.add_conference_person_title);
        personListText = (TextView) findViewById(R.id.person_list_text);
        personCountText = (TextView) findViewById(R.id.conf_detail_member_count);
        attenderArea = (LinearLayout) findViewById(R.id.attender_area);
        attenderImg = (ImageView) findViewById(R.id.attender_img);
        
        backBtn.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.project_team_new_create);
        
        backBtn.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        projectMemImg.setOnClickListener(this);
        attenderArea.setOnClickListener(this);
        attenderImg.setOnClickListener(this);
        setEditTextListener(teamNameET);
    }
    
    private void initData() {
        contacters = new ArrayList<Contacter>(0);
    }
    
    @Override
    protected void onStart() {
        // On the first start teamName is still null and the field is left alone; later starts
        // restore the saved name and put the cursor at its end.
        if (teamName != null) {
            teamNameET.setText(teamName);
            Selection.setSelection(teamNameET.getText(), teamNameET.length());
        }
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        // Saved on every stop, so the name typed before opening the picker or the selected list is
        // written back when this screen starts again.
        teamName = teamNameET.getText().toString().trim();
        super.onStop();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    

    private void setEditTextListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Text from the latest onTextChanged, read by afterTextChanged, which runs after it
            // for the same edit.
            String lastText = null;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = String.valueOf(s);
              //the input EditText has no input
                if (StringUtils.isEmpty(lastText)) {
                    // The clear button is hidden only for an empty field; whitespace-only text
                    // still shows it.
                    clearBtn.setVisibility(View.GONE);
                } else if (StringUtils.isBlank(lastText)) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only when the field has text and at least one member exists. For
                // example, typing "A" with no members keeps it disabled. The check here is
                // untrimmed, whereas updateAttenders trims.
                if(TextUtils.isEmpty(lastText)){
                    nextStepBtn.setEnabled(false);
                }else{
                    nextStepBtn.setEnabled(!VerifyUtil.isNullOrEmpty(contacters));
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.d(TAG, "onEditorAction->v.id = %d, actionId = %d", v.getId(), actionId);
                // The keyboard's Done action opens the contact picker, the same as tapping the
                // add-member image.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showNextPage();
                    // Returning true consumes the action, so the keyboard's default handling of
                    // Done does not run.
                    return true;
                } else {
                    return false;
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The background switches between dark blue and white as the field gains or
                    // loses focus.
                    teamNameET.setBackgroundColor(CreateProjectTeamActivity.this.getResources().getColor(
                            R.color.base_bg_dark_blue));
                } else {
                    teamNameET.setBackgroundColor(CreateProjectTeamActivity.this.getResources().getColor(
                            R.color.base_bg_white));
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_clear_btn:
                teamNameET.setText("");
                break;
            case R.id.common_complete_btn:
                // With no members, the tap does nothing beyond a log line.
                if (contacters.size() == 0) {
                    Log.i(TAG, "memberlist size is 0");
                    break;
                }
                UserInfo myself = MyApplication.getInstance().getLoginUser();
                // The logged-in user is inserted at index 0 unless an equal object is already in
                // the list. The insertion stays in contacters, so a second tap does not add it
                // again.
                if (!contacters.contains(myself)) {
                    contacters.add(0, myself);
                }
                Log.i(TAG, "Member context2: " + contacters);
                teamName = teamNameET.getText().toString().trim();
                NewGroupChatTask newGroupChatTask = new NewGroupChatTask(this, 0, 1, false);
                // The task runs on the shared common pool and receives the member list, the
                // trimmed name and 1.
                newGroupChatTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacters, teamName, 1);
                break;
            case R.id.add_project_person_img:
                showNextPage();
                break;
            case R.id.attender_area:
            case R.id.attender_img:
                showSelectedListPage();
                break;
            default:
                break;
        }
    }

    private void showSelectedListPage() {
        // With no members there is nothing to list, so the tap is ignored.
        if (VerifyUtil.isNullOrEmpty(contacters)) {
            return;
        }
        
        Intent i = new Intent(instance, SelectedListActivity.class);
        // Each member is added to SelectedDataStore's checked UI data and real data before the
        // list screen starts, so that screen can read the current members from it.
        for (Contacter cter : contacters) {
			SelectedDataStore.getIntance().addCheckedUIData(cter);
			SelectedDataStore.getIntance().addCheckedRealData(cter);
		}
        i.putExtra("extra_is_start_from_select", false);
        i.putExtra("extra_actionbar_title", R.string.contact_selected);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, 0);
    }

    private void showNextPage() {
        Intent i = new Intent(this, SelectContacterActivity.class);
        i.putExtra("extra_group_name", teamName);
        // The picker gets the current name twice: once as a plain extra and once inside
        // SelectFromCreateProjectTeam together with this class.
        i.putExtra("extra_select_from", new SelectFromCreateProjectTeam(getClass(), teamName));
        if (!VerifyUtil.isNullOrEmpty(contacters)) {
        	// The current members' user IDs are sent as an int array; for example, members with
        	// IDs 5 and 9 give [5, 9]. The extra is left out when there are no members.
        	List<Integer> selectedIds = new ArrayList<Integer>();
        	for (Contacter cter : contacters) {
        		selectedIds.add(cter.userID);
        	}
            if (!VerifyUtil.isNullOrEmpty(selectedIds)) {
                i.putExtra("extra_userid_list", listToArray(selectedIds));
            }
        }
        // Request code 32 is not checked in onActivityResult, nor is the result code; any non-null
        // data is merged.
        startActivityForResult(i, 32);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // The receiver is unregistered before instance is cleared and the superclass teardown
        // runs.
        BroadcastUtil.unregisterReceiver(receiver);
        instance = null;
        super.onDestroy();
    }
    
    private boolean allowsAdd(int userId) {
        // Returns true for any user ID except the app's own user ID.
        int appUserId = MyApplication.getInstance().getAppUserId();
        return userId != appUserId;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A return without data leaves the members unchanged.
        if (data == null) {
            LogUtil.w(TAG, "no data from activity result");
            return;
        }
        // Here the list is read as a Parcelable array list, while onNewIntent reads the same key
        // as a Serializable.
        List contacterList = data.getParcelableArrayListExtra("extra_contacter_list");
        if (contacterList != null && contacterList.size() != 0) {
            for (Contacter contacter : (List<Contacter>) contacterList) {
                if(!contacters.contains(contacter)){
                    contacters.add(contacter);
                }
            }
            updateAttenders();
            Log.i(TAG, "start fresh ContacterList");
        } else {
            LogUtil.w(TAG, "contacters is null");
        }
    }
    
    private void updateAttenders() {
        StringBuilder listPerson = new StringBuilder();
        int size = contacters.size();
        // An empty list resets the view to the owner-only state and disables the confirm button.
        if (size <= 0) {
            addAttenderTitle.setVisibility(View.VISIBLE);
            ownerText.setText(getString(R.string.ower));
            personListText.setVisibility(View.GONE);
            personCountText.setVisibility(View.GONE);
            nextStepBtn.setEnabled(false);
            return;
        }
        //设置下一步状态
        if(TextUtils.isEmpty(teamNameET.getText().toString().trim())){
            nextStepBtn.setEnabled(false);
        }else{
            nextStepBtn.setEnabled(true);
        }
        
        // Every name is followed by an ideographic comma, including the last one; for example,
        // members Li and Wang give "Li、Wang、".
        for (int i = 0; i < size; i++) {
            listPerson.append(contacters.get(i).realName + "\u3001");
        }
        Log.i(TAG, "listPerson: " + listPerson);
        
        ownerText.setText(getString(R.string.ower_and));
        addAttenderTitle.setVisibility(View.GONE);
        personListText.setText(listPerson);
        personListText.setVisibility(View.VISIBLE);
        personCountText.setVisibility(View.VISIBLE);
        // The displayed count is size + 1; for example, two members show 3.
        personCountText.setText(String.format(getString(R.string.chatoption_group_member_count), contacters.size() + 1));
    }
    
    @Override
    public void onBackPressed() {
        // Goes through backToPrevActivity, whose super call reaches BaseActivity's back handling.
        backToPrevActivity();
    }

    private void backToPrevActivity() {
        super.onBackPressed();
    }
    
    private int[] listToArray(List<Integer> list) {
        // Copies the IDs in order; an empty list gives an empty array.
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }
    
    @Override
    protected void onActivityPostCreate(Activity fromActivity) {
    }
    
    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }
}
