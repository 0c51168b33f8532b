/*
 * Turns wired-headset broadcasts into named listener callbacks and controls the speakerphone. init
 * stores the context, fetches the AudioManager and registers one receiver for headset-plug and
 * becoming-noisy intents, and unInit reverses that. A plug intent with a non-zero state emits
 * onHeadsetPlugin and then switches the speaker off, which also emits onSpeakerOff. A
 * becoming-noisy intent emits onHeadsetPlugout. Events pass through the inner broadcaster straight
 * into the inherited reflective traversal on the thread that raised them, and headset events are
 * dropped when no listener is registered.
 */
package com.tang.eventmodel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class CHeadsetPlugEventModel extends CListenerWrapper<IHeadsetPlugEventListener> implements IHeadsetPlugEventModel
{
    private static final String TAG = "CHeadsetPlugEventModel";
    
    private Context mContext = null;
    private CModelBroadcastor mBroadcastor = new CModelBroadcastor();
    private AudioManager mAudioManager = null;
    /**
     * Holds the last value passed to toggleLoudSpeaker.
     */
    private boolean mOpenSpeakerManually = false;
    
    /**
     * Forwards each notifyListeners overload to the traverseListeners overload of the same shape
     * on the enclosing model, so an event name becomes the listener method name; the model calls
     * notifyListeners directly, so the main-thread posting in broadcastEvent is bypassed.
     */
    protected class CModelBroadcastor extends CMainThreadBroadcast
    { 
        @Override
        protected void notifyListeners(String eventName)
        {
            traverseListeners(eventName);
        }    

        @Override
        protected void notifyListeners(String eventName, Object param)
        {
            traverseListeners(eventName,param);
        }

        @Override
        protected <ParamType> void notifyListeners(String eventName,
                ParamType param, Class<ParamType> paramClass)
        {
            traverseListeners(eventName,param,paramClass);
        }

        @Override
        protected <Param1Type, Param2Type> void notifyListeners(
                String eventName, Param1Type param1,
                Class<Param1Type> paramClass1, Param2Type param2,
                Class<Param2Type> paramClass2)
        {
            traverseListeners(eventName,param1,paramClass1,param2,paramClass2);
        }
    };
    
    @SuppressLint("NewApi")
    private BroadcastReceiver _headsetEventReceiver = new BroadcastReceiver(){  
        @Override
        public void onReceive(Context context, Intent intent)
        {  
            String action = intent.getAction();
            Log.d(TAG, "Receive headset event :" + action);
            if( action.equalsIgnoreCase( Intent.ACTION_HEADSET_PLUG ))
            {
                if (intent.hasExtra("state"))
                {
                    if (intent.getIntExtra("state", 0) != 0)
                    {
                        Log.d(TAG, "headset plug in...");
                        
                        headsetConnected();
                    }
                }
            }
            else if (action.equalsIgnoreCase( AudioManager.ACTION_AUDIO_BECOMING_NOISY ))
            {
                headsetDisconnected();
            }
        }
    };  
    
    /**
     * Applies the setting, then reports it as onSpeakerOn or onSpeakerOff. Turning the speaker off
     * also sets the mode to in-communication on Honeycomb and later, or to in-call before that;
     * turning it on leaves the mode unchanged. mAudioManager is dereferenced, so init with a
     * non-null context must run first. Always returns 0.
     */
    private int SetPlayoutSpeaker(boolean loudspeakerOn) 
    {      
        mAudioManager.setSpeakerphoneOn(loudspeakerOn);
        if (loudspeakerOn == false)
        {
            mAudioManager.setMode(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? AudioManager.MODE_IN_COMMUNICATION :  AudioManager.MODE_IN_CALL);            
        }
        
        mBroadcastor.notifyListeners(loudspeakerOn? "onSpeakerOn" : "onSpeakerOff");
        
        return 0;
    }
    
    /**
     * With no listener it returns before notifying, so the speaker is left as it is; otherwise
     * listeners get onHeadsetPlugin before onSpeakerOff.
     */
    private void headsetConnected()
    {
       Log.d(TAG, "headset connected.....");

       if (!hasListener())
       {
           return;
       }
       mBroadcastor.notifyListeners("onHeadsetPlugin");
       
       Log.d(TAG, "close playouAudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);t speaker.....");
       SetPlayoutSpeaker(false);
    }
    
    /**
     * Only notifies, and the speaker state is logged but not changed; the log shows false when
     * mAudioManager is null.
     */
    private void headsetDisconnected()
    {
       Log.d(TAG, "headset disconnected.....");
       if (!hasListener())
       {
           return;
       }
       mBroadcastor.notifyListeners("onHeadsetPlugout");
       Log.d(TAG, "playout speaker open status :" + (mAudioManager != null && mAudioManager.isSpeakerphoneOn()));
    }
    
    /**
     * Because the headset-plug broadcast is sticky, registering may deliver the current plug state
     * at once.
     */
    private void registerHeadsetPlugEvent()
    {
        if (mContext != null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mContext.registerReceiver(_headsetEventReceiver, filter);
        }
        else
        {
            Log.e(TAG, "NULL Context, cannot register headset event monitor!");
        }
    }
    
    public void init(Context context)
    {
        mContext = context;
        Log.v(TAG, "CHeadsetPlugEventModel init ->");
        
        // The AudioManager is fetched only once, so a later init with another context keeps the
        // first one until unInit. With a null context no receiver is registered.
        if (mAudioManager == null && mContext != null)
        {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        
        registerHeadsetPlugEvent();
    }

    /**
     * Undoes init when the owner is destroyed: the receiver is unregistered, and the context and the
     * AudioManager fetched from it are let go.
     */
    public void unInit()
    {
        if (mContext != null)
        {
            mContext.unregisterReceiver(_headsetEventReceiver);
            mContext = null;
        }
        mAudioManager = null;
    }

    /**
     * Unlike the headset handlers, this sends onSpeakerOn or onSpeakerOff without checking
     * hasListener; with an empty registry the traversal simply finds nobody.
     */
    @Override
    public int toggleLoudSpeaker(boolean enable)
    {
        mOpenSpeakerManually = enable;
        
        Log.d(TAG, "ToggleLoudSpeaker->, enable = " + enable);
        
        return SetPlayoutSpeaker(enable);
    }

    @Override
    public boolean isHeadsetConnected()
    {
        // Reports false until init has obtained an AudioManager, and again after unInit.
        if( mAudioManager != null )
        {
            return mAudioManager.isWiredHeadsetOn();
        }
        
        return false;
    }

    @Override
    public void registerListener(IHeadsetPlugEventListener listener)
    {
        super.registerListener(listener);
    }

    @Override
    public void unRegisterListener(IHeadsetPlugEventListener listener)
    {
        super.unRegisterListener(listener);
    }
}
