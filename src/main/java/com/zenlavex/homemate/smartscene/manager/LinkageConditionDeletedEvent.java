package com.zenlavex.homemate.smartscene.manager;

import com.zenlavex.homemate.bo.LinkageCondition;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Conditions dropped from the automation being edited (their family member left); the editor
 * removes them from its list.
 */
public class LinkageConditionDeletedEvent {
    private final List<LinkageCondition> linkageConditions;

    public LinkageConditionDeletedEvent(List<LinkageCondition> linkageConditions) {
        this.linkageConditions = linkageConditions;
    }

    public List<LinkageCondition> getLinkageConditions() {
        return linkageConditions;
    }

    public static void noticeLinkageConditionDeleted(List<LinkageCondition> linkageConditions) {
        EventBus.getDefault().post(new LinkageConditionDeletedEvent(linkageConditions));
    }
}
