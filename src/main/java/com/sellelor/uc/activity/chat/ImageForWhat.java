/*
 * Base for the action taken once images are picked for some screen: a subclass passes a type code
 * up and implements onFinish, and being Serializable lets an instance be stored in a Bundle.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

/** 
 * <p>
 * 用于插入图片到不同的界面，选择完成后再执行相应的动作
 * <p>
 */
public abstract class ImageForWhat implements Serializable
{

    // --- 类变量
    private static final long serialVersionUID = 1L;

    protected ImageForWhat()
    {
        
    }
                
    public ImageForWhat(int type)
    {
        this.type = type;
        // 类型2不显示combox
        if (type == 2)
        {
            // Every other type, and the no-argument constructor, keep the flag at true.
            comboxFlag = false;
        }
    }

    // --- 对象变量

    protected int type;

    protected boolean comboxFlag = true;

    public boolean isComboxFlag()
    {
        return comboxFlag;
    }
    
    public abstract <T> void onFinish(Context ctx, Bundle data, List<T> newLst);
    
}
