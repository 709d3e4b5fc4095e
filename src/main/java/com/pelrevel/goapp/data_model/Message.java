package com.pelrevel.goapp.data_model;

/**
 * A chat message as kept under Chat/&lt;cell&gt;/&lt;contact's cell&gt;/&lt;key&gt;; the history
 * attaches the contact it was exchanged with.
 */
public class Message {

    private String text;
    private String sender;
    private long time;
    private User toUser;

    /**
     * The database needs this empty constructor to build a Message when reading one back.
     */
    public Message() {
    }

    public Message(String text, String sender, long time) {
        this.text = text;
        this.sender = sender;
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }
}
