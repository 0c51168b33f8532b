/*
 * Provides an on-screen dial pad that types into an EditText owned by the host activity, not one
 * of its own. The host must implement OnDialpadFragmentInteractionListener. onAttach casts the
 * host to it, and showDialPanel takes the edit field from it and installs RingOutKeyListener.
 * Button clicks become Android key codes that are fed straight into that listener's onKeyDown, so
 * character filtering and deletion go through one path. The host reports text changes through
 * onNumberInputChange, which shows or hides the delete and contacts buttons, and it calls
 * isPointInDialpad for vertical hit-testing of touches.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment must
 * implement the {@link DialpadFragment.OnDialpadFragmentInteractionListener} interface to
 * handle interaction events.
 */
public class DialpadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "DialpadFragment";
	/**
	 * Host activity cached in onCreate and dropped in onDetach.
	 */
	private Activity instance;
	/**
	 * Host cast in onAttach and cleared in onDetach, which is why the click handlers null-check
	 * it.
	 */
	private OnDialpadFragmentInteractionListener mListener;
	
	/**
	 * 按键拨号面板
	 */
	private TableLayout mDialPanel;
	
	/**
	 * 拨号面板是否正在显示
	 */
	private boolean isPanelShowing;
	
	/**
	 * 使用通讯录号码按钮
	 */
	private ImageView mAddLocalBtn;
	
	/**
	 * 拨号按钮
	 */
	private ImageView mCallBtn;
	
	/**
	 * 删除键盘拨号的字符
	 */
	private ImageView mDelBtn;
	
	/**
	 * 显示键盘拨号面板按钮
	 */
	private ImageView mOpenPanelBtn;
	
	/**
	 * 输入访问地址的文本框
	 */
	private EditText mPhoneNumEdit;
	
	private boolean mKeyTonesEnabled;
	/**
	 * The only characters RingOutKeyListener accepts: the digits, '*', '#' and also '+'.
	 */
	private static final char[] DIAL_CHARS = {'+', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};
	/**
	 * Kept from onViewCreated so isPointInDialpad can measure the fragment's on-screen extent.
	 */
	private View rootView;
	public DialpadFragment() {
		// Required empty public constructor
	}

	/**
	 * Caches the host activity before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getActivity();
		initSettings();
	}

	/**
	 * attachToRoot is false because the Fragment framework adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.call_dial_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.i(TAG, "onViewCreated");
		this.rootView = view;
		// initView must run before initListener, since initListener sets listeners on the button
		// fields that initView assigns.
		initView(view);
		initListener(view);
	}
	
	private void initView(View root) {
		mDialPanel = (TableLayout) root.findViewById(R.id.dialpad_number_btn_area);
		mCallBtn = (ImageView) root.findViewById(R.id.call_dialpad_call_btn);
		mOpenPanelBtn = (ImageView) root.findViewById(R.id.call_dialpad_open_btn);
        mDelBtn = (ImageView) root.findViewById(R.id.call_dialpad_del_btn);
        mAddLocalBtn = (ImageView) root.findViewById(R.id.call_dialpad_addlocal_btn);

		// Delete and add-from-contacts start hidden, and onNumberInputChange reveals them once the
		// field has text.
		mDelBtn.setVisibility(View.GONE);
		mAddLocalBtn.setVisibility(View.GONE);
	}
	
	private void initListener(View root) {
		mCallBtn.setOnClickListener(this);
		mOpenPanelBtn.setOnClickListener(this);

        mDelBtn.setOnClickListener(this);
        mDelBtn.setOnLongClickListener(this);
        mAddLocalBtn.setOnClickListener(this);

		// Every key button shares this fragment as its click handler, and onClick dispatches on
		// the view id.
		root.findViewById(R.id.common_button_number_0).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_1).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_2).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_3).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_4).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_5).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_6).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_7).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_8).setOnClickListener(this);
		root.findViewById(R.id.common_button_number_9).setOnClickListener(this);
		root.findViewById(R.id.common_button_star).setOnClickListener(this);
		root.findViewById(R.id.common_button_sharp).setOnClickListener(this);

		// Only delete and 0 get long-click handling. onLongClick returns true for 0, which
		// consumes the press, so a long press on 0 inserts nothing.
		root.findViewById(R.id.common_button_number_0).setOnLongClickListener(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 必须实现事件监听
		try {
			// If the host does not implement the interface, the cast fails here with a
			// ClassCastException that names the activity.
			mListener = (OnDialpadFragmentInteractionListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach mPhoneNumEdit is null until showDialPanel runs again, and every key
		// injection and long-press clear depends on it.
		mPhoneNumEdit = null;
		instance = null;
		mListener = null;
	}
	
	/**
	 * 按键拨号当中的按钮点击事件
	 * 1、打开按键拨号面板按钮	2、删除按键拨号字符按钮
	 * 3、直接拨打访问地址按钮	4、使用通讯录号码按钮
	 */
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.call_dialpad_del_btn) {
			// Delete sends KEYCODE_DEL through the same path as the digits, so
			// RingOutKeyListener's selection-aware deletion handles it.
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			injectKeyEvent(KeyEvent.KEYCODE_DEL);

		} else if (i == R.id.call_dialpad_call_btn) {//直接拨打
			// The call and contacts buttons only notify the host, and do nothing if the fragment
			// is detached.
			if (mListener != null)
				mListener.onCallBtnClicked();

		} else if (i == R.id.call_dialpad_addlocal_btn) {//使用通讯录
			if (mListener != null)
				mListener.onAddLocalBtnClicked();

		} else if (i == R.id.call_dialpad_open_btn) {//打开按键拨号面板
			showDialPanel();

		} else if (i == R.id.common_button_number_0) {
			// The installed key listener maps each code to its character and rejects anything
			// outside DIAL_CHARS.
			injectKeyEvent(KeyEvent.KEYCODE_0);
		} else if (i == R.id.common_button_number_1) {
			injectKeyEvent(KeyEvent.KEYCODE_1);
		} else if (i == R.id.common_button_number_2) {
			injectKeyEvent(KeyEvent.KEYCODE_2);
		} else if (i == R.id.common_button_number_3) {
			injectKeyEvent(KeyEvent.KEYCODE_3);
		} else if (i == R.id.common_button_number_4) {
			injectKeyEvent(KeyEvent.KEYCODE_4);
		} else if (i == R.id.common_button_number_5) {
			injectKeyEvent(KeyEvent.KEYCODE_5);
		} else if (i == R.id.common_button_number_6) {
			injectKeyEvent(KeyEvent.KEYCODE_6);
		} else if (i == R.id.common_button_number_7) {
			injectKeyEvent(KeyEvent.KEYCODE_7);
		} else if (i == R.id.common_button_number_8) {
			injectKeyEvent(KeyEvent.KEYCODE_8);
		} else if (i == R.id.common_button_number_9) {
			injectKeyEvent(KeyEvent.KEYCODE_9);
		} else if (i == R.id.common_button_star) {
			injectKeyEvent(KeyEvent.KEYCODE_STAR);
		} else if (i == R.id.common_button_sharp) {
			injectKeyEvent(KeyEvent.KEYCODE_POUND);
		}
	}

	public boolean onLongClick(View v) {
		int i = v.getId();
		if (i == R.id.call_dialpad_del_btn) {
			// A long press on delete empties the whole field. setPressed(false) clears the
			// button's pressed look, and returning true stops a click from following.
			mPhoneNumEdit.getEditableText().clear();
			mDelBtn.setPressed(false);
			return true;

		} else if (i == R.id.common_button_number_0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * 将键值信息注入
	 * @param keyCode
	 */
	private void injectKeyEvent(int keyCode) {
		// Calls the key listener directly with a synthetic ACTION_DOWN event instead of
		// dispatching a key to the view. Requires mPhoneNumEdit to have been set by
		// initDependency.
		mPhoneNumEdit.getKeyListener().onKeyDown(mPhoneNumEdit, mPhoneNumEdit.getEditableText(), keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private void initDependency() {
		// The edit field is fetched from the host each time. A null result throws a
		// NullPointerException naming the host.
		mPhoneNumEdit = mListener.getNumEditView();

		if (mPhoneNumEdit == null) {
			throw new NullPointerException("Not found numEditView in " + mListener.toString());
		}

		// Replacing the field's key listener means hardware keys also pass through
		// RingOutKeyListener, not only injected ones.
		mPhoneNumEdit.setKeyListener(new RingOutKeyListener());
	}

    /**
     * 显示拨号键盘面板
     */
	public void showDialPanel() {
        // Resolves the edit field first, because the panel's buttons inject into it.
        initDependency();
        Animation anim = AnimationUtil.loadAnimation(getActivity(), R.anim.dialpad_trans_up);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The call button appears and the open button disappears only once the slide-up
                // finishes.
                mCallBtn.setVisibility(View.VISIBLE);
                mOpenPanelBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mDialPanel.startAnimation(anim);
        // The panel becomes visible at once so the animation is drawn. isPanelShowing flips
        // immediately, not when the animation ends.
        mDialPanel.setVisibility(View.VISIBLE);

        isPanelShowing = true;
	}

    /**
     * 隐藏拨号键盘面板
     */
	public void hideDialPanel() {
        // Unlike showDialPanel, this does not touch the edit field.
        Animation anim = AnimationUtil.loadAnimation(getActivity(), R.anim.dialpad_trans_down);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCallBtn.setVisibility(View.GONE);
                mOpenPanelBtn.setVisibility(View.VISIBLE);
                // The panel stays visible during the slide-down and is set to GONE only at the
                // end, otherwise the animation would not show.
                mDialPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mDialPanel.startAnimation(anim);
        isPanelShowing = false;
	}

    /**
     * 是否正在显示键盘拨号面板
     * @return
     */
    public boolean isDialpadShowing() {
        return isPanelShowing;
    }

    /**
     * 输入框内容发生变化
     * @param num 输入框内容
     */
    public void onNumberInputChange(String num) {
        // isEmpty is true for both null and "", so either hides the two buttons.
        if (TextUtils.isEmpty(num)) {
            mDelBtn.setVisibility(View.GONE);
            mAddLocalBtn.setVisibility(View.GONE);
        } else {
            mDelBtn.setVisibility(View.VISIBLE);
            mAddLocalBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断坐标是否位于拨号面板
     * @param pointX
     * @param pointY
     * @return
     */
    public boolean isPointInDialpad(float pointX, float pointY) {
        // The logged getY is relative to the parent, while the test below uses the on-screen
        // position.
        LogUtil.d(TAG, "isPointInDialpad->pointY = %f, rootStartY = %f, height = %d", pointY, rootView.getY(), rootView.getMeasuredHeight());
        // Only the vertical span is checked and pointX is ignored. The bounds are strict: with the
        // root at screen y 800 and height 600, y 801 to 1399 is inside, while 800 and 1400 are
        // not.
        float rootStartY = getAbsoluteY(rootView);
        float rootEndY = rootStartY + rootView.getMeasuredHeight();

        if (pointY > rootStartY && pointY < rootEndY) {
            return true;
        } else {
            return false;
        }
    }

    private static float getAbsoluteY(View view) {
        int[] location = new int[2];
        // getLocationOnScreen fills [x, y], and only y is returned.
        view.getLocationOnScreen(location);

        return location[1];
    }

	private void initSettings() {
	}
	
	private void playTone(View v, int tone, int dur) {
	}

    /**
     * Handles delete and back itself, limits typed characters to DIAL_CHARS and passes every other
     * key to DialerKeyListener.
     */
    private class RingOutKeyListener extends DialerKeyListener {

        /**
         * 点击输入框删除按钮键值变化监听
         */
		@Override
		public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL :
                    Editable mEditable = mPhoneNumEdit.getEditableText();
                    int selectionStart = mPhoneNumEdit.getSelectionStart();
                    int selectionEnd = mPhoneNumEdit.getSelectionEnd();

                    // With the cursor at 0 and no selection there is nothing to delete, but the
                    // key is still consumed.
                    if (selectionStart <= 0 && selectionEnd <= 0) {
                        return true;
                    } else if (selectionEnd > selectionStart) {
                        // A selected range is removed whole, and the cursor ends at its start.
                        mEditable.delete(selectionStart, selectionEnd);
                    } else if (selectionStart > 0) {
                        // With no selection the character before the cursor goes. For "1234" with
                        // the cursor at 3, delete(2,3) gives "124" with the cursor at 2.
                        mEditable.delete(selectionStart - 1, selectionStart);
                        selectionStart = selectionStart - 1;
                    } else {
                        return true;
                    }

                    // The text is written back with setText, so the saved cursor must be restored
                    // afterwards.
                    mPhoneNumEdit.setText(mEditable.toString());
                    mPhoneNumEdit.setSelection(selectionStart);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back is reported as not consumed, so it keeps going to other handlers.
                    return false;
                default :
                    // Other keys go to DialerKeyListener, and its result says whether the key was
                    // handled.
                    return super.onKeyDown(view, content, keyCode, event);
            }
            // Reached only from the delete case, which always reports the key as handled.
            return true;
		}

        /**
         * 输入框可以接受的字符
         * @return
         */
		@Override
		protected char[] getAcceptedChars() {
            // The superclass uses this set to decide which characters a key may insert.
            return DIAL_CHARS;
		}

		@Override
		public int getInputType() {
			return super.getInputType();
		}
	}

	/**
	 * Contract for the host: getNumEditView must return non-null by the time showDialPanel is
	 * called.
	 */
	public interface OnDialpadFragmentInteractionListener {
		TextView getCountryCodeTextView();
		EditText getNumEditView();
		void onCallBtnClicked();
		void onAddLocalBtnClicked();
	}
}
