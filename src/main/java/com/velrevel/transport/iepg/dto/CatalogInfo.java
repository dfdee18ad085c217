/*
 * Holds one VOD catalog's id and name as a Serializable bean; both fields are plain Strings, null
 * until set, and the accessors pass values through unchanged.
 */
package com.velrevel.transport.iepg.dto;

import java.io.Serializable;

/**
 * A VOD catalog.
 */
public class CatalogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String catalogId;
    private String catalogName;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

}
