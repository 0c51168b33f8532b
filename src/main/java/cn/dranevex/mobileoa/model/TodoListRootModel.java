package cn.dranevex.mobileoa.model;

import java.util.List;

public class TodoListRootModel
{
    /**
     * The constructor and setter keep the caller's list reference without copying it. It may be
     * null.
     */
    private List<TodoListModel> todoList;

    public TodoListRootModel(List<TodoListModel> todoList)
    {
        this.todoList = todoList;
    }

    public List<TodoListModel> getTodoList()
    {
        return todoList;
    }

    public void setTodoList(List<TodoListModel> todoList)
    {
        this.todoList = todoList;
    }

    @Override
    public String toString()
    {
        return "TodoListRootModel{" +
                "todoList=" + todoList +
                '}';
    }
}
