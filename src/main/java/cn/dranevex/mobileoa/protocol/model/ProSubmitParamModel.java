/*
 * Four public string codes, code01 to code04, all null until assigned.
 */
package cn.dranevex.mobileoa.protocol.model;

/**
 * <严格按照协议表请勿改动>
 */
public class ProSubmitParamModel {
    public String code01;
    public String code02;
    public String code03;
    public String code04;
}
