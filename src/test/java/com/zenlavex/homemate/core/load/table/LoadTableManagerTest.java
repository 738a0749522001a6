/*
 * Runs LoadTableManager against FakeCloud over a real loopback socket to check its paging and
 * retry rules for one family table. The first cmd 4 request is left unanswered, so it must be
 * resent with the same serial. The test then answers pages 1 and 3 of a three-page table and waits
 * until the manager asks for page 2 alone. Once page 2 is sent, the load listener must report
 * result 0, and each room from the three pages must be readable through RoomDao.
 */
package com.zenlavex.homemate.core.load.table;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.core.message.FakeCloud;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.data.AppDataHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Reading a table page by page (cmd 4): an unanswered request is resent with its serial, pages 1..tPage
 * must all arrive, a missing one is asked for again, and every page's rows are stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViHomeApplication.class)
public class LoadTableManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aMissingPageIsAskedForAgainUntilTheTableIsComplete() throws Exception {
        try (FakeCloud cloud = new FakeCloud()) {
            // The session and key must be in place before connecting, because FakeCloud decrypts
            // every dk frame only with its fixed key.
            FakeCloud.useSession(context);
            AppDataHelper.setServerAddress(context, "127.0.0.1", cloud.port());
            ConnectionManager.init();
            // The load is started only after connectServer has returned 0 for the fake server's
            // address.
            assertEquals(0, ConnectionManager.connectServer("127.0.0.1"));
            final int[] result = {-1};
            // Keeps the result code of the listener's latest call; -1 means it has not been called
            // yet.
            LoadTableManager.getInstance(context).addLoadListener((target, hasData, r) -> result[0] = r);

            LoadTableManager.getInstance(context).loadTable(
                    LoadParam.getLoadFamilySingleTableParam(context, "family-1", "room"));

            JSONObject first = cloud.next(5000);
            assertEquals(4, first.getInt("cmd"));
            assertEquals("room", first.getString("tableName"));
            assertEquals(0, first.getInt("pageIndex"));
            // Nothing has been answered, so the next request within 10 s must be the resend of the
            // first, carrying the same serial.
            JSONObject resent = cloud.next(10000);
            assertEquals(first.getLong("serial"), resent.getLong("serial"));

            // Both pages reuse the first request's serial; page 2 is held back so the table stays
            // incomplete.
            cloud.send(page(first, 1, "room-1"));
            cloud.send(page(first, 3, "room-3"));
            JSONObject again = cloud.next(30000);
            // More resends of the first request may still arrive; they are skipped until a request
            // with a new serial appears, which must ask for page 2.
            while (again != null && again.getLong("serial") == first.getLong("serial")) {
                again = cloud.next(30000);
            }
            assertNotNull(again);
            assertEquals(2, again.getInt("pageIndex"));
            cloud.send(page(again, 2, "room-2"));

            // await keeps the main looper running, so the manager can store the last page and
            // notify the listener.
            assertTrue(FakeCloud.await(() -> result[0] == 0, 10000));
            for (String roomId : new String[]{"room-1", "room-2", "room-3"}) {
                assertNotNull(roomId, RoomDao.getInstance().getRoom(roomId));
            }
        }
    }

    /**
     * Builds a reply page with one room; the serial ties it to the given request, and tPage 3
     * tells the manager there are three pages in all.
     */
    private static JSONObject page(JSONObject request, int pageIndex, String roomId) throws Exception {
        JSONObject room = new JSONObject().put("roomId", roomId).put("roomName", roomId).put("familyId", "family-1")
                .put("floorId", "floor-1").put("updateTimeSec", 1700000000L + pageIndex);
        return new JSONObject().put("cmd", 4).put("serial", request.getLong("serial")).put("status", 0)
                .put("uid", "").put("tableName", "room").put("pageIndex", pageIndex).put("tPage", 3)
                .put("allList", new JSONArray().put(room));
    }
}
