/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

/** The desktop another participant shares ("shareUserID", 0 when nobody shares). */
public class IGNetTangDesktopSession extends IGNetTangBaseSession {
    private IGNetTangDesktopSessionSink sink;
    private ImageView view;

    IGNetTangDesktopSession(int sessionID, IGNetTangConference conf) {
        super(sessionID, conf);
    }

    public void setSessionCallback(IGNetTangDesktopSessionSink sink) {
        this.sink = sink;
    }

    /** Shows the shared desktop in the view: the stand-in has no picture, it fills the view grey. */
    public int startView(Object window) {
        if (!conf.isJoined() || conf.room.desktopSharer == 0 || !(window instanceof ImageView)) {
            return -1;
        }
        view = (ImageView) window;
        view.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        final IGNetTangDesktopSessionSink s = sink;
        if (s != null) {
            GNetTangRoom.post(new Runnable() {
                @Override
                public void run() {
                    s.onDesktopViewerStarted();
                }
            });
        }
        return 0;
    }

    public int stopView() {
        if (view == null) {
            return -1;
        }
        view.setImageDrawable(null);
        view = null;
        final IGNetTangDesktopSessionSink s = sink;
        if (s != null) {
            GNetTangRoom.post(new Runnable() {
                @Override
                public void run() {
                    s.onDesktopViewerStopped();
                }
            });
        }
        return 0;
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("shareUserID".equals(name)) {
            value.set(conf.room == null ? 0L : conf.room.desktopSharer);
            return 0;
        }
        return -1;
    }

    static void setSharer(GNetTangRoom room, long userID) {
        if (room.desktopSharer == userID) {
            return;
        }
        final boolean started = userID != 0;
        room.desktopSharer = userID;
        for (IGNetTangConference m : room.membersSnapshot()) {
            IGNetTangDesktopSession d = m.desktopSession();
            final IGNetTangDesktopSessionSink s = d == null ? null : d.sink;
            if (!started && d != null && d.view != null) {
                d.stopView();
            }
            if (s != null) {
                GNetTangRoom.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            s.onDesktopShareStarted();
                        } else {
                            s.onDesktopShareStopped();
                        }
                    }
                });
            }
        }
    }
}
