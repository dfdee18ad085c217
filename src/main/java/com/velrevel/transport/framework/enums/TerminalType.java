package com.velrevel.transport.framework.enums;

/**
 * Kind of client terminal, sent as its name ("PHONE").
 */
public enum TerminalType {
    PHONE;

    public String getValue() {
        return name();
    }
}
