package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.authority.AuthorityScene;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryFamilySceneAuthroityEvent extends BaseEvent {
    private List<AuthorityScene> authorityScenes;

    public QueryFamilySceneAuthroityEvent(BaseEvent event) {
        super(event);
    }

    public void setAuthorityScenes(List<AuthorityScene> authorityScenes) {
        this.authorityScenes = authorityScenes;
    }
}
