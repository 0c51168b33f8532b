/*
 * Central table for talking to the task server. It holds endpoint paths, header names, request and
 * response JSON keys, search and send-scope codes, and the logic that picks the base address. The
 * base address depends on two pieces of shared static state: the selected ServerEnv and an
 * optional override URL. setEnv and setTaskServerUrl change them, and getTaskServerUrl reads them
 * on every call. getTaskUrl appends an endpoint path to that base, while the file server address
 * is chosen separately from the cached user's record.
 */
package com.sellelor.tasksdk.common.config;

import android.text.TextUtils;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.User;

public class ServerConfig {

    /**
     * Used as the log tag when the environment cannot be resolved.
     */
    private static final String TAG = ServerConfig.class.getSimpleName();

    /**
     * 获取用户信息
     */
    public static final String ACTION_USER_LOGIN = "/user/authorize";
    /**
     * 请求权限
     */
    public static final String ACTION_USER_PERMISSIONS = "/user/permission";
    /**
     * 退出
     */
    public static final String ACTION_USER_LOGOUT = "/user/logout";
    /**
     * 同步离线数据
     */
    public static final String ACTION_BATCH_SYNC = "/batch/sync";
    /**
     * 任务信息
     */
    public static final String ACTION_TASK_INFO = "/task/info";
    /**
     * 任务关联关系查询
     */
    public static final String ACTION_TASK_RELEVANCE_INFO = "/task/releinfo";
    /**
     * 列出联系人相关未完成任务列表
     */
    public static final String ACTION_CONTACTER_TASK_LIST = "/task/listbycontacter";
    /**
     * 列出联系人相关已完成任务列表
     */
    public static final String ACTION_CONTACTER_COMPLETE_LIST = "/task/completelistbycontacter";
    /**
     * 按时间范围搜任务
     */
    public static final String ACTION_TASK_LIST_BY_TIME = "/task/listbytime";
    /**
     * 分页搜索tag下任务
     */
    public static final String ACTION_TAG_TASK_LIST = "/task/listbytag";
    /**
     * 列出组织文件夹下已完成任务列表
     */
    public static final String ACTION_MF_COMPLETE_LIST = "/task/completelist";
    /**
     * 清空回收站
     */
    public static final String ACTION_TASK_RECYCLE_CLEAN = "/task/recycle/clear";
    /**
     * smart 文件夹同步
     */
    public static final String ACTION_MF_SYNC = "/mf/sync";
    /**
     * 完成统计
     */
    public static final String ACTION_STAT_TASK = "/stat/task";
    /**
     * 从IM数据中创建smart文件夹
     */
    public static final String ACTION_MF_THIRD_CREATE = "/third/create";
    /**
     * 查询IM数据对应smart文件夹
     */
    public static final String ACTION_MF_THIRD_QUERY = "/third/query";
    /**
     * 搜索
     */
    public static final String ACTION_SEARCH_LIST = "/search/list";
    /**
     * 检索用户信息
     */
    public static final String ACTION_CONTACT_PROFILE = "/contacter/profile";
    /**
     * 获取联系人列表
     */
    public static final String ACTION_CONTACT_LIST = "/contacter/list";
    /**
     * 批量创建SmartMF
     */
    public static final String ACTION_MF_CREATE_BY_TASKS = "/mf/createbytasks";
    /**
     * 日历中获取任务列表
     */
    public static final String ACTION_TASK_CALENDAR_LIST = "/event/list";
    /**
     * 列出存档任务列表
     */
    public static final String ACTION_TASK_ARCHIVE_LIST = "/task/archivelist";

    // File模块
    /**
     * 查询文件列表
     */
    public static final String ACTION_FILE_LIST = "/file/list";
    /**
     * 删除指定文件
     */
    public static final String ACTION_FILE_DEL = "/file/del";
    /**
     * 获取文件信息
     */
    public static final String ACTION_FILE_INFO = "/file/info";

