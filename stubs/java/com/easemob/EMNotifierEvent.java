// Stand-in for the Easemob chat SDK 2.x class com.easemob.EMNotifierEvent: what a listener hears;
// its data is the EMMessage that arrived.
package com.easemob;

public class EMNotifierEvent {
    public enum Event { EventNewMessage, EventNewCMDMessage }

    private final Object data;

    public EMNotifierEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
