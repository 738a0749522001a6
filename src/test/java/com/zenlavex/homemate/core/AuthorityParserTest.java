/*
 * Feeds JSON rows through AuthorityParser.parseTableData for several table names and reads the
 * results back through the DAOs. Each test starts from a fresh database, so no row carries over
 * between tests. The first test writes a floor, a room, a gateway bind and a scene bind, and
 * checks that the uid argument ends up on the returned and stored objects. The second checks that
 * a row sent again with delFlag 1 hides the stored row, and that an unknown table name yields an
 * empty list.
 */
package com.zenlavex.homemate.core;

import android.app.Application;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.dao.DbTestSupport;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.dao.UserGatewayBindDao;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * parseTableData: the rows of a synced table are parsed and written into that table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorityParserTest {

    @Before
    public void setUp() throws Exception {
        DbTestSupport.freshDatabase();
    }

    /**
     * Passes the test application's context; here floor and room rows are loaded with a null uid,
     * and the bind tables with hub1.
     */
    private static List<BaseBo> load(String uid, String table, String rows) throws Exception {
        return AuthorityParser.parseTableData(RuntimeEnvironment.getApplication(), uid, table, new JSONArray(rows));
    }

    @Test
    public void rowsOfSyncedTablesAreWrittenIntoTheirTables() throws Exception {
        load(null, "floor", "[{\"floorId\":\"f1\",\"familyId\":\"fam\",\"floorName\":\"1F\",\"is_default_floor\":1,"
                + "\"delFlag\":0,\"updateTime\":\"2020-01-02 03:04:05\"}]");
        load(null, "room", "[{\"roomId\":\"r1\",\"floorId\":\"f1\",\"roomName\":\"Kitchen\",\"delFlag\":0}]");
        List<BaseBo> binds = load("hub1", "userGatewayBind", "[{\"bindId\":\"b1\",\"familyId\":\"fam\",\"delFlag\":0}]");
        load("hub1", "sceneBind", "[{\"sceneBindId\":\"sb1\",\"sceneNo\":\"s1\",\"deviceId\":\"d1\",\"command\":\"on\",\"delFlag\":0}]");

        assertEquals("1F", FloorDao.getInstance().findDefaultFloor("fam").getFloorName());
        assertEquals("Kitchen", RoomDao.getInstance().getRoomName("r1"));
        // The JSON row has no uid, so this value can only come from the parser's uid argument.
        assertEquals("hub1", binds.get(0).getUid());
        assertEquals("hub1", UserGatewayBindDao.getInstance().getUidsByFamilyId("fam").get(0));
        SceneBind bind = new SceneBindSaver().findById("sb1");
        assertEquals("on", bind.getCommand());
        assertEquals("hub1", bind.getUid());
    }

    @Test
    public void rowsOfTheDeleteListHideTheStoredRow() throws Exception {
        load(null, "room", "[{\"roomId\":\"r1\",\"floorId\":\"f1\",\"roomName\":\"Kitchen\",\"delFlag\":0}]");
        // Same key r1 as above, now with delFlag 1; afterwards getRoom no longer returns the room.
        load(null, "room", "[{\"roomId\":\"r1\",\"floorId\":\"f1\",\"roomName\":\"Kitchen\",\"delFlag\":1}]");

        assertNull(RoomDao.getInstance().getRoom("r1"));
        // An unknown table name raises no error: nothing is parsed and the list comes back empty.
        assertTrue(load(null, "noSuchTable", "[{\"a\":1}]").isEmpty());
    }
}
