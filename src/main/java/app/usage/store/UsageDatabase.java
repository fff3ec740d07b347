/*
 * Wraps the SQLite database from UsageDbHelper with inserts, paged reads and trims for two tables:
 * app usage records and lock/unlock records. The read and delete methods open a connection through
 * the helper and close it in a finally block, and the insert methods close theirs after inserting.
 * Failures are logged and swallowed, and reads return whatever rows they gathered. Reads map
 * cursor columns by position, so they depend on the column order in the helper's CREATE TABLE
 * statements. Pages hold at most 20 rows, sorted newest first by text comparison.
 */
package app.usage.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.ErrorLogger;

import app.model.AppInfo;
import app.model.LinkInfo;

import java.util.ArrayList;

public class UsageDatabase {
    /**
     * Reassigned and closed on each insert, so it holds no open handle between calls.
     */
    public SQLiteDatabase writeDatabase;
    public UsageDbHelper dbHelper;


    public UsageDatabase(Context context){
        dbHelper = new UsageDbHelper(context);
    }

    /**
     * using_date is the column the paging query sorts by.
     */
    public void insertAppUsage(String type, String camType, String packageName, String usingTime, String usingDate){
        writeDatabase = dbHelper.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(UsageDbHelper.typeColumn, type);
            values.put(UsageDbHelper.camTypeColumn, camType);
            values.put(UsageDbHelper.packageNameColumn, packageName);
            values.put(UsageDbHelper.usingTimeColumn, usingTime);
            values.put(UsageDbHelper.usingDateColumn, usingDate);

            // A failed insert returns -1 instead of throwing, so it does not reach the catch
            // block. The nullColumnHack matters only when values are empty, which never happens
            // here.
            writeDatabase.insert(UsageDbHelper.appUsageTable, UsageDbHelper.usingTimeColumn, values);
            writeDatabase.close();
        }
        catch (Exception e) {
            ErrorLogger.log(e, "DbHandler0");
        }
    }

    public void insertLock(String lockTime, String unlockTime){
        writeDatabase = dbHelper.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(UsageDbHelper.lockTimeColumn, lockTime);
            values.put(UsageDbHelper.unlockTimeColumn, unlockTime);

            writeDatabase.insert(UsageDbHelper.lockTable, UsageDbHelper.lockTimeColumn, values);
            writeDatabase.close();
        }
        catch (Exception e) {
            ErrorLogger.log(e, "DbHandler1");
        }
    }

    /**
     * Returns an empty list without touching the database when no types are given. Offset 40
     * yields "LIMIT 40,20": up to 20 rows starting at the 41st newest row.
     */
    public ArrayList<AppInfo> loadAppUsagePage(ArrayList<String> types, int offset){
        ArrayList<AppInfo> results = new ArrayList<>();
        if (types.size() == 0)
            return results;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            String query;
            String[] args = null;
            // Two entries are read as both types, so no WHERE clause is added. Any other non-zero
            // size filters on the first entry only, bound as a query argument.
            if (types.size() == 2)
                query = "SELECT * FROM "+UsageDbHelper.appUsageTable+" ORDER BY "+UsageDbHelper.usingDateColumn+" DESC " +
                        "LIMIT "+offset+",20";
            else {
                query = "SELECT * FROM "+UsageDbHelper.appUsageTable+" WHERE "+UsageDbHelper.typeColumn+" = ?"+
                        " ORDER BY "+UsageDbHelper.usingDateColumn+" DESC " +
                        "LIMIT "+offset+",20";
                args = new String[]{types.get(0)};
            }

            Cursor cursor = db.rawQuery(query, args);
            if(cursor.moveToFirst()) {
                do {
                    AppInfo obj = new AppInfo();
                    // Indices start at 1 because column 0 is the app_id key.
                    obj.type = cursor.getString(1);
                    obj.camType = cursor.getString(2);
                    obj.packageName = cursor.getString(3);
                    obj.usingTime = cursor.getString(4);
                    obj.usingDate = cursor.getString(5);

                    results.add(obj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            ErrorLogger.log(e, "DbHandler2");
        }
        finally {
            db.close();
        }
        return results;
    }

    /**
     * BETWEEN includes both ends and compares text, so fromDate and toDate must use the same
     * string format as the stored using_date values. No row limit is applied.
     */
    public ArrayList<AppInfo> queryAppUsageBetween(String fromDate, String toDate){
        ArrayList<AppInfo> results = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            String query = "SELECT * FROM "+UsageDbHelper.appUsageTable+
                    " WHERE "+UsageDbHelper.usingDateColumn+" BETWEEN "+
                    " ? AND ? ORDER BY "+UsageDbHelper.usingDateColumn+" DESC ";

            Cursor cursor = db.rawQuery(query, new String[]{fromDate, toDate});
            if(cursor.moveToFirst()) {
                do {
                    AppInfo obj = new AppInfo();
                    obj.type = cursor.getString(1);
                    obj.camType = cursor.getString(2);
                    obj.packageName = cursor.getString(3);
                    obj.usingTime = cursor.getString(4);
                    obj.usingDate = cursor.getString(5);

                    results.add(obj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            ErrorLogger.log(e, "DbHandler222");
        }
        finally {
            db.close();
        }
        return results;
    }

    public ArrayList<LinkInfo> loadLockPage(int offset){
        ArrayList<LinkInfo> results = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            String query = "SELECT * FROM "+UsageDbHelper.lockTable+
                        " ORDER BY "+UsageDbHelper.lockTimeColumn+" DESC "+
                        "LIMIT "+offset+",20";

            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()) {
                do {
                    LinkInfo obj = new LinkInfo();
                    // The lock table stores unlock_time before lock_time, so index 1 is the unlock
                    // time and index 2 is the lock time.
                    obj.unlockTime = cursor.getString(1);
                    obj.lockTime = cursor.getString(2);

                    results.add(obj);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            ErrorLogger.log(e, "DbHandler3");
        }
        finally {
            db.close();
        }
        return results;
    }

    /**
     * Deletes count rows chosen by a subquery with no ORDER BY, so SQLite's scan order decides
     * which rows go, not using_date. A count of 0 deletes nothing. A negative count would remove
     * every row, since SQLite treats a negative LIMIT as no limit.
     */
    public void deleteOldestAppUsage(int count){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            db.execSQL(" Delete from "+UsageDbHelper.appUsageTable+" where rowid IN "+
                        "(Select rowid from "+UsageDbHelper.appUsageTable+" limit "+count+") ");
        }catch (Exception e){
            ErrorLogger.log(e, "ADbHandler0");
        }
        finally {
            db.close();
        }
    }

    public void deleteOldestLocks(int count){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try{
            // Same rule as deleteOldestAppUsage, applied to the lock table.
            db.execSQL(" Delete from "+UsageDbHelper.lockTable+" where rowid IN "+
                        "(Select rowid from "+UsageDbHelper.lockTable+" limit "+count+") ");

        }catch (Exception e){
            ErrorLogger.log(e, "ADbHandler1");
        }
        finally {
            db.close();
        }
    }
}
