package com.elvatro.been;

/**
 * The resource last playing on the TV; carried by event 7010 after a heartbeat timeout.
 */
public class ResourceInfo {
    private String resourceCode;
    private String name;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
