/*
 * Serializable so a parsed page can travel in an Intent extra; Gson fills messageModels by its
 * field name.
 */
package com.sq.yzmy.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of messages as the server sends it.
 */
public class MessageList implements Serializable {

    private List<MessageModel> messageModels;

    public List<MessageModel> getMessageModels() {
        return messageModels;
    }
}
