package com.sellelor.base.log;

/**
 * 类描述：自己的日志监听器，可以根据设置的级别进行输出
 */
public interface ILogListener {
	
    /**
     * @param tag 日志标签
     * @param message 日志内容
     */
	void log(String tag, String message);
}
