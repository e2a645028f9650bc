/*
 * Tags and title are kept only for the logged toString.
 */
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Freshchat's conversation filter (support chat on Freshchat's servers): the tags and the title kept. */
public class ConversationOptions {
    private final List<String> tags = new ArrayList<>();
    private String title;

    public ConversationOptions filterByTags(List<String> tags, String title) {
        this.tags.clear();
        this.tags.addAll(tags);
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return title + " " + tags;
    }
}
