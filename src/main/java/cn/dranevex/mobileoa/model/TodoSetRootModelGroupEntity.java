package cn.dranevex.mobileoa.model;

import java.util.List;

/**
 * One source system in the todo overview: its name, its total of todos and its todo types.
 */
public class TodoSetRootModelGroupEntity {

    private String systemName;
    private int totalTodoNum;
    private List<TodoSetModel> todoTypeList;

    public String getSystemName() {
        return systemName;
    }

    public int getTotalTodoNum() {
        return totalTodoNum;
    }

    public List<TodoSetModel> getTodoTypeList() {
        return todoTypeList;
    }
}
