package org.dortevel.fastapi.model;

/**
 * Base of parsed results: tells whether the object came from the response cache rather than the network.
 */
public class Model implements java.io.Serializable {

    private transient boolean cacheData;

    public boolean isCacheData() {
        return cacheData;
    }

    public void setCacheData(boolean cacheData) {
        this.cacheData = cacheData;
    }
}
