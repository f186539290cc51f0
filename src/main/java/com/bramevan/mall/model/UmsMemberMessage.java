/*
 * One message to the member, as the message list receives it; each row shows the title above the
 * content.
 */
package com.bramevan.mall.model;

/**
 * 会员消息
 */
public class UmsMemberMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
