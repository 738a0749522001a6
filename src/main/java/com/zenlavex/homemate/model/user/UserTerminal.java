/*
 * Serializable holder pairing a user id and a family id with that user's list of terminals.
 */
package com.zenlavex.homemate.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * A family member's phones (terminals), as the terminal list request answers them.
 */
public class UserTerminal implements Serializable {
    private String userId;
    private String familyId;
    /**
     * Setter and getter pass the same list reference, so changes made through either side show on
     * the other. It stays null until set, and serializing needs TerminalInfo to be serializable
     * too.
     */
    private List<TerminalInfo> terminalInfos;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<TerminalInfo> getTerminalInfos() {
        return terminalInfos;
    }

    public void setTerminalInfos(List<TerminalInfo> terminalInfos) {
        this.terminalInfos = terminalInfos;
    }
}
