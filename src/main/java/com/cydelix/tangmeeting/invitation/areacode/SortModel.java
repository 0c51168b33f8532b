package com.cydelix.tangmeeting.invitation.areacode;

/**
 * A country or region with its calling code, sorted by the letter of its name.
 */
public class SortModel implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String code;
    private String pinyin;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
