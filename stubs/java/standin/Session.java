/*
 * One session handed out by a stand-in's cmd 0: its id, its AES key and who logged in on it.
 */
package standin;

final class Session {
    final String id;
    final String key;
    final boolean hub;
    volatile boolean loggedIn;
    volatile String userName = "";
    volatile String userId = "";
    volatile String familyId = "";

    Session(String id, String key, boolean hub) {
        this.id = id;
        this.key = key;
        this.hub = hub;
    }
}
