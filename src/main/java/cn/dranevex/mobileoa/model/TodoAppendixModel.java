/*
 * Holds one public string field, base64Str, and has no logic.
 */
package cn.dranevex.mobileoa.model;

public class TodoAppendixModel {
    public String base64Str;
}
