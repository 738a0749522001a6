/*
 * Exercises the DAOs against a fresh database for each test, using small builders that fill only
 * the fields each rule needs. The tests check that rows with delFlag 1 are kept but left out of
 * lookups, and that saving twice with the same key leaves one row holding the newer values. They
 * also check filtering by family and by user, reading back a row's base fields, and RoomDao's own
 * rule applied during a list write. Finally, deleting a floor or a hub must clear the rows that
 * depend on it.
 */
package com.zenlavex.homemate.dao;

import android.app.Application;

import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.UserGatewayBind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the DAO layer the jobs rest on: upserts by key, delFlag tombstones, per-family and
 * per-user queries, the DAO's own save rules in list writes, and the delete cascades of the schema.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDaoTest {

    @Before
    public void setUp() throws Exception {
        DbTestSupport.freshDatabase();
    }

    /**
     * The name repeats the id, so only the id and delFlag vary between calls.
     */
    private static Floor floor(String floorId, String familyId, int delFlag) {
        Floor floor = new Floor();
        floor.setFloorId(floorId);
        floor.setFamilyId(familyId);
        floor.setFloorName(floorId);
        floor.setDelFlag(delFlag);
        return floor;
    }

    /**
     * sequence is set so the list-write test can see whether a later save keeps it or overwrites
     * it.
     */
    private static Room room(String roomId, String floorId, int sequence) {
        Room room = new Room();
        room.setRoomId(roomId);
        room.setFloorId(floorId);
        room.setRoomName(roomId);
        room.setSequence(sequence);
        return room;
    }

    private static Device device(String deviceId, String uid, String roomId) {
        Device device = new Device();
        device.setDeviceId(deviceId);
        device.setUid(uid);
        device.setRoomId(roomId);
        device.setDeviceName(deviceId);
        return device;
    }

    private static UserGatewayBind bind(String bindId, String uid, String familyId) {
        UserGatewayBind bind = new UserGatewayBind();
        bind.setBindId(bindId);
        bind.setUid(uid);
        bind.setFamilyId(familyId);
        return bind;
    }

    @Test
    public void rowsMarkedDeletedAreStoredButHiddenFromQueries() {
        FloorDao floorDao = FloorDao.getInstance();
        // f2 is stored already marked deleted.
        floorDao.insertAll(Arrays.asList(floor("f1", "fam", 0), floor("f2", "fam", 1)));

        List<Floor> floors = floorDao.findByFamilyId("fam");
        assertEquals(1, floors.size());
        assertEquals("f1", floors.get(0).getFloorId());
        // findById hides the deleted row too, while countByFamilyId still counts it: 2 rows
        // stored, 1 visible.
        assertNull(floorDao.findById("f2"));
        assertEquals(2, floorDao.countByFamilyId("fam"));
    }

    @Test
    public void savingARowWithTheSameKeyReplacesIt() {
        GatewayDao gatewayDao = GatewayDao.getInstance();
        Gateway gateway = new Gateway();
        gateway.setGatewayId("gw1");
        gateway.setUid("hub1");
        gateway.setHomeName("Old");
        gatewayDao.updateGateway(gateway);
        gateway.setHomeName("New");
        // A second save with the same gatewayId and uid; the count of 1 below shows it replaced
        // the row instead of adding one.
        gatewayDao.updateGateway(gateway);

        assertEquals("New", gatewayDao.getHubName("hub1"));
        assertEquals(1, gatewayDao.count("uid=?", new String[]{"hub1"}));
        // A uid with no stored gateway gives -1.
        assertEquals(-1, gatewayDao.getAppVersionId("unknown"));
    }

    @Test
    public void queriesSelectByFamilyAndUser() {
        UserGatewayBindDao.getInstance().saveAll(Arrays.asList(bind("b1", "hub1", "famA"), bind("b2", "hub2", "famB")));
        assertEquals(Collections.singletonList("hub1"), UserGatewayBindDao.getInstance().getUidsByFamilyId("famA"));

        Scene mine = new Scene();
        mine.setSceneNo("s1");
        mine.setFamilyId("famA");
        Scene other = new Scene();
        other.setSceneNo("s2");
        other.setFamilyId("famB");
        new FamilySceneDao().saveAll(Arrays.asList(mine, other));
        // Only famA's scene s1 comes back, though both scenes were saved in one list.
        List<Scene> scenes = new FamilySceneDao().listByFamily("famA", true, false);
        assertEquals(1, scenes.size());
        assertEquals("s1", scenes.get(0).getSceneNo());

        MessagePush push = new MessagePush();
        push.setUserId("user1");
        push.setFamilyId("famA");
        push.setType(2);
        push.setIsPush(1);
        new MessagePushDao().updateMessagePush(push);
        // The lookup keys are user, family and type together, so the same family and type under
        // another user finds nothing.
        assertEquals(1, new MessagePushDao().getMessagePush("user1", "famA", 2).getIsPush());
        assertNull(new MessagePushDao().getMessagePush("user2", "famA", 2));
    }

    @Test
    public void aSavedChannelReadsBackItsBaseFields() {
        CustomChannel channel = new CustomChannel();
        channel.setCustomChannelId("c1");
        channel.setDeviceId("tv1");
        channel.setUid("hub1");
        // uid and updateTime are base fields; the read-back checks that both survive the save.
        channel.setUpdateTime(5);
        CustomChannelDao.getInstance().saveCustomChannel(channel);
        CustomChannel read = CustomChannelDao.getInstance().getCustomChannels("tv1").get(0);
        assertEquals("hub1", read.getUid());
        assertEquals(5, read.getUpdateTime());
    }

    @Test
    public void listWritesGoThroughTheDaosOwnSaveRule() {
        RoomDao roomDao = RoomDao.getInstance();
        roomDao.saveRoom(room("r1", "f1", 5));
        // RoomDao keeps a stored sequence when the same room is saved again.
        roomDao.saveRooms(Collections.singletonList(room("r1", "f1", 0)));
        // Reading 5 back shows that saveRooms followed saveRoom's per-row rule instead of
        // overwriting the row with sequence 0.
        assertEquals(5, roomDao.getRoom("r1").getSequence());
    }

    @Test
    public void deletingFloorsAndHubsCascades() {
        // Builds one chain: floor f1 holds room r1, d1 sits in r1 on hub1, and hub1 has bind b1 to
        // family fam and gateway gw1.
        FloorDao.getInstance().insertAll(Collections.singletonList(floor("f1", "fam", 0)));
        RoomDao.getInstance().saveRoom(room("r1", "f1", 0));
        DeviceDao deviceDao = DeviceDao.getInstance();
        deviceDao.saveDevice(device("d1", "hub1", "r1"));
        UserGatewayBindDao.getInstance().saveAll(Collections.singletonList(bind("b1", "hub1", "fam")));
        Gateway gateway = new Gateway();
        gateway.setGatewayId("gw1");
        gateway.setUid("hub1");
        GatewayDao.getInstance().updateGateway(gateway);

        // Deleting the floor removes its room, while the device stays with its room id set to an
        // empty string.
        FloorDao.getInstance().deleteByFloorId("f1");
        assertNull(RoomDao.getInstance().getRoom("r1"));
        assertEquals("", deviceDao.getDeviceById("d1").getRoomId());

        // Deleting the gateway by uid alone also removes that hub's devices and its family bind.
        GatewayDao.getInstance().deleteGateway(null, "hub1");
        assertNull(deviceDao.getDeviceById("d1"));
        assertTrue(UserGatewayBindDao.getInstance().findByFamilyId("fam").isEmpty());
    }
}