    // 消息模块
    /**
     * 发送消息
     */
    public static final String ACTION_MSG_SEND = "/msg/send";
    /**
     * 撤回消息
     */
    public static final String ACTION_MSG_REVOCATION = "/msg/revocation";
    /**
     * 获取最新消息
     */
    public static final String ACTION_MSG_LAST = "/msg/last";
    /**
     * 获取消息列表
     */
    public static final String ACTION_MSG_LIST = "/msg/list";
    /**
     * 获取指定data id的消息列表
     */
    public static final String ACTION_MSG_LIST_BY_TASKID = "/msg/listbytaskid";
    /**
     * 获取消息详情
     */
    public static final String ACTION_MSG_LISTBYID = "/msg/listbyid";
    /**
     * 获取消息关联task的详情
     */
    public static final String ACTION_MSG_TASKLIST = "/msg/tasklistbyid";
    /**
     * 获取所有未读会话列表
     */
    public static final String ACTION_MSG_UNREAD_SESSIONS = "/msg/unreadsessions";
    /**
     * 获取所有未读消息列表
     */
    public static final String ACTION_MSG_UNREAD_USER_LIST = "/msg/unreaduserlist";
    /**
     * 获取所有未读消息总数
     */
    public static final String ACTION_MSG_UNREAD_USER_COUNT = "/msg/unreadusercount";
    /**
     * 获取所有未读消息总数
     */
    public static final String ACTION_MSG_UNREAD_COUNTS = "/msg/unreadcount";
    /**
     * 会话未读消息改变
     */
    public static final String ACTION_MSG_UNREAD_CHANGE = "/msg/unreadchange";
    /**
     * 标记消息为已读
     */
    public static final String ACTION_MSG_ACKREAD = "/msg/ackread";
    /**
     * 获取消息中的@消息
     */
    public static final String ACTION_MSG_ATMSG_LIST = "/msg/atmsglist";
    /**
     * 删除@消息
     */
    public static final String ACTION_MSG_ATMSG_DEL = "/msg/atmsgdel";
    /**
     * 标记消息已播放状态
     */
    public static final String ACTION_MSG_PLAY_STATE_CHANGE = "/msg/ackplay";

    // 当前接口的版本
    public static final int TASK_INTERFACE_VERSION = 4;
    // 当前autoMf的版本
    public static final int SMARTMF_INTERFACE_VERSION = 2;
    /**
     * HTTP请求头版本信息
     */
    public static final String HEADER_INTERFACE_VERSION = "v";
    /**
     * 用户ID HTTP REQUEST HEADER KEY
     */
    public static final String HEADER_USER_ID = "User-Id";
    /**
     * 会话ID HTTP REQUEST HEADER KEY
     */
    public static final String HEADER_SESSION_ID = "Session-Id";

    /**
     * REQUEST_TASK_ID and REQUEST_TAG_LAST_TASK_ID both map to task_id, and REQUEST_DATA_TYPE has
     * the same value as RETURN_DATA_TYPE, so either constant of a pair produces the same key.
     */
    public static final String REQUEST_LAST_SYNC_TIME = "last_sync_time";
    public static final String REQUEST_START_TIME = "start_time";
    public static final String REQUEST_END_TIME = "end_time";
    public static final String REQUEST_PAGE = "page";
    public static final String REQUEST_COUNT = "count";
    public static final String REQUEST_TASK_ID = "task_id";
    public static final String REQUEST_LAST_TASK_ID = "last_task_id";
    public static final String REQUEST_MF_ID = "mf_id";
    public static final String REQUEST_MF_NAME = "mf_name";
    public static final String REQUEST_MF_THIRD_ID = "third_id";
    public static final String REQUEST_MF_THIRD_TYPE = "third_type";
    public static final String REQUEST_MF_IS_COPY_MEM = "is_copy_member";
    public static final String REQUEST_MF_MEM_IDS = "member_ids";
    public static final String REQUEST_MF_MANAGER_ID = "manager_id";
    public static final String REQUEST_MF_TASK_IDS = "task_ids";
    public static final String REQUEST_IS_COMPLETE = "is_complete";
    public static final String REQUEST_TAG_KEYWORD = "key_word";
    public static final String REQUEST_TAG_LAST_TASK_ID = "task_id";
    public static final String RETURN_CODE = "code";
    public static final String REQUEST_DATA_TYPE = "data_type";
    public static final String REQUEST_USER_IDS = "user_ids";
    public static final String REQUEST_CONTACTER_IDS = "contacter_ids";
    // 外部用户id
    public static final String REQUEST_CONTACTER_ID = "contacter_id";
    public static final String REQUEST_DATA_ID = "data_id";

