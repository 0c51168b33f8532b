/*
 * Holds a tag with an id, a name and a type code, plus its list of sub-values; both the tag and
 * each Value compare and hash by id alone.
 */
package com.sellelor.uc.biz.contact;

import java.io.Serializable;
import java.util.List;

/**
 * 重点关注标签的实体类; int型的id去对应String型子类标签;
 */
public class HighLevelTag implements Serializable {
    public static final String TAG_DEPARTMENT = "tag_u_g_department";
    public static final String TAG_POSITION = "tag_u_g_position";
    public static final String TAG_REGION = "tag_u_g_region";

    public int id; // 标签id
    public String name; // 标签名
    public String code_name; // 标签对应的类型

    public List<Value> valueList;

    /**
     * A non-static inner class, so each Value also keeps a hidden reference to the HighLevelTag
     * that created it, separate from the parent field; two Values from different tags with the
     * same id count as equal.
     */
    public class Value implements Serializable{

        public int id; // 子标签id
        public String value; // 子标签值
        public HighLevelTag parent;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + id;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Value) {
                Value t = (Value)obj;
                return id == t.id;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HighLevelTag) {
            HighLevelTag t = (HighLevelTag)obj;
            return id == t.id;
        }
        return false;
    }
}
