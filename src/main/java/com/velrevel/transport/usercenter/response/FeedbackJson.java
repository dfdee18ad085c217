/*
 * Response bean that adds one message string to BaseJsonBean; message is null until setMessage is
 * called, and nothing here checks or trims it.
 */
package com.velrevel.transport.usercenter.response;

import com.velrevel.transport.framework.BaseJsonBean;

/**
 * Answer of feedback: {"ret":0,"retInfo":"ok","message":"text shown to the user"}.
 */
public class FeedbackJson extends BaseJsonBean {

    private static final long serialVersionUID = 1L;

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
