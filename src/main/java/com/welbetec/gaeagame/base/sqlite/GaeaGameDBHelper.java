package com.welbetec.gaeagame.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.bean.GaeaGameAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.bean.GaeaGameUnionConfig;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class GaeaGameDBHelper extends
        OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "account_db";
    private static final String TAG = GaeaGameDBHelper.class.getSimpleName();
    private static final int DATABASE_VERSION = 3;
    /**
     * Set on the first getInstance call and never cleared here.
     */
    public static GaeaGameDBHelper dbHelper;
    private static boolean mainTmpDirSet = false;
    /**
     * Keyed by simple class name, not the full name, so the first DAO stored under a name is
     * returned for any class sharing that simple name.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    public GaeaGameDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 单例获取该Helper
     *
     * @param context
     * @return
     */
    public static synchronized GaeaGameDBHelper getInstance(Context context) {
        // The context only matters on the first call; later calls return the existing helper and
        // ignore their argument.
        if (dbHelper == null) {
            dbHelper = new GaeaGameDBHelper(context);
        }
        return dbHelper;
    }

    public void close() {
        super.close();

    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // A missing key and a key mapped to null both fall through to creating a DAO from OrmLite
        // and caching it.
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;

    }

    @SuppressWarnings("deprecation")
    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (mainTmpDirSet == false) {
            File tmpDir = new File("/data/data/" + GaeaGame.CONTEXT.getPackageName() + "/databases/main");

            // mkdir returns false when the folder already exists, and that result is only logged,
            // so repeat launches continue normally.
            boolean status = tmpDir.mkdir();
            GaeaLog.i("ahang", status + "");

            String create_temp_store_directory = "PRAGMA temp_store_directory" + " = '" + "/data/data/" + GaeaGame.CONTEXT.getPackageName()
                    + "/databases/main'";
            super.getReadableDatabase().execSQL(create_temp_store_directory);
            GaeaLog.i("ahang", "create_temp_store_directory_sql=" + create_temp_store_directory);
            // Set only after execSQL succeeds, so an exception there leaves the flag false and the
            // next call tries again.
            mainTmpDirSet = true;
            return super.getReadableDatabase();
        }
        return super.getReadableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db,
                         ConnectionSource connectionSource) {
        try {

            // A failure stops the remaining createTable calls and is only printed, which can leave
            // some of the four tables missing.
            TableUtils.createTable(connectionSource, GaeaGameAccount.class);
            TableUtils.createTable(connectionSource, GaeaGameGaeaAccount.class);
            TableUtils.createTable(connectionSource, GaeaGameGaeaAccountTwice.class);
            TableUtils.createTable(connectionSource, GaeaGameUnionConfig.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors for tables that do not exist. Any change, for example
            // from 2 to 3, wipes all four tables before onCreate rebuilds them empty.
            TableUtils.dropTable(connectionSource, GaeaGameAccount.class, true);
            TableUtils.dropTable(connectionSource, GaeaGameGaeaAccount.class, true);
            TableUtils.dropTable(connectionSource, GaeaGameGaeaAccountTwice.class, true);
            TableUtils.dropTable(connectionSource, GaeaGameUnionConfig.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
