package cn.dranevex.mobileoa.support;

// 界面流程支持接口
public interface IInterfaceEvent {

    /// 初始化视图
    void initView();

    /// 载入数据并且更新 UI
    void loadDataAndShowUi();

    /// 注册监听事件
    void registerListener();

}
