package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.authority.AuthorityDevice;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryFamilyDeviceAuthroityEvent extends BaseEvent {
    private List<AuthorityDevice> authorityDevices;

    public QueryFamilyDeviceAuthroityEvent(BaseEvent event) {
        super(event);
    }

    public List<AuthorityDevice> getAuthorityDevices() {
        return authorityDevices;
    }

    public void setAuthorityDevices(List<AuthorityDevice> authorityDevices) {
        this.authorityDevices = authorityDevices;
    }
}
