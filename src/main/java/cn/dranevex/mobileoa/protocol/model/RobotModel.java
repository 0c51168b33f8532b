package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Asks the service robot: the encrypted question.
 */
public class RobotModel extends ProtTokenModel {

    private String question;

    public RobotModel(Context context, String question) {
        super(context);
        this.question = question;
    }
}
