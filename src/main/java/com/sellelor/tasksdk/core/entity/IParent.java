/*
 * Contract for an object holding an ordered list of children of type T. The list accessors are
 * hidden from JSON, and remove and insert change the list by position or by item.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public interface IParent<T> {
    @JsonIgnore
    List<T> getChildList();

    @JsonIgnore
    void setChildList(List<T> list);

    @JsonIgnore
    boolean isChildEmpty();

    @JsonIgnore
    T getChild(int position);

    @JsonIgnore
    int getChildCount();

    @JsonIgnore
    T getChildById(String uid);

    T remove(int position);

    boolean remove(T manifest);

    void insert(T item);
}
