package cn.dranevex.mobileoa.model;

import java.util.List;

public class TodoSetRootModelGroup {

    /**
     * Public as well as having accessors, so it can be replaced either way. It starts out null.
     */
    public List<TodoSetRootModelGroupEntity> todoTypeGroupList;

public List<TodoSetRootModelGroupEntity> getTodoTypeGroupList() {
    return todoTypeGroupList;
}

    public void setTodoTypeGroupList(List<TodoSetRootModelGroupEntity> todoTypeGroupList) {
        this.todoTypeGroupList = todoTypeGroupList;
    }


}
