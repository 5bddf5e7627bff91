/*
 * Opens and holds two shared SQLite connections to the file formed by joining the configured
 * database path and name: one read-only and one meant for writing. It also offers static checks
 * that the file can be opened. The constructor stores the properties in a static field and opens
 * the reader before the writer, so the static getters return whatever the most recent construction
 * opened. If the file cannot be opened for writing, the writer slot gets a read-only connection
 * and isWriteable reports false.
 */
package ixmetec.chronicbrowser.database;

import android.database.sqlite.SQLiteDatabase;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Service to do all operations with database.
 */
public class DatabaseService {
    /**
     * Static, so each new instance replaces the properties that connectReader and connectWriter
     * read.
     */
    private static AppProperties appProperties;
    private static SQLiteDatabase connection_read;
    private static SQLiteDatabase connection_readwrite;
    private boolean isWriteable;

    public DatabaseService(AppProperties properties) {
        appProperties = properties;
        connectReader();
        isWriteable = connectWriter();
    }

    /**
     * Probes write access by opening a read-write connection and closing it at once; any
     * exception, such as a missing file or a read-only location, yields false.
     */
    public static boolean checkIsDbWriteable(AppProperties appProperties) {
        boolean iswriteable = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(appProperties.getDatabasePath()
                    + appProperties.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
            db.close();
            iswriteable = true;
        } catch (Exception e) {
        }
        return iswriteable;
    }

    /**
     * Nothing here catches a failed open, so the exception leaves the constructor before the
     * writer is tried.
     */
    private static void connectReader() {
        connection_read = SQLiteDatabase.openDatabase(appProperties.getDatabasePath()
                + appProperties.getDatabaseName(), null, SQLiteDatabase.OPEN_READONLY);
        connection_read.setPageSize(2048);

    }

    /**
     * If the read-write open throws, the slot is filled with a read-only connection instead, so
     * getConnectionReadWrite is non-null whenever the read-only open succeeds; the returned flag
     * tells the caller which case happened.
     */
    private static boolean connectWriter() {
        boolean isWriteable = true;
        String path = appProperties.getDatabasePath() + appProperties.getDatabaseName();
        try {
            connection_readwrite = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            connection_readwrite.setPageSize(2048);
        } catch (Exception e) {
            connection_readwrite = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            connection_readwrite.setPageSize(2048);
            isWriteable = false;
        }
        return isWriteable;
    }

    public static SQLiteDatabase getConnectionRead() {
        return connection_read;
    }

    public static SQLiteDatabase getConnectionReadWrite() {
        return connection_readwrite;
    }

    /**
     * Perform a check
     */
    public static boolean isDatabaseValid(AppProperties appProperties) {
        // check if mapfile exists valid and has version set
        if (VersionService.hasMap()) {
            // When a map is present, a missing version file fails validation unless the source
            // type is ONLINE; every other path ends in the same DatabaseFunctions check.
            if (!VersionService.doesVersionFileExist(appProperties)) {
                if (appProperties.getSourceType() != SourceType.ONLINE) {
                    return false;
                }
            }
            // if so perform check for valid database
            return DatabaseFunctions.checkValidDataBase(appProperties);
        }

        // we don't use maps. Validation is done by statement
        return DatabaseFunctions.checkValidDataBase(appProperties);
    }

    /**
     * Only proves that the file opens read-only; no statement is run against its content.
     */
    public static boolean validateDb(AppProperties appProperties) {
        try {
            SQLiteDatabase testdb = SQLiteDatabase.openDatabase(appProperties.getDatabasePath()
                    + appProperties.getDatabaseName(), null, SQLiteDatabase.OPEN_READONLY);
            testdb.setPageSize(2048);
            testdb.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the static connections, which affects every caller of getConnectionRead and
     * getConnectionReadWrite, not just this instance.
     */
    public void disconnect() {
        if (connection_read != null) {
            connection_read.close();
        }
        if (connection_readwrite != null) {
            connection_readwrite.close();
        }
    }

    public boolean isWriteable() {
        return isWriteable;
    }
}
