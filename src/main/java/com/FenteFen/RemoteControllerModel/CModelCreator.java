/*
 * Keeps a single static CModelCreator, and through it one CRemoteControllerModel, behind the
 * static init, unInit and getRCModel calls, with a read-write lock guarding the shared field. init
 * creates the holder and then initialises its model with the given Context. getRCModel hands that
 * model out as IRemoteControllerModel. unInit shuts the model down before clearing the holder, so
 * getRCModel returns null before init and after unInit.
 */
package com.FenteFen.RemoteControllerModel;

import android.content.Context;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class CModelCreator
{
    private static final ReentrantReadWriteLock f_clInstanceLock;
    private static CModelCreator s_clInstance;
    private CRemoteControllerModel m_clRCModel;
    
    static
    {
        f_clInstanceLock = new ReentrantReadWriteLock();
        CModelCreator.s_clInstance = null;
    }
    
    private CModelCreator() {
        this.m_clRCModel = new CRemoteControllerModel();
    }
    
    public static boolean init(final Context context) {
        // createInstance returns false when an instance already exists, so a second init without
        // an unInit in between returns false and does not initialise the model again.
        if (createInstance()) {
            final CModelCreator clInstance = getInstance();
            if (clInstance != null) {
                return clInstance.executeInit(context);
            }
        }
        return false;
    }
    
    public static void unInit() {
        final CModelCreator clInstance = getInstance();
        // The model is shut down while the holder is still reachable, and the holder is cleared
        // only afterwards.
        if (clInstance != null) {
            clInstance.executeUnInit();
            destroyInstance();
        }
    }
    
    public static IRemoteControllerModel getRCModel() {
        final CModelCreator clInstance = getInstance();
        if (clInstance != null) {
            return clInstance.m_clRCModel;
        }
        return null;
    }
    
    private static boolean createInstance() {
        boolean created = false;
        // The unlocked null check skips the write lock once an instance exists; it is repeated
        // under the lock, so callers that race past the first check still create only one
        // instance.
        if (CModelCreator.f_clInstanceLock != null && CModelCreator.s_clInstance == null) {
            CModelCreator.f_clInstanceLock.writeLock().lock();
            if (CModelCreator.s_clInstance == null) {
                CModelCreator.s_clInstance = new CModelCreator();
                if (CModelCreator.s_clInstance != null) {
                    created = true;
                }
            }
            CModelCreator.f_clInstanceLock.writeLock().unlock();
        }
        return created;
    }
    
    private static void destroyInstance() {
        if (CModelCreator.f_clInstanceLock != null) {
            CModelCreator.f_clInstanceLock.writeLock().lock();
            CModelCreator.s_clInstance = null;
            CModelCreator.f_clInstanceLock.writeLock().unlock();
        }
    }
    
    private static CModelCreator getInstance() {
        CModelCreator s_clInstance = null;
        CModelCreator.f_clInstanceLock.readLock().lock();
        if (CModelCreator.s_clInstance != null) {
            s_clInstance = CModelCreator.s_clInstance;
        }
        CModelCreator.f_clInstanceLock.readLock().unlock();
        return s_clInstance;
    }
    
    private boolean executeInit(final Context context) {
        return this.m_clRCModel != null && this.m_clRCModel.init(context);
    }
    
    private void executeUnInit() {
        if (this.m_clRCModel != null) {
            this.m_clRCModel.unInit();
        }
    }
}
