/*
 * Supplies fixed camera control command strings and keeps one static record of the current zoom
 * ratio. Callers fetch commands through the getCmd_ methods. After sending one, they can pass it
 * to isUpdateZoomRatioCmd and updateZoomRatioIfNeeded so the stored ratio follows the last zoom
 * position command. commandStringToAlias maps a spaced command back to a readable name. The static
 * initializer fills both tables when the class loads.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCameraCtrlCmdWrapper {
    private static final String TAG = CCameraCtrlCmdWrapper.class.getSimpleName();

    public static final String CMD_REQ_CURRENT_ZOOM_RATIO = "req_zoom_ratio";

    /**
     * Starts at 1 and changes only through setM_CurrentZoomRatio, which updateZoomRatioIfNeeded
     * calls on an exact match.
     */
    private static int m_CurrentZoomRatio = 1;

    private static int m_nMinRatio = 1;
    /**
     * getCmd_ZoomTo reads the list at ratio minus one, so this must not exceed the number of zoom
     * position entries, ten here.
     */
    private static int m_nMaxRatio = 10;

    private static List<String> m_lstDefaultZoomRatioFull = new ArrayList<String>();
    /**
     * Keys use the spaced, upper-case form returned by the getCmd_ methods.
     */
    private static Map<String, String> m_mapCtrlCmdAlias = null;

    static {
        //zoom position commands, one per ratio step starting from ratio 1
        m_lstDefaultZoomRatioFull = new ArrayList<String>();
        m_lstDefaultZoomRatioFull.add("8101044700000000FF");
        m_lstDefaultZoomRatioFull.add("8101044700070904FF");
        m_lstDefaultZoomRatioFull.add("8101044701000208FF");
        m_lstDefaultZoomRatioFull.add("810104470105070eFF");
        m_lstDefaultZoomRatioFull.add("81010447010b0306FF");
        m_lstDefaultZoomRatioFull.add("8101044702000206FF");
        m_lstDefaultZoomRatioFull.add("8101044702060408FF");
        m_lstDefaultZoomRatioFull.add("81010447020d0700FF");
        m_lstDefaultZoomRatioFull.add("8101044703070504FF");
        m_lstDefaultZoomRatioFull.add("8101044704000000FF");



        //readable names for the known control commands
        m_mapCtrlCmdAlias = new HashMap<String, String>();
        m_mapCtrlCmdAlias.put("81 01 06 01 05 17 01 03 FF", "TurnLeft");
        m_mapCtrlCmdAlias.put("81 01 06 01 05 17 02 03 FF", "TurnRight");
        m_mapCtrlCmdAlias.put("81 01 06 01 18 03 03 01 FF", "TurnTop");
        m_mapCtrlCmdAlias.put("81 01 06 01 18 03 03 02 FF", "TurnBottom");
        m_mapCtrlCmdAlias.put("81 01 06 01 18 18 03 03 FF", "Stop");
        m_mapCtrlCmdAlias.put("81 01 04 07 24 FF", "ZoomIn");
        m_mapCtrlCmdAlias.put("81 01 04 07 34 FF", "ZoomOut");
        m_mapCtrlCmdAlias.put("81 01 04 07 00 FF", "StopZoom");
        m_mapCtrlCmdAlias.put("81 01 06 04 FF", "Reset");
        m_mapCtrlCmdAlias.put("81 01 04 38 02 FF", "ResetFocus");

    }

    //ratio is clamped to [min, max]; ratio 1 maps to the first list entry
    public static String getCmd_ZoomTo(int nRatio) {
        if (nRatio>m_nMaxRatio) {
            nRatio = m_nMaxRatio;
        }
        if (nRatio<m_nMinRatio) {
            nRatio = m_nMinRatio;
        }
        // Example: 12 is clamped to 10 and returns index 9, the last entry; 0 or a negative ratio
        // becomes 1 and returns index 0.
        return m_lstDefaultZoomRatioFull.get(nRatio-1);
    }

    public static void updateZoomRatioIfNeeded(String commandString) {
        //match the command against the known zoom position commands
        String reachedZoom;
        int currentZoomRatio = 0;
        // The prefix test only skips the loop for other commands. A string with the prefix that
        // equals no entry leaves currentZoomRatio at 0, so the stored ratio is kept. Matching the
        // third entry, in any letter case, gives ratio 3.
        if (commandString.contains("81010447")) {
            for (int ii=0;ii<m_lstDefaultZoomRatioFull.size();ii++) {
                reachedZoom = m_lstDefaultZoomRatioFull.get(ii);
                if (commandString.compareToIgnoreCase(reachedZoom)==0) {
                    currentZoomRatio = ii + 1;   //once found the <reachedZoom> string in m_lstDefaultZoomRatioFull, increase by one, since the currentZoomRatio should start from 1
                    break;
                }
            }
        }
        if (currentZoomRatio!=0) {
            CCameraCtrlCmdWrapper.setM_CurrentZoomRatio(currentZoomRatio);
        }
    }

    public static boolean isUpdateZoomRatioCmd(String commandString) {
        if (commandString!=null) {
            // Substring test, so this is true even for a prefixed command that
            // updateZoomRatioIfNeeded will not match.
            if (commandString.contains("81010447")) {
                return true;
            }
        }
        return false;
    }

    public static int getM_CurrentZoomRatio() {
        return m_CurrentZoomRatio;
    }

    public static void setM_CurrentZoomRatio(int m_CurrentZoomRatio) {
        CCameraCtrlCmdWrapper.m_CurrentZoomRatio = m_CurrentZoomRatio;
    }

    public static String commandStringToAlias(String commandStringxx) {
        if (commandStringxx==null || commandStringxx.isEmpty()) {
            return "";
        }

        // Exact, case-sensitive lookup, so unknown strings come back unchanged, including the
        // unspaced zoom position commands.
        if (m_mapCtrlCmdAlias.containsKey(commandStringxx)) {
            return m_mapCtrlCmdAlias.get(commandStringxx);
        } else {
            return commandStringxx;
        }
    }

    public static String getCmd_ReqCurrentZoomRatio() {
        // Not a key in the alias map, so commandStringToAlias returns it as is.
        return CMD_REQ_CURRENT_ZOOM_RATIO;
    }

    /**
     * Each of these getters returns a string that is also a key in the alias map, so
     * commandStringToAlias on its result gives the name, here "Reset".
     */
    public static String getCmd_Reset() {
        return "81 01 06 04 FF";
    }

    public static String getCmd_ResetFocus() {
        return "81 01 04 38 02 FF";
    }

    public static String getCmd_Stop() {
        return "81 01 06 01 18 18 03 03 FF";
    }

    public static String getCmd_StopZoom() {
        return "81 01 04 07 00 FF";
    }

    public static String getCmd_TurnBottom() {
        return "81 01 06 01 18 03 03 02 FF";
    }

    public static String getCmd_TurnLeft() {
        return "81 01 06 01 05 17 01 03 FF";
    }

    public static String getCmd_TurnRight() {
        return "81 01 06 01 05 17 02 03 FF";
    }

    public static String getCmd_TurnTop() {
        return "81 01 06 01 18 03 03 01 FF";
    }

    /**
     * Spaced ZoomIn and ZoomOut strings do not contain the unspaced zoom prefix, so
     * isUpdateZoomRatioCmd is false for them and sending them leaves the stored ratio unchanged.
     */
    public static String getCmd_ZoomIn() {
        return "81 01 04 07 24 FF";
    }

    public static String getCmd_ZoomOut() {
        return "81 01 04 07 34 FF";
    }

}