    // 消息发送成功列表
    public static final String RETURN_SUCCESS_DATA = "success_data";

    // 消息发送失败列表
    public static final String RETURN_FAILED_DATA = "failed_data";

    public static final String RETURN_UPDATA_TYPES = "update_types";
    public static final String RETURN_DATA = "data";
    public static final String RETURN_DATA_LIST = "data_list";
    public static final String RETURN_DATA_TYPE = "data_type";
    public static final String RETURN_TASK_LIST = "task_list";
    public static final String RETURN_CONTACTER_LIST = "contacter_list";
    public static final String RETURN_MF_MEM_LIST = "mf_mem_list";
    public static final String RETURN_MF_THIRD = "mf_third";
    public static final String RETURN_MSG = "msg";
    public static final String RETURN_TOTAL = "total";
    public static final String RETURN_TOTAL_COUNT = "total_count";
    public static final String RETURN_MANIFEST = "manifest";
    public static final String RETURN_REQUEST_ID = "request_id";
    public static final String RETURN_TIMESTAMP = "timestamp";
    public static final String RETURN_SEND_SCOPE = "send_scope";
    public static final String RETURN_EVENT_LIST = "event_list";
    public static final String RETURN_ACTION_LIST = "action_list";

    // 搜索任务
    public static final int SEARCH_SCOPE_TASK = 9;
    // 搜索联系人
    public static final int SEARCH_SCOPE_CONTACTER = 91;
    // 搜索已完成任务
    public static final int SEARCH_IS_COMPLETE = 1;
    // 搜索未完成任务
    public static final int SEARCH_IS_NOT_COMPLETE = 0;
    // 不区分是否完成
    public static final int SEARCH_IS_ALL = -1;

    public static final int SEND_SCOPE_TASK = 0;
    public static final int SEND_SCOPE_MANIFEST = 1;
    
    // 生产环境服务器地址
    public static final String SERVER_URL_ONLINE = "https://server.example/taskserver";
    // 测试环境服务器地址
    public static final String SERVER_URL_TEST = "https://test-server.example/taskserver";
    // 开发环境服务器地址
    public static final String SERVER_URL_DEV = "https://dev-server.example/taskserver";
    

    /**
     * Starts as ENV_DEV, so without setEnv, an override or the task.server property every request
     * goes to the development address.
     */
    private static ServerEnv env = ServerEnv.ENV_DEV;
    /**
     * Override base URL; when non-empty it wins over both the system property and env.
     */
    private static String taskServerUrl = null;

