/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import java.util.HashSet;
import java.util.Set;

/**
 * A whiteboard of the conference, e.g. an annotation on a video (type 259, magic number = the
 * annotated video's user ID). Each participant has its own handle on it, with the same session
 * ID. create() starts it for everyone; enableVideoAnnotation counts who writes on it.
 */
public class IGNetTangWhiteboardSession extends IGNetTangBaseSession {
    final int shareId;
    private IGNetTangWhiteboardSessionSink sink;
    private boolean created;
    private long type;
    private long magic;
    private long color = 0xff0000;
    private long toolType;
    private int pages = 1;
    private int focusPage;
    private int zoom = 100;
    private long scrollX;
    private long scrollY;
    private long width;
    private long height;
    private boolean focus;
    private final Set<Long> writers = new HashSet<>();

    IGNetTangWhiteboardSession(int sessionID, IGNetTangConference conf) {
        super(sessionID, conf);
        this.shareId = sessionID;
    }

    public void setSessionCallback(IGNetTangWhiteboardSessionSink sink) {
        this.sink = sink;
    }

    public boolean isCreated() {
        return created;
    }

    public int create(int nType, int nSubType, int iRepairSession) {
        return create(nType, nSubType, iRepairSession, nType, 0);
    }

    /** width and height of the page, the whiteboard type and the magic number it is tied to. */
    public int create(int nMode, int nWidth, int nHeight, long nType, long nMagic) {
        if (created || !conf.isJoined()) {
            return -1;
        }
        created = true;
        type = nType;
        magic = nMagic;
        width = nWidth;
        height = nHeight;
        focus = true;
        started(this, true);
        for (IGNetTangConference m : conf.room.membersSnapshot()) {
            if (m == conf) {
                continue;
            }
            final IGNetTangWhiteboardSession other = new IGNetTangWhiteboardSession(shareId, m);
            other.created = true;
            other.type = nType;
            other.magic = nMagic;
            other.width = nWidth;
            other.height = nHeight;
            other.color = color;
            m.whiteboards.put(shareId, other);
            final IGNetTangConference member = m;
            GNetTangRoom.post(new Runnable() {
                @Override
                public void run() {
                    member.sink.onSessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD, other, 0);
                }
            });
            started(other, false);
        }
        return 0;
    }

    private static void started(final IGNetTangWhiteboardSession s, final boolean creator) {
        GNetTangRoom.post(new Runnable() {
            @Override
            public void run() {
                if (s.sink == null) {
                    return;
                }
                s.sink.onWhiteboardStarted(s.shareId);
                if (creator) {
                    s.sink.onWhiteboardPropertyChanged(s.shareId, "WhiteboardCreateNotify",
                            CGNetTangVariant.of(false), CGNetTangVariant.of(true));
                }
            }
        });
    }

    static void closeEverywhere(GNetTangRoom room, final int shareId) {
        for (final IGNetTangConference m : room.membersSnapshot()) {
            final IGNetTangWhiteboardSession s = m.whiteboards.remove(shareId);
            if (s == null) {
                continue;
            }
            GNetTangRoom.post(new Runnable() {
                @Override
                public void run() {
                    if (s.sink != null) {
                        s.sink.onWhiteboardStopped(shareId);
                    }
                    m.sink.onSessionClosed(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD, shareId);
                }
            });
        }
    }

    /** Turns writing on the annotated video on or off for a user; everyone learns the writer count. */
    public int enableVideoAnnotation(long userID, boolean enable) {
        if (!created || !conf.isJoined()) {
            return -1;
        }
        for (IGNetTangConference m : conf.room.membersSnapshot()) {
            IGNetTangWhiteboardSession s = m.whiteboards.get(shareId);
            if (s == null) {
                continue;
            }
            final long old = s.writers.size();
            if (enable) {
                s.writers.add(userID);
            } else {
                s.writers.remove(userID);
            }
            final long now = s.writers.size();
            final IGNetTangWhiteboardSession t = s;
            GNetTangRoom.post(new Runnable() {
                @Override
                public void run() {
                    if (t.sink != null) {
                        t.sink.onWhiteboardPropertyChanged(t.shareId, "WhiteboardVideoAnnotationUserNumChange",
                                CGNetTangVariant.of(old), CGNetTangVariant.of(now));
                    }
                }
            });
        }
        return 0;
    }

    public int setImageResFolder(String folder) {
        return 0;
    }

    public int setToolType(long nToolType) {
        toolType = nToolType;
        return 0;
    }

    public int setColor(long nColor, long nAlpha) {
        color = nColor;
        return 0;
    }

    public int getColor() {
        return (int) color;
    }

    public int setLineStyle(long nStyleType, long nWidth) {
        return 0;
    }

    public int setLineCap(long nStartCap, long nEndCap) {
        return 0;
    }

    public int showView(Object wndHandle) {
        return created && wndHandle instanceof WhiteboardBaseView ? 0 : -1;
    }

    public int stopView() {
        return 0;
    }

    public void update() {
    }

    public long getPageCount() {
        return pages;
    }

    public int getFocusPageIndex() {
        return focusPage;
    }

    public boolean pageHaveFigure(int iPage) {
        return false;
    }

    public int setFocus() {
        focus = true;
        return 0;
    }

    public boolean hasFocus() {
        return focus;
    }

    public int addPage(int nIndex, int nType) {
        pages++;
        return 0;
    }

    public int turnToPage(int nIndex) {
        if (nIndex < 0 || nIndex >= pages) {
            return -1;
        }
        focusPage = nIndex;
        return 0;
    }

    public void scroll(long iPosX, long iPosY) {
        scrollX = iPosX;
        scrollY = iPosY;
    }

    public int clearScreen(int clearType, long color) {
        return 0;
    }

    public long getType() {
        return type;
    }

    public long getAssociateMagicNumber() {
        return magic;
    }

    public void getPageSize(CGNetTangVariant pWidth, CGNetTangVariant pHeight) {
        pWidth.set(width);
        pHeight.set(height);
    }

    public int zoom(int iPercent) {
        zoom = iPercent;
        return 0;
    }

    public int getZoom() {
        return zoom;
    }

    public long getScrollPosX() {
        return scrollX;
    }

    public long getScrollPosY() {
        return scrollY;
    }
}
