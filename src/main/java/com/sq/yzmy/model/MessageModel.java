/*
 * Data holder that Gson fills by field name from the server's JSON. There are no setters, so
 * values come only from parsing or deserialization, and keys missing from the JSON leave their
 * fields null.
 */
package com.sq.yzmy.model;

import java.io.Serializable;

/**
 * One message; time reads yyyy-MM-dd HH:mm:ss and url is the page the message opens.
 */
public class MessageModel implements Serializable {

    private String title;
    private String content;
    private String company;
    private String time;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCompany() {
        return company;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
