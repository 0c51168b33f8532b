package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Asks for one attachment of a BPM todo: the process, the file's name and its number.
 */
public class ProTodoFjNewModel extends ProtTokenModel {

    private String processId;
    private String file_name;
    private String file_no;

    public ProTodoFjNewModel(Context context, String processId, String fileName, String fileNo) {
        super(context);
        this.processId = processId;
        this.file_name = fileName;
        this.file_no = fileNo;
    }
}
