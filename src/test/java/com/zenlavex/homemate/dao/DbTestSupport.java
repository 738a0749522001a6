package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.data.AppDatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Gives each test a new database: the process-wide helper and handle are dropped, so the next DAO
 * call creates the schema (with its seed data and triggers) in this test's files.
 */
public final class DbTestSupport {
    private DbTestSupport() {
    }

    public static void freshDatabase() throws Exception {
        ViHomeApplication.context = RuntimeEnvironment.getApplication();
        DaoSupport.releaseDatabase();
        Field instance = AppDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
