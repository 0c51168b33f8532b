package cn.dranevex.mobileoa.model;

import java.util.List;

public class TodoSetRootModel {
    /**
     * The caller's list is stored as given, with no copy and no null check.
     */
    private List<TodoSetModel> todoTypeList;

    public TodoSetRootModel(List<TodoSetModel> todoTypeList) {
        this.todoTypeList = todoTypeList;
    }

    public List<TodoSetModel> getTodoTypeList() {
        return todoTypeList;
    }

    public void setTodoTypeList(List<TodoSetModel> todoTypeList) {
        this.todoTypeList = todoTypeList;
    }

    @Override
    public String toString() {
        return "TodoSetRootModel{" +
                "todoTypeList=" + todoTypeList +
                '}';
    }
}
