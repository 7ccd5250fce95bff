/*
 * Exercises DataBaseSQLiteManager directly on Robolectric's application context. One alarm type
 * and two times are stored and read back; then one time is switched off, one is deleted and all
 * are dropped, with counts checked after each step.
 */
package com.android.pba.game;

import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.AlarmDBEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The alarm clock keeps its types and times in the local database the way AlarmActivity
 * and AlarmEditActivity write and read them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmDatabaseTest {

    /**
     * Every alarm built here has type 1, weeks "1,3,5", is switched on and has type id "7", so
     * both times are found under the query for "7".
     */
    private static AlarmDBEntity alarm(String id, String time) {
        AlarmDBEntity alarm = new AlarmDBEntity();
        alarm.setAlarmID(id);
        alarm.setType(1);
        alarm.setTypeName("起床闹钟");
        alarm.setTime(time);
        alarm.setWeeks("1,3,5");
        alarm.setOnOrOff(1);
        alarm.setClock_type_id("7");
        return alarm;
    }

    @Test
    public void typesAndTimesAreKept() {
        DataBaseSQLiteManager db = new DataBaseSQLiteManager(RuntimeEnvironment.getApplication());
        AlarmDBEntity type = alarm(null, null);
        type.setDescription("早起");
        // Deleting first keeps the type count at exactly one, whatever the database held before.
        db.deleteAlarmType(type);
        db.addAlarmType(type);
        db.addAlarm(alarm("a1", "07:00"));
        db.addAlarm(alarm("a2", "07:30"));

        List<AlarmDBEntity> types = db.queryAlarmType();
        assertEquals(1, types.size());
        assertEquals("7", types.get(0).getClock_type_id());
        assertEquals("早起", types.get(0).getDescription());

        // switching a time off writes the row back without its type id (AlarmActivity); it stays
        // under its type
        AlarmDBEntity off = alarm("a1", "07:00");
        off.setClock_type_id(null);
        off.setOnOrOff(0);
        db.updateAlarmByAlarmId(off);
        // Two rows show that the update left a1 under type "7" without moving or duplicating it;
        // the first row must be a1, now off, with its weeks unchanged.
        List<AlarmDBEntity> times = db.queryAlarmByType("7");
        assertEquals(2, times.size());
        assertEquals(0, times.get(0).getOnOrOff());
        assertEquals("1,3,5", times.get(0).getWeeks());

        db.deletaAlarmByAlarmId("a2");
        assertEquals(1, db.queryAlarmByType("7").size());
        // After dropping all alarms, the query for type "7" must return an empty list.
        db.dropAllAlarms();
        assertTrue(db.queryAlarmByType("7").isEmpty());
    }
}
