/*
 * Lazily builds a shared QSRemoteControlCreator held in a static field and hands out the
 * QSRemoteControlSDKImpl it owns. getRemoteControlSDK first reads that field under the read lock.
 * Only when the read yields null does it call createInstance, which checks again under the write
 * lock before constructing. Construction builds the SDK implementation, so the first call also
 * registers that implementation on EventBus.
 */
package com.sellelor.sdk.control.sdk;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class QSRemoteControlCreator {

    /**
     * Built once per creator in the constructor and handed out as the IQSRemoteControlSDK.
     */
    private QSRemoteControlSDKImpl mRemoteControllerSDK;

    private static QSRemoteControlCreator mRemoteControlCreator = null;
    /**
     * The read lock guards lookups of mRemoteControlCreator and the write lock guards its
     * creation.
     */
    private static final ReentrantReadWriteLock f_clInstanceLock = new ReentrantReadWriteLock();

    public QSRemoteControlCreator() {
        mRemoteControllerSDK = new QSRemoteControlSDKImpl();
    }

    public static IQSRemoteControlSDK getRemoteControlSDK() {
        QSRemoteControlCreator remoteControlCreator = getInstance();
        if (remoteControlCreator != null) {
            return remoteControlCreator.mRemoteControllerSDK;
        }
        remoteControlCreator = createInstance();
        if (remoteControlCreator != null) {
            return remoteControlCreator.mRemoteControllerSDK;
        }
        return null;
    }

    private static QSRemoteControlCreator createInstance() {
        if (null == f_clInstanceLock) {
            return null;
        }
        // The second null check under the write lock stops two threads that both saw null from
        // each building a creator.
        if (null == mRemoteControlCreator) {
            f_clInstanceLock.writeLock().lock();
            if (null == mRemoteControlCreator) {
                mRemoteControlCreator = new QSRemoteControlCreator();
                f_clInstanceLock.writeLock().unlock();

                if (null != mRemoteControlCreator) {
                    return mRemoteControlCreator;
                }
                return null;
            }
            // Reached when another thread created the creator between the two checks, so that
            // thread's instance is returned.
            QSRemoteControlCreator existingCreator = mRemoteControlCreator;
            f_clInstanceLock.writeLock().unlock();
            return existingCreator;
        }
        return mRemoteControlCreator;
    }

    private static QSRemoteControlCreator getInstance() {
        QSRemoteControlCreator remoteControlCreator = null;
        f_clInstanceLock.readLock().lock();
        if (null != mRemoteControlCreator) {
            remoteControlCreator = mRemoteControlCreator;
        }
        f_clInstanceLock.readLock().unlock();
        return remoteControlCreator;
    }
}
