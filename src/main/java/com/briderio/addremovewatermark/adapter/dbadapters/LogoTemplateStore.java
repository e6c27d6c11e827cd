/*
 * Wraps the templates table in a process-wide store: init creates the single instance with its own
 * database helper, and getInstance returns it, or null until init has run. Each operation goes
 * through the helper's templates DAO, and an SQLException is printed as a stack trace and replaced
 * by a fallback result instead of being thrown.
 */
package com.briderio.addremovewatermark.adapter.dbadapters;

import android.content.Context;

import com.briderio.addremovewatermark.model.LOGOSTemplates;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LogoTemplateStore {

    public static void init(Context context){
        // Later calls keep the first instance and ignore their context.
        if(instance == null)
            instance = new LogoTemplateStore(context);
    }

    private static LogoTemplateStore instance;
    public static LogoTemplateStore getInstance() {
        return instance;
    }

    private ORMDatabaseHelper helper;

    private LogoTemplateStore(Context context){
        helper = new ORMDatabaseHelper(context);
    }

    private ORMDatabaseHelper getHelper(){
        return helper;
    }

    /**
     * Results are sorted by Name in ascending order; a failed query yields an empty list rather
     * than null.
     */
    public List<LOGOSTemplates> getAll(){
        QueryBuilder<LOGOSTemplates, Integer> queryBuilder = getHelper().getTemplatesDao().queryBuilder();
        List<LOGOSTemplates> results = new ArrayList<>();
        try {
            queryBuilder.orderBy("Name", true);
            results = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public boolean add(LOGOSTemplates item){
        try {
            getHelper().getTemplatesDao().create(item);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes every row whose Name equals the argument; returns true even when nothing matched,
     * and false only on an SQLException.
     */
    public boolean removeByName(String name){
        DeleteBuilder<LOGOSTemplates, Integer> deleteBuilder;
        try {
            deleteBuilder = getHelper().getTemplatesDao().deleteBuilder();
            deleteBuilder.where().eq("Name", name);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A failed count is treated as zero, so an error reads as no templates.
     */
    public boolean hasTemplates(){
        long count;
        try {
            count = getHelper().getTemplatesDao().countOf();
        } catch (SQLException e) {
            count = 0;
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * Runs a count query filtered by Name instead of loading rows; an error reads as not found.
     */
    public boolean existsByName(String name){
        long count;
        try {
            PreparedQuery<LOGOSTemplates> preparedQuery =  getHelper().getTemplatesDao().queryBuilder().
                    setCountOf(true).where().eq("Name", name).prepare();

            count = getHelper().getTemplatesDao().countOf(preparedQuery);
        } catch (SQLException e) {
            count = 0;
            e.printStackTrace();
        }
        return count > 0;
    }
}
