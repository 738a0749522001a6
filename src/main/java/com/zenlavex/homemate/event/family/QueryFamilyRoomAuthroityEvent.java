package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.authority.AuthorityRoom;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryFamilyRoomAuthroityEvent extends BaseEvent {
    private List<AuthorityRoom> authorityRooms;

    public QueryFamilyRoomAuthroityEvent(BaseEvent event) {
        super(event);
    }

    public void setAuthorityRooms(List<AuthorityRoom> authorityRooms) {
        this.authorityRooms = authorityRooms;
    }
}
