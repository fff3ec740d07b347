/*
 * Defines the schema of the database file "db.db": table and column names kept as static strings
 * that UsageDatabase uses to build its SQL, the CREATE TABLE statements built from those names,
 * and the open-helper hooks. A fresh install creates both tables. Moving from an older version to
 * version 2 creates only the lock table, so it relies on the usage table already being present.
 */
package app.usage.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsageDbHelper extends SQLiteOpenHelper {
    /**
     * These names are concatenated straight into SQL by UsageDatabase, so they must stay plain
     * identifiers.
     */
    public static String appUsageTable = "camera_apps";
    public static String lockTable = "lock_phone";

    public static String appIdColumn = "app_id";
    public static String typeColumn = "type";
    public static String camTypeColumn = "cam_type";
    public static String packageNameColumn = "package_name";
    public static String usingTimeColumn = "using_time";
    public static String usingDateColumn = "using_date";

    public static String lockIdColumn = "lock_id";
    public static String lockTimeColumn = "lock_time";
    public static String unlockTimeColumn = "unlock_time";


    /**
     * Static initializers run in textual order, so the name fields above must stay declared before
     * this builder. The column order sets the cursor indices read in UsageDatabase: 0 app_id, 1
     * type, 2 cam_type, 3 package_name, 4 using_time, 5 using_date. Dates are TEXT, so sorting and
     * BETWEEN compare them as strings.
     */
    public static String createAppUsageTableSql = new StringBuilder()
                                                            .append("CREATE TABLE ")
                                                            .append(appUsageTable)
                                                            .append("(")

                                                            .append(appIdColumn)
                                                            .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")

                                                            .append(typeColumn)
                                                            .append(" TEXT,")

                                                            .append(camTypeColumn)
                                                            .append(" TEXT,")

                                                            .append(packageNameColumn)
                                                            .append(" TEXT,")

                                                            .append(usingTimeColumn)
                                                            .append(" TEXT,")

                                                            .append(usingDateColumn)
                                                            .append(" TEXT);")

                                                            .toString();

    /**
     * unlock_time comes before lock_time here, which makes cursor index 1 the unlock time and
     * index 2 the lock time.
     */
    public static String createLockTableSql = new StringBuilder()
                                                            .append("CREATE TABLE ")
                                                            .append(lockTable)
                                                            .append("(")

                                                            .append(lockIdColumn)
                                                            .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")

                                                            .append(unlockTimeColumn)
                                                            .append(" TEXT,")

                                                            .append(lockTimeColumn)
                                                            .append(" TEXT);")

                                                            .toString();



    public UsageDbHelper(Context context) {
        // Version 2: SQLiteOpenHelper calls onCreate when the file has no tables yet, and
        // onUpgrade when the stored version is lower.
        super(context, "db.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createAppUsageTableSql);
        db.execSQL(createLockTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any older version and creates only the lock table, on the assumption that the
        // old database has the usage table and does not yet have the lock table.
        db.execSQL(createLockTableSql);
    }
}
