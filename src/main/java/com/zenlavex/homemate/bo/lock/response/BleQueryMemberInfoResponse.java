package com.zenlavex.homemate.bo.lock.response;

import java.util.List;

/**
 * Members of the lock with their credentials.
 */
public class BleQueryMemberInfoResponse extends BaseBleResponse {
    private List<Member> members;

    @Override
    public String toString() {
        return super.toString() + members;
    }

    /**
     * A member: its id and credential items (fp1-fp4, pwd1-pwd2).
     */
    public static class Member {
        private int userId;
        private List<String> items;

        @Override
        public String toString() {
            return userId + ":" + items;
        }
    }
}
