/*
 * Shows a loading dialog with a spinning image and a message; the animation is restarted on each
 * show and cleared on dismissal. The dialog registers itself as its own cancel and dismiss
 * listener, so a user cancel reports onManualCancel while closeDismiss reports onAutoCancel before
 * closing. The show methods schedule, through TimerUtil, a task that makes the dialog cancelable
 * and closable by an outside touch.
 */
package com.sellelor.sdk.control.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.util.TimerUtil;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
	
	/**
	 * Optional; both callbacks are skipped while it is null.
	 */
	private OnLoadingDialogListener mLoadingDialogListener;
	
	public  void setOnLoadingDialogListener(OnLoadingDialogListener listener)
	{
		this.mLoadingDialogListener = listener;
	}
	
	private Context mContext;
	
	private CharSequence mMessage;

    ImageView loadingImage;
    
    /**
     * @param pContext 上下文
     * @param pMessage 待显示信息
     */
    public LoadingDialog(Context pContext, String pMessage)
    {
        super(pContext, R.style.loading_dialog);
        mContext = pContext;
        mMessage = pMessage;
        // These two calls wire up onDismiss and onCancel; a later setOnDismissListener or
        // setOnCancelListener call would replace them and stop the animation cleanup and listener
        // reports.
        this.setOnDismissListener(this);
        this.setOnCancelListener(this);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        
        setContentView(R.layout.gsdk_control_loading_dialog);

        loadingImage = (ImageView) findViewById(R.id.img);
        TextView tipTextView = (TextView) findViewById(R.id.tipTextView);

        startAnimation();

        tipTextView.setText(mMessage);
    }
    
    private void startAnimation()
    {
    	Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.gsdk_control_loading_animation);    // 加载动画
        loadingImage.startAnimation(anim);
    }
    
    @Override
    public void show()
    {
    	super.show();

        // Restarts the rotation that onDismiss cleared, so a dialog shown again after dismissal
        // spins again.
        startAnimation();
    	
		/**
		 * 开启定时器，在默认时间后可以退出。
		 */
		TimerUtil.execute(new Runnable()
		{
			@Override
			public void run()
			{
				LoadingDialog.this.setCancelable(true);
				LoadingDialog.this.setCanceledOnTouchOutside(true);
			}
		}, 3000);
    }
    
    
    public void show(int waitTime)
    {
    	super.show();
    	
    	startAnimation();
    	
    	/**
		 * 开启定时器，在指定时间后可以退出。
		 */
    	if(waitTime > 0) {
			TimerUtil.execute(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.this.setCancelable(true);
					LoadingDialog.this.setCanceledOnTouchOutside(true);
				}
			}, waitTime);
		}
    }
    
    public void closeDismiss()
    {
    	if(null != this.mLoadingDialogListener)
    	{
    		// Reported before dismiss; dismiss does not pass through onCancel, so onManualCancel
    		// is not also fired on this path.
    		this.mLoadingDialogListener.onAutoCancel();
    	}
    	dismiss();
    }

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		loadingImage.clearAnimation();
        if (loadingImage != null)
        {
            loadingImage.clearAnimation();
        }
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Reached when the dialog is cancelled, for example by the back key or an outside touch
		// once the timer has enabled it.
		if(null != this.mLoadingDialogListener)
    	{
    		this.mLoadingDialogListener.onManualCancel();
    	}
	}

    /**
     * Separates closing by code through closeDismiss from closing by the user through cancel.
     */
    public interface OnLoadingDialogListener
    {
        public void onAutoCancel();
        public void onManualCancel();
    }
}
