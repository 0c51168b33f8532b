package com.sellelor.uc.biz.contact;

/**
 * 联系人搜索的范围（UCClient.searchContacters 的参数）
 */
public class ContacterScope {
}
