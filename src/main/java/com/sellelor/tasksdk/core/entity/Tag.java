/*
 * Holds a tag bound from JSON and compared by its name, with a local uid exposed through ILocal.
 * getFormatTagName returns the name with a leading '#'.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag implements ILocal {
    @JsonProperty("tag_name")
    public String tagName;

    @JsonProperty("frequency")
    public long frequency;

    @JsonIgnore
    public String uid;

    @Override
    public String toString() {
        return "Tag{" +
                "tagName='" + tagName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Tag)) {
            return false;
        }

        Tag tag = (Tag) o;

        // Equality and hash use tagName only, so tags with the same name but a different uid or
        // frequency are equal.
        return tagName != null ? tagName.equals(tag.tagName) : tag.tagName == null;
    }

    @Override
    public int hashCode() {
        return tagName != null ? tagName.hashCode() : 0;
    }

    /**
     * A null name gives an empty string; 'work' becomes '#work', and '#work' is returned
     * unchanged.
     */
    public String getFormatTagName(){
        if(tagName == null){
            return "";
        }

        if(!tagName.startsWith("#")){
            return "#" + tagName;
        }
        return tagName;
    }

    public long getFrequency() {
        return frequency;
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String uid) {
        this.uid = uid;
    }
}
