/*
 * Holds one country dialing-code entry with English and Chinese names. Equality and hashing use
 * only index and countryCode, so two entries with the same index and code but different names are
 * equal and hash alike.
 */
package com.sellelor.uc.biz.settings;

import java.io.Serializable;

/**
 * 国家区号代码.
 */
public class CountryCode implements Serializable {
    private static final long serialVersionUID = 6174546517729742347L;

    /** 索引值 */
    public int index;
    /** 国家英文名称 */
    public String countryENName;
    /** 国家中文名称 */
    public String countryCHName;
    /** 国家区号 */
    public String countryCode;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CountryCode)) {
            return false;
        }

        CountryCode that = (CountryCode) o;

        // Null-safe code comparison: two null codes match, a null against a non-null code does
        // not.
        return index == that.index
                && !(countryCode != null ? !countryCode.equals(that.countryCode)
                        : that.countryCode != null);

    }

    @Override
    public int hashCode() {
        int result = index;
        // Combines the same two fields equals checks, keeping equal objects at equal hashes.
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        return result;
    }
}