    /**
     * Resolution order is the override URL, then the task.server system property, then env. With
     * env ENV_TEST, no override and the property unset, the result is SERVER_URL_TEST; setting
     * task.server makes that value win until an override is set. Empty strings count as absent at
     * each step, because TextUtils.isEmpty treats null and empty alike.
     */
    public static String getTaskServerUrl() {
        //若配置过从服务器获取的url，就直接用配置的
        if (!TextUtils.isEmpty(taskServerUrl)) {
            return taskServerUrl;
        }
        // 其次使用设置 task.server 指定的服务器地址
        String setting = System.getProperty("task.server");
        if (!TextUtils.isEmpty(setting)) {
            return setting;
        }
        //否则，根据env获取不同头部地址
        if (ServerEnv.ENV_DEV.equals(env)) {
            return ServerConfig.SERVER_URL_DEV;
        }

        if (ServerEnv.ENV_TEST.equals(env)) {
            return ServerConfig.SERVER_URL_TEST;
        }

        // ENV_BETA has no server of its own; like getFSServerUrl, it uses the online address
        if (ServerEnv.ENV_ONLINE.equals(env) || ServerEnv.ENV_BETA.equals(env)) {
            return ServerConfig.SERVER_URL_ONLINE;
        }

        // Only a null env reaches this point, logs, and returns null.
        LogUtil.e(TAG, "unknown env: %s", env);
        return null;
    }

    /**
     * 获取对应服务器的环境配置
     */
    public static ServerEnv getEnv() {
        // May be null after setEnv is called with a null environment.
        return env;
    }

    /**
     * 设置对应服务器的环境配置
     */
    public static void setEnv(ServerEnv env, String customTaskUrl) {
        // env is always replaced, even by null, which lets getTaskServerUrl fall through to its
        // last branch. A null or empty customTaskUrl leaves any earlier override in place, so that
        // override keeps priority over the new env; setTaskServerUrl is the way to clear it.
        ServerConfig.env = env;
        //若设置了自定义url且不为空，那么以自定义的为主
        if (!TextUtils.isEmpty(customTaskUrl)) {
            ServerConfig.taskServerUrl = customTaskUrl;
        }
    }

    public static void setTaskServerUrl(String customTaskUrl) {
        // Unlike setEnv, this stores the argument unconditionally, so null or an empty string
        // clears the override and resolution falls back to the property and env.
        ServerConfig.taskServerUrl = customTaskUrl;
    }

    /**
     * 判断是否为测试环境
     * 
     * @return true 是测试环境 ; false 非测试环境
     */
    public static boolean isTestEnv() {
        // Calling equals on the constant keeps this false rather than throwing when env is null;
        // the same holds for the two checks below.
        return ServerEnv.ENV_TEST.equals(env);
    }

    /**
     * isDevEnv:(判断是否为开发环境). <br/>
     * 
     * @return true——开发环境，false——非开发环境
     */
    public static boolean isDevEnv() {
        return ServerEnv.ENV_DEV.equals(env);
    }

    /**
     * isOnlineEnv:(判断是否为线上环境). <br/>
     * 
     * @return true——线上环境，false——非线上环境
     */
    public static boolean isOnlineEnv() {
        // False for ENV_BETA, even though getTaskServerUrl sends ENV_BETA to the online address.
        return ServerEnv.ENV_ONLINE.equals(env);
    }

    /**
     * getTaskUrl:(拼接任务服务器地址与接口路径). <br/>
     */
    public static String getTaskUrl(String action) {
        // The action is appended with no separator, and every ACTION_ constant here starts with a
        // slash. ACTION_TASK_INFO, for example, gives the base address followed by /task/info.
        return getTaskServerUrl() + action;
    }

    /**
     * 文件服务器地址
     */
    public static String getFSServerUrl() {
        // The cached user's fserverUrl takes priority whenever a user exists and the field is
        // non-empty. With no user cached, the choice depends only on env.
        User user = CacheManager.instance().getUser();

        // 优先使用用户信息中的文件服务器地址
        if (user != null && !TextUtils.isEmpty(user.fserverUrl)) {
            return user.fserverUrl;
        } else {
            // 开发环境，测试环境使用测试地址
            if (isDevEnv() || isTestEnv()) {
                // Dev and test share the test file server; ENV_BETA, ENV_ONLINE and a null env all
                // fall through to the online fallback.
                return "http://fs-test.example:80/ucfserver";
            }

            // 线上环境使用兜底地址
            return "http://fs.example:80/ucfserver";
        }
    }

    public static String getCasServerUrl() {
        return null;
    }
}
