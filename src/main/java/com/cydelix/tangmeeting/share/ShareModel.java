package com.cydelix.tangmeeting.share;

/**
 * A meeting invitation to share: a title, a text and the meeting link.
 */
public class ShareModel {
    private final String title;
    private final String content;
    private final String link;

    public ShareModel(String title, String content, String link) {
        this.title = title;
        this.content = content;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
