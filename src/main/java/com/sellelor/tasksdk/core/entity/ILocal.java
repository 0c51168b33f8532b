/*
 * Lets an entity expose a local string ID that @JsonIgnore keeps out of JSON.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface ILocal {

    @JsonIgnore
    String getLocalID();

    @JsonIgnore
    void setLocalID(String uid);
}
