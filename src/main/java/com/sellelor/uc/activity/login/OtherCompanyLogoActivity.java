/*
 * Shows a full-screen image loaded from a file path in the intent, then after 1.5 s routes the
 * user onward. If the image cannot be loaded, it routes at once. The routing order is: phone
 * confirmation, then forced password change, then completing the profile, then the main screen,
 * finishing this activity each time.
 */
package com.sellelor.uc.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;

public class OtherCompanyLogoActivity
		extends Activity
{
	ImageView logoImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setContentView(R.layout.init_splash);
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		logoImage = (ImageView) findViewById(R.id.app_start_img);
		showSecondImg(getIntent().getStringExtra(Constants.EXTRA_PATH));
	}
	
	private void showSecondImg(String path)
	{
        Drawable d = Drawable.createFromPath(path);
		if (d != null)
		{
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < 16)
			{
				logoImage.setBackgroundDrawable(d);
			}
			else
			{
				logoImage.setBackground(d);
			}
			logoImage.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					enterNextScreen();
				}
			}, 1500L);
		}
		else
		{
			this.enterNextScreen();
		}
	}
	
	void enterNextScreen()
	{
		UserInfo user = MyApplication.getInstance().getLoginUser();
		boolean phoneConfirmed = SystemInit.isPhoneConfirmed(user.userAccount);
		if (!phoneConfirmed)
		{
			startActivity(new Intent(OtherCompanyLogoActivity.this, ConfirmPhoneNumberActivity.class));
			finish();
			return;
		}
		
		if (user.needModifyInitialPwd()) //检查密码有效性
		{
			Intent intent = new Intent(this, InitialPwdModifyActivity.class);
			// Flag 1 is for a first login, 2 is for a reset password and 3 is for an expired
			// password. If none of these applies, no flag is sent and InitialPwdModifyActivity
			// receives its default of 0.
			if (user.firstLoginApp)
			{
				intent.putExtra("extra_flag", 1);
			} else if(user.needInitialPwdModify){
			    intent.putExtra("extra_flag", 2);
			} else{
			    if (user.pwdExpiredDays <= 0){
			        intent.putExtra("extra_flag", 3);
			    }
			}
			startActivity(intent);
			finish();
		}
		else if (user.needCompleteInfo())
		{
			Intent intent = new Intent(this, CompleteUserInfoActivity.class);
			intent.putExtra("extra_flag", true);
			startActivity(intent);
			finish();
		}
		else
		{
		    Intent intent = new Intent(this, MainActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        this.startActivity(intent);
	        this.finish();
		}
	}
}
