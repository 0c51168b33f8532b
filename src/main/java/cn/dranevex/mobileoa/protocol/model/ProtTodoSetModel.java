/*
 * Request model for to-do settings that carries an icon size and a to-do status, both as strings,
 * alongside the token fields from ProtTokenModel.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * @Description: 待办设置的请求model
 */
public class ProtTodoSetModel extends ProtTokenModel {

    private String iconSize;
    private String todoStatus;

    /**
     * Both values are stored as given, with no null or format check.
     */
    public ProtTodoSetModel(Context context, String iconSize, String todoStatus) {

        super(context);
        this.iconSize = iconSize;
        this.todoStatus = todoStatus;
    }

    public String getIconSize() {

        return iconSize;
    }

    public void setIconSize(String iconSize) {

        this.iconSize = iconSize;
    }

    public String getTodoStatus() {

        return todoStatus;
    }

    public void setTodoStatus(String todoStatus) {

        this.todoStatus = todoStatus;
    }

    @Override
    public String toString() {

        // Only the two fields of this class appear here; the inherited version and device id are
        // not printed.
        return "ProtTodoSetModel{" +
                "iconSize='" + iconSize + '\'' +
                ", todoStatus='" + todoStatus + '\'' +
                '}';
    }
}
