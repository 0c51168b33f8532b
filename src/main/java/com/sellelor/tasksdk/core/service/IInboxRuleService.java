/*
 * Declares list, create, update and delete operations for inbox rules.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.InboxRule;

import java.util.List;

public interface IInboxRuleService {

    /** 查询规则列表*/
    int getInboxRuleList();
    /**
     * Synchronous form of getInboxRuleList that hands back the rule list inside a ReturnData.
     */
    ReturnData<List<InboxRule>> getInboxRuleListSync();
    /** 创建规则*/
    int createInboxRule(InboxRule rule);
    /** 修改规则*/
    int updateInboxRule(InboxRule rule);
    /** 删除规则*/
    int deleteInboxRule(String ruleUid);
}
