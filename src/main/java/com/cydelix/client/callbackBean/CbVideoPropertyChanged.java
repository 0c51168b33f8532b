package com.cydelix.client.callbackBean;

/**
 * A property of a user's video changed, e.g. "showdataready" from 0 to 1 when frames arrive.
 */
public class CbVideoPropertyChanged {
    private final String propertyName;
    private final long userId;
    private final long oldValue;
    private final long newValue;

    public CbVideoPropertyChanged(String propertyName, long userId, long oldValue, long newValue) {
        this.propertyName = propertyName;
        this.userId = userId;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public long getUserId() {
        return userId;
    }

    public long getOldValue() {
        return oldValue;
    }

    public long getNewValue() {
        return newValue;
    }
}
