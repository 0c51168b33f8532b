/*
 * Wraps each native whiteboard session in a WhiteboardSession that forwards drawing, page and view
 * calls to the native object and receives its callbacks. A lazily created, process-wide
 * WhiteboardManager keeps these wrappers in a map keyed by session id and keeps a list of
 * WhiteboardSessionListener objects. Native callbacks are fanned out to every listener, and a few
 * property changes also update the wrapper's own flags by looking it up through the singleton. A
 * session must be registered with newSession before callbacks that look it up can find it. The
 * manager also tracks a current session id, with 0 meaning none.
 */
package com.tang.gnettangsdkui.tangsdkwapper;

import android.widget.ImageView;

import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.IGNetTangWhiteboardSessionSink;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdkui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class WhiteboardManager {
    private static final String TAG = "WhiteboardManager";

    /**
     * Inner, not static, so the listeners and sessions it reads in callbacks belong to the manager
     * instance on which newSession created it.
     */
    public class WhiteboardSession extends IGNetTangWhiteboardSessionSink {
        private IGNetTangWhiteboardSession m_whiteboardSession = null;
        private int m_iSessionId = 0;
        private ImageView m_pImageView = null;

        private boolean m_iCreateAnnotation = false;     //是否在注释
        private boolean m_enable = false;                //是否可以注释
        private boolean m_iCreateSuccess = false;        //是否已经创建白板
        private long m_annotationUserNum = 0;            //正在注释的用户数

        /**
         * Registers this object as the native callback sink, so callbacks start arriving once the
         * constructor returns; a null session throws here, since getSessionID is called on it.
         */
        public WhiteboardSession(IGNetTangWhiteboardSession session) {
            m_whiteboardSession = session;
            m_iSessionId = session.getSessionID();
            m_whiteboardSession.setSessionCallback(this);
        }

        /**
         * Focus changes are not forwarded to listeners, and neither are the page added and deleted
         * callbacks below.
         */
        @Override
        public void onWhiteboardFocusChanged(int sessionId, boolean bFocus) {

        }

        @Override
        public void onWhiteboardPageAdded(int sessionId, int pageIndex) {

        }

        @Override
        public void onWhiteboardPageDeleted(int sessionId, int pageIndex) {

        }

        /**
         * newvalue stays 0 unless newValue's type is UINT or I4, so a property whose new value has
         * any other type reports page 0. bTrue is read from newValue only when newValue is BOOL,
         * and is otherwise false.
         */
        @Override
        public void onWhiteboardPropertyChanged(int sessionId, String propertyName, CGNetTangVariant oldValue,
                CGNetTangVariant newValue) {
            // The value feeding onCurrentPageChanged is a long, and the listener receives it cast
            // to int, so an unsigned value above Integer.MAX_VALUE arrives negative.
            long newvalue = 0;
            boolean bTrue = false;
            //整型值
            if (TANG_VARENUM.swigToEnum(newValue.getVt()) == TANG_VARENUM.TANG_VT_UINT) {
                oldValue.getUintVal();
                newvalue = newValue.getUintVal();
            } else if (TANG_VARENUM.swigToEnum(newValue.getVt()) == TANG_VARENUM.TANG_VT_I4) {
                oldValue.getIntVal();
                newvalue = newValue.getIntVal();
            }
            //字符串
            else if (TANG_VARENUM.swigToEnum(oldValue.getVt()) == TANG_VARENUM.TANG_VT_BSTR) {
                oldValue.getPUtf8Val();
                newValue.getPUtf8Val();
            }
            //bool值
            if (TANG_VARENUM.swigToEnum(newValue.getVt()) == TANG_VARENUM.TANG_VT_BOOL) {
                bTrue = newValue.getBoolVal();
            }
            // Property names are matched exactly and case-sensitively, and each name reaches at
            // most one of these blocks; for example, currentPageID with UINT value 3 calls
            // onCurrentPageChanged(sessionId, 3) on each listener.
            if ("currentPageID".equals(propertyName)) {
                for (WhiteboardSessionListener listener : listeners) {
                    listener.onCurrentPageChanged(sessionId, (int) newvalue);
                }
            }

            // The wrapper flag is set before listeners are told, so a listener reading
            // getCreateSuccess sees the new value. The lookup goes through the singleton's map, so
            // an id not registered there gets no flag update but listeners are still notified.
            if ("WhiteboardCreateNotify".equals(propertyName)) {
                WhiteboardSession whiteboardSession =
                        WhiteboardManager.getInstance().getSession(sessionId);
                if (whiteboardSession != null) {
                    whiteboardSession.setCreateSuccess(bTrue);
                }
                for (WhiteboardSessionListener listener : listeners) {
                    listener.onCreateNotify(sessionId, bTrue);
                }
            }

            // An owner name whose value is not a UTF-8 string is dropped without notifying anyone.
            if ("WhiteboardUsersName".equals(propertyName)) {
                if (TANG_VARENUM.swigToEnum(newValue.getVt()) == TANG_VARENUM.TANG_VT_BSTR) {
                    for (WhiteboardSessionListener listener : listeners) {
                        listener.onUpdateAnnotationOwner(sessionId, newValue.getPUtf8Val());
                    }
                }
            }

            // Only UINT counts are stored, and no listener is told, so code needing the count must
            // read getAnnotationUserNum.
            if ("WhiteboardVideoAnnotationUserNumChange".equals(propertyName)) {
                if (TANG_VARENUM.swigToEnum(newValue.getVt()) == TANG_VARENUM.TANG_VT_UINT) {
                    WhiteboardSession whiteboardSession =
                            WhiteboardManager.getInstance().getSession(sessionId);
                    if (whiteboardSession != null) {
                        whiteboardSession.setAnnotationUserNum(newValue.getUintVal());
                    }
                }
            }
        }

        @Override
        public void onWhiteboardStarted(int sessionId) {
            LogUtil.info(TAG, "onWhiteboardStarted, sessionId:" + sessionId);
            for (WhiteboardSessionListener listener : listeners) {
                // The session passed to listeners is null when the id was never registered or has
                // already been removed.
                listener.onStarted(sessionId, sessions.get(sessionId));
            }
        }

        @Override
        public void onWhiteboardStopped(int sessionId) {
            LogUtil.info(TAG, "onWhiteboardStopped, sessionId:" + sessionId);
            for (WhiteboardSessionListener listener : listeners) {
                listener.onStopped(sessionId, sessions.get(sessionId));
            }
        }

        @Override
        public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
        }

        /**
         * Passing null just clears the stored view; a non-null view switches to MATRIX scaling, so
         * it is drawn using its image matrix rather than fitted to its bounds.
         */
        public void setImageView(ImageView pImageView) {
            m_pImageView = pImageView;
            if (m_pImageView != null)
                m_pImageView.setScaleType(ImageView.ScaleType.MATRIX);
        }

        public int getSessionID() {
            if (m_whiteboardSession == null) {
                return 0;
            }
            return m_whiteboardSession.getSessionID();
        }

        public boolean isCreated() {
            if (m_whiteboardSession == null) {
                return false;
            }
            return m_whiteboardSession.isCreated();
        }

        /**
         * Returns the native call's result, or -1 when no native session is held; the second
         * overload also passes an explicit page width and height.
         */
        public int create(int nType, int nSubType, int iRepairSession) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.create(nType, nSubType, iRepairSession);
        }

        public int create(int nType, int nSubType, int iRepairSession, long nWidth, long nHeight) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.create(nType, nSubType, iRepairSession, nWidth, nHeight);
        }

        public int setImageResFolder(String bstrResFolder) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.setImageResFolder(bstrResFolder);
        }

        public int setToolType(long nToolType) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.setToolType(nToolType);
        }

        public int setColor(long nColor, long nAlpha) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.setColor(nColor, nAlpha);
        }

        public int setLineStyle(long nStyleType, long nWidth) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.setLineStyle(nStyleType, nWidth);
        }

        public int setLineCap(long nStartCap, long nEndCap) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.setLineCap(nStartCap, nEndCap);
        }

        public int showView(Object wndHandle) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.showView(wndHandle);
        }

        public int stopView() {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.stopView();
        }

        /**
         * With no native session, getColor and getFocusPageIndex fall back to 0, while
         * getPageCount falls back to -1.
         */
        public int getColor() {
            if (m_whiteboardSession == null) {
                return 0;
            }
            return m_whiteboardSession.getColor();
        }

        public void update() {
            if (m_whiteboardSession == null) {
                return;
            }
            m_whiteboardSession.update();
        }

        public long getPageCount() {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.getPageCount();
        }

        public int getFocusPageIndex() {
            if (m_whiteboardSession == null) {
                return 0;
            }
            return m_whiteboardSession.getFocusPageIndex();
        }

        public boolean pageHaveFigure(int iPage) {
            if (m_whiteboardSession == null) {
                return false;
            }
            return m_whiteboardSession.pageHaveFigure(iPage);
        }

        public int setFocus() {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.setFocus();
        }

        public boolean hasFocus() {
            if (m_whiteboardSession == null) {
                return false;
            }
            return m_whiteboardSession.hasFocus();
        }

        public int addPage(int nIndex, int nType) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.addPage(nIndex, nType);
        }

        public int turnToPage(int nIndex) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.turnToPage(nIndex);
        }

        public void scroll(long iPosX, long iPosY) {
            if (m_whiteboardSession == null) {
                return;
            }
            m_whiteboardSession.scroll(iPosX, iPosY);
        }

        public int clearScreen(int clearType, long color) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.clearScreen(clearType, color);
        }

        public long getType() {
            if (m_whiteboardSession == null) {
                return 0;
            }
            return m_whiteboardSession.getType();
        }

        public long getAssociateMagicNumber() {
            if (m_whiteboardSession == null) {
                return 0;
            }
            return m_whiteboardSession.getAssociateMagicNumber();
        }

        /**
         * Results are written into the caller's variants; with no native session they are left as
         * the caller passed them.
         */
        public void getPageSize(CGNetTangVariant pWidth, CGNetTangVariant pHeight) {
            if (m_whiteboardSession == null) {
                return;
            }
            m_whiteboardSession.getPageSize(pWidth, pHeight);
        }

        public int zoom(int iPercent) {
            if (m_whiteboardSession == null) {
                return -1;
            }
            return m_whiteboardSession.zoom(iPercent);
        }

        /**
         * Falls back to 100 when no native session is held, matching the percent scale taken by
         * zoom.
         */
        public int getZoom() {
            if (m_whiteboardSession == null) {
                return 100;
            }

            return m_whiteboardSession.getZoom();
        }

        public long getScrollPosX() {
            if (m_whiteboardSession == null) {
                return 0;
            }
            return m_whiteboardSession.getScrollPosX();
        }

        public long getScrollPosY() {
            if (m_whiteboardSession == null) {
                return 0;
            }
            return m_whiteboardSession.getScrollPosY();
        }

        /**
         * Falls back to 0 rather than -1 when no native session is held.
         */
        public int enableVideoAnnotation(long iAttachedUid, boolean bEnable) {
            if (m_whiteboardSession == null) {
                return 0;
            }

            return m_whiteboardSession.enableVideoAnnotation(iAttachedUid, bEnable);
        }

        /**
         * This getter and the two like it report false while no native session is held, whatever
         * the stored flag says; the flags change only through their setters and, for create
         * success, the WhiteboardCreateNotify property.
         */
        public boolean getCreateAnnotation() {
            if (m_whiteboardSession != null)
                return m_iCreateAnnotation;
            else {
                return false;
            }
        }

        public void setCreateAnnotation(boolean create) {
            this.m_iCreateAnnotation = create;
        }

        public boolean getEnable() {
            if (m_whiteboardSession != null)
                return m_enable;
            else {
                return false;
            }
        }

        public void setEnable(boolean enable) {
            this.m_enable = enable;
        }

        public boolean getCreateSuccess() {
            if (m_whiteboardSession != null)
                return m_iCreateSuccess;
            else {
                return false;
            }
        }

        public void setCreateSuccess(boolean create) {
            this.m_iCreateSuccess = create;
        }

        /**
         * Has no native-session guard and returns whatever the property callback last stored, 0
         * before any update.
         */
        public long getAnnotationUserNum() {
            return m_annotationUserNum;
        }

        public void setAnnotationUserNum(long num) {
            this.m_annotationUserNum = num;
        }
    }

    /**
     * 0 stands for no current session; getCurrentSession returns null for it even if a session is
     * mapped under key 0.
     */
    private int m_currentSession = 0;
    /**
     * Keyed by the id given to newSession, which is not checked against the wrapped session's own
     * getSessionID.
     */
    HashMap<Integer, WhiteboardSession> sessions = new HashMap<>();

    public interface WhiteboardSessionListener {
        public void onCreated(WhiteboardSession whiteboardSession);

        public void onRemoved(int sessionId);

        public void onStarted(int sessionId, WhiteboardSession session);

        public void onStopped(int sessionId, WhiteboardSession session);

        public void onCurrentPageChanged(int sessionId, int pageId);

        public void onCreateNotify(int sessionId, boolean bTrue);

        public void onUpdateAnnotationOwner(int sessionId, String owner);
    }

    /**
     * Each callback iterates this list with a for-each loop, so adding or removing a listener from
     * inside a callback throws ConcurrentModificationException.
     */
    ArrayList<WhiteboardSessionListener> listeners = new ArrayList<>();

    //白板管理器单例
    private static WhiteboardManager mInstance = null;
    /**
     * Created on first call and kept for the life of the process.
     */
    public static WhiteboardManager getInstance(){
        if (mInstance == null) {
            mInstance = new WhiteboardManager();
        }
        return mInstance;
    }

    //创建白板
    public WhiteboardSession newSession(int sessionId, IGNetTangWhiteboardSession sessoin) {
        // A second call with the same id replaces the earlier wrapper without an onRemoved notice,
        // and that older wrapper stays registered as its native session's sink.
        WhiteboardSession whiteboardSession = new WhiteboardSession(sessoin);
        sessions.put(sessionId, whiteboardSession);
        if (listeners.size() > 0) {
            for (WhiteboardSessionListener listener : listeners) {
                // Listeners run after the map insert, so getSession finds the new wrapper from
                // inside onCreated.
                listener.onCreated(whiteboardSession);
            }
        }
        return whiteboardSession;
    }

    //删除白板会话
    public void removeSession(int sessionId, boolean bNotify) {
        // Unknown ids are ignored. Listeners run before the map removal, so getSession still
        // returns the wrapper inside onRemoved. The current id is not reset, so after removing the
        // current session getCurrentSession returns null and getNextSessionId returns 0.
        if (sessions.containsKey(sessionId)) {
            if (bNotify && listeners.size() > 0) {
                for (WhiteboardSessionListener listener : listeners) {
                    listener.onRemoved(sessionId);
                }
            }
            sessions.remove(sessionId);
        }
    }

    public boolean existSession(int sessionId) {
        return sessions.containsKey(sessionId);
    }

    public WhiteboardSession getSession(int sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * Linear scan that calls getAssociateMagicNumber on each wrapper and returns the first match
     * in HashMap iteration order, or null when none matches.
     */
    public WhiteboardSession getSessionByMagicNumber(long id) {
        Set<Entry<Integer, WhiteboardSession>> sesssionSet = sessions.entrySet();
        Iterator<Entry<Integer, WhiteboardSession>> it = sesssionSet.iterator();
        while (it.hasNext()) {
            Entry<Integer, WhiteboardSession> sesssionEntry = it.next();
            WhiteboardSession session = sesssionEntry.getValue();
            if (session == null) {
                continue;
            }
            if (session.getAssociateMagicNumber() == id) {
                return session;
            }
        }
        return null;
    }

    //设置当前白板会话
    public void setCurrentSession(int sessionId) {
        // An unmapped id is ignored and the old current id is kept; choosing the id that is
        // already current skips setFocus. Setting 0 while another session is current therefore has
        // no effect unless a session is mapped under key 0.
        if (m_currentSession != sessionId) {
            WhiteboardSession s = getSession(sessionId);
            if (s == null) {
                return;
            }

            s.setFocus();
        }

        m_currentSession = sessionId;
    }

    //获取下一个白板会话
    public int getNextSessionId() {
        // Order is the HashMap's key order, wrapping past the end. With keys [3, 7, 9] and current
        // 9, index 2 gives (2 + 1) % 3 = 0, so 3 is returned. A single session returns its own id,
        // and a current id absent from the map yields 0.
        Object[] ids = sessions.keySet().toArray();
        if (ids.length == 0) {
            return 0;
        }

        for (int i = 0; i < ids.length; i++) {
            // Compares the boxed Integer key with the autoboxed current id by value.
            if (ids[i].equals(m_currentSession)) {
                return (Integer)(ids[(i + 1) % ids.length]);
            }
        }
        return 0;
    }

    //获取当前会话
    public WhiteboardSession getCurrentSession() {
        if (m_currentSession == 0) {
            return null;
        }

        return sessions.get(m_currentSession);
    }

    /**
     * Returns a new array of the Integer keys, so later map changes do not alter it.
     */
    public Object[] getAllSession() {
        return sessions.keySet().toArray();
    }

    public void addListener(WhiteboardSessionListener listener) {
        listeners.add(listener);
    }

    public void clearAllListeners() {
        listeners.clear();
    }

    /**
     * Drops every wrapper without listener notices and without resetting the current id; the
     * wrappers remain the callback sinks of their native sessions.
     */
    public void clearAllSessions() {
        sessions.clear();
    }

    public void removeListener(WhiteboardSessionListener listener) {
        listeners.remove(listener);
    }

}
