/*
 * OrmLite open helper for the app's SQLite file, which holds the templates table at schema version
 * 1. It creates that table when the database is first made and hands out a lazily fetched DAO;
 * close clears the DAO, so the next request fetches it afresh.
 */
package com.briderio.addremovewatermark.adapter.dbadapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.briderio.addremovewatermark.model.LOGOSTemplates;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

class ORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "RemoveAddLOGO.sqlite";
    private static final int DATABASE_VERSION = 1;

    private Dao<LOGOSTemplates, Integer> templatesDao = null;

    ORMDatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The DAO is fetched once and cached. If getDao throws, the exception is printed and null is
     * returned, and a later call tries again.
     */
    Dao<LOGOSTemplates, Integer> getTemplatesDao(){
        if(templatesDao == null){
            try {
                templatesDao = getDao(LOGOSTemplates.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return templatesDao;
    }

    @Override
    public void close() {
        super.close();
        templatesDao = null;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try{
            // Uses the helper's own connection source field
            TableUtils.createTable(connectionSource, LOGOSTemplates.class);
        }catch (android.database.SQLException e){
            Log.e(ORMDatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
