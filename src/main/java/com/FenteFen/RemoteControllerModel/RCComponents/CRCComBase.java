package com.FenteFen.RemoteControllerModel.RCComponents;

import android.content.Context;

import com.FenteFen.RemoteControllerModel.IRemoteControllerModel;

/**
 * Description: Com Base
 */
public abstract class CRCComBase implements IRemoteControllerModel {

    /**
     * Init
     */
    public abstract boolean init(final Context context);

    /**
     * UnInit
     */
    public abstract void unInit();
}
