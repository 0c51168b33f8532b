/*
 * Splits inbox-rule results into four single-callback listeners, each passing a requestId and a
 * ReturnData, and IInboxRuleEvent extends all four.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.InboxRule;

import java.util.List;

public class InboxRuleEvent {
    /**
     * 创建收件规则事件监听接口
     */
    public interface IInboxRuleCreateEvent {
        public void onInboxRuleCreate(int requestId, ReturnData<InboxRule> result);
    }

    /**
     * 更新收件规则事件监听接口
     */
    public interface IInboxRuleUpdateEvent {
        public void onInboxRuleUpdate(int requestId, ReturnData<InboxRule> result);
    }

    /**
     * 删除收件规则事件监听接口
     */
    public interface IInboxRuleDeleteEvent {
        /**
         * Delete returns a String payload, while create and update return the InboxRule itself.
         */
        public void onInboxRuleDelete(int requestId, ReturnData<String> result);
    }

    /**
     * 获取收件规则事件监听接口
     */
    public interface IInboxRuleGetEvent {
        /**
         * The get callback delivers a List, so several rules can arrive in one result.
         */
        public void onInboxRuleGet(int requestId, ReturnData<List<InboxRule>> result);
    }

    /**
     * 包括创建收件，更新收件，删除收件，获取收件
     */
    public interface IInboxRuleEvent extends IInboxRuleCreateEvent, IInboxRuleUpdateEvent, IInboxRuleDeleteEvent, IInboxRuleGetEvent {

    }
}
