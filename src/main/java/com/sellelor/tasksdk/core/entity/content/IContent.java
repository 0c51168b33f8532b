/*
 * Common contract for message content payloads: JSON output, swapping in a content URL and a
 * thumbnail, and reading the URL back.
 */
package com.sellelor.tasksdk.core.entity.content;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface IContent {
    @JsonIgnore
    final String TAG = IContent.class.getSimpleName();

    @JsonIgnore
    String toJson();

    @JsonIgnore
    void updateContentUrl(final byte fileType, final String contentUrl);

    @JsonIgnore
    void updateThumb(final byte thumbType, final String thumb);

    @JsonIgnore
    String getContentUrl();
}
