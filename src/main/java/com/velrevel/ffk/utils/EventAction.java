package com.velrevel.ffk.utils;

/**
 * EventBus payload: an action code and an optional object.
 */
public class EventAction {
    private int action;
    private Object object;

    public EventAction(int action) {
        this.action = action;
    }

    public EventAction(int action, Object object) {
        this.action = action;
        this.object = object;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
