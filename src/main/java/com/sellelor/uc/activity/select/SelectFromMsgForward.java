/*
 * Sets up the member picker for forwarding an already chosen message, and then hands the selection
 * to a forwarding listener. There are two entry points. Picking a discussion asks the user to
 * confirm and then calls onForwardToDiscussion. Picking a list checks the message, emptiness and
 * the member cap, and then calls onForward. The default listener sends every message to every
 * destination through MessageSender and shows one combined result. When the prompt is dismissed,
 * it closes the hosting activity. The message and the listener are set once in the constructor and
 * shared by both paths.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.MessageForwardContent;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectFromMsgForward extends SelectFromWhere {
    private static final String TAG = "SelectFromMsgForward";
	private static final long serialVersionUID = 2286273995491662865L;
	/**
	 * Set only by the constructor, which rejects null, so both doneSelect paths use the same
	 * listener.
	 */
	protected OnMessageForwardListener forwardListener;
    /**
     * Holds either a single message or an ArrayList of messages; the default onForward treats an
     * ArrayList as a batch and sends each element separately.
     */
    protected Serializable message;
    
    public SelectFromMsgForward(Class<?> callbackTarget, Serializable msg) {
        // Uses DefaultOnMessageForwardListener when the caller supplies no listener.
        this(callbackTarget, msg, new DefaultOnMessageForwardListener());
    }
    
    public SelectFromMsgForward(Class<?> callbackTarget, Serializable msg, OnMessageForwardListener listener) {
        super(5, new SelectScope(false, true, true, true, false, true));
        // A null message or listener fails fast here instead of surfacing later inside a dialog
        // callback.
        if (msg == null || listener == null) {
            throw new NullPointerException("Invalid param null in SelectFromMsgForward Constructor method ");
        }
        this.message = msg;
        this.forwardListener = listener;
    }
    
    @Override
    public void doneSelect(final Context context, final Discussion selectedGroup) {
    	// The discussion path needs confirmation first; the prompt text is formatted with the
    	// group's name, and only the positive button forwards, while the negative one just logs.
    	PromptUtil.showAlertMessage(null, String.format(context.getString(R.string.chat_forward_group_msg), selectedGroup.name), context, new DialogInterface.OnClickListener() {
    		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.i(TAG, "doneSelect->msg = %s",  message);
		    	
		        if (forwardListener != null) {
		            forwardListener.onForwardToDiscussion(context, selectedGroup, message);
		        } else {
		            LogUtil.w(TAG, "doneSelect->Invalid listener null");
		        }
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "doneSelect->user canceled dialog");
			}
		}, false);
    }
    
    @Override
    public String getOverMaximumMemberMsg() {
        // Text for the over-limit case; it is read from application resources because this method
        // receives no context.
        return MyApplication.getInstance().getResources().getString(R.string.msg_forward_max_count);
    }
    
    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        // Checks run in order: message present, list non-empty, under the member cap; each failing
        // check returns without forwarding, and only the missing-message case shows the user a
        // prompt.
        if (message == null) {
            LogUtil.w(TAG, "doneSelect->invalid param of msg null");
            PromptUtil.showProgressResult(context, context.getString(R.string.chat_forward_paramempty_msg), -1, null);
            return;
        }

        if (VerifyUtil.isNullOrEmpty(selectedList)) {
            LogUtil.w(TAG, "doneSelect->Invalid param of selectedList null or empty");
            return;
        }

        // A true result drops the selection here; any user feedback for the over-limit case is
        // left to the inherited check.
        if (isOverMaximumMemberCount(context, selectedList)) {
            return;
        }
 
        if (forwardListener != null) {
            forwardListener.onForward(context, selectedList, message);
        } else {
            LogUtil.w(TAG, "forwardToGrp->Invalid listener null");
        }
    }
    
    @Override
    public int getSelectableMaximumMemberCount() {
        // This flow caps a forward at nine destinations.
        return 9;
    }
    
    @Override
    public boolean isGroupToContacter() {
        return false;
    }
    
    @Override
    public boolean isShowGroup() {
        return true;
    }
    
    @Override
    public boolean isSetResult() {
        return true;
    }

    /**
     * Default forwarding behaviour: opens a chat for contacter or discussion targets, or sends
     * directly to a mixed list and reports a single combined outcome.
     */
    public static class DefaultOnMessageForwardListener implements OnMessageForwardListener {
		private static final long serialVersionUID = 1434283594408177331L;

		@Override
        public void onForwardToContacters(Context context, ArrayList<Contacter> selectedContacters, Serializable msg) {
            // Passes a fresh copy of the selection, so the helper does not hold the caller's list.
            ChatSessionHelper.startNewChat(context, new ArrayList<Contacter>(selectedContacters), msg, 2, false);
        }
        
        @Override
        public void onForwardToDiscussion(Context context, Discussion selectedGroup, Serializable msg) {
        	ChatSessionHelper.startGroupChat(context, selectedGroup, msg);
        }

       @Override
        public <T> void onForward(final Context context, ArrayList<T> selectedList, final Serializable msg) {
        	// Every message goes to every destination once; for example, 3 destinations and a
        	// 2-message batch make 6 sends.
        	boolean success = false;
        	if(VerifyUtil.isNullOrEmpty(selectedList)) {
        		LogUtil.w(TAG, "onForward->Invalid param of selectedList null or empty");
        		return;
        	}
        	
        	ArrayList<Serializable> msgList = new ArrayList<Serializable>();
        	if(msg instanceof ArrayList<?>) {
        		// Unchecked cast: the elements of an ArrayList payload are assumed to be
        		// Serializable messages.
        		msgList = (ArrayList<Serializable>) msg;
        	} else {
        		msgList.add(msg);
        	}
        	
        	// Counts successful sends across all destination-message pairs; the failure text
        	// appears only when the count stays 0, so partial success still reports success.
        	int succ = 0;
        	// Carries only the error code into the prompt, set to -1 when nothing was sent.
        	ReturnMessage result = new ReturnMessage();
        	for(T dest : selectedList) {
        		for(Serializable m : msgList) {
        			success = MessageSender.sendMessage(dest, m);
        			if(success){
        				succ++;
        			}
        		}
        	}
        	
        	String progressResult = context.getString(R.string.msg_forward_success);
        	if (succ == 0) {
        		progressResult = context.getString(R.string.msg_forward_failed);
        		result.errorCode = -1;
        	}
        	
            PromptUtil.showProgressResult(context, progressResult, result.errorCode, new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The hosting activity closes only after the user dismisses the result. The
					// broadcast is nested inside the Activity check, so it fires only for
					// MessageForwardContent payloads sent from an Activity context.
					if (context instanceof Activity) {
                        ((Activity)context).finish();
                        
                        if (msg instanceof MessageForwardContent) {
                            Intent intent = new Intent("com.sellelor.uc.action.forward");
                            BroadcastUtil.sendBroadcast(intent);
                        }
                    }
				}
			});
        }
    }
    
    /**
     * Extends Serializable so the listener can be stored alongside the serializable message.
     */
    public interface OnMessageForwardListener extends Serializable {
        public void onForwardToContacters(Context context, ArrayList<Contacter> contacters, Serializable msg);
        
        public void onForwardToDiscussion(Context context, Discussion group, Serializable msg);
        
        public <T> void onForward(Context context, ArrayList<T> destList, Serializable msg);
    }
}
