/*
 * Merges a downloaded update database, given by file path, into the app database named by
 * AppProperties, and reports progress through an Android Handler. updateDBContent is the entry
 * point. It replaces or merges a fixed list of tables, then runs updateTexts and
 * updateSummaryEvents, and clears the event caches if event or phase tables were replaced. It
 * deletes the update file last, so the helpers must run before that delete. Each step opens its
 * own connection to the app database, attaches the update file under the alias updatedb, and
 * closes the connection again. The per-wikiid helpers share one pattern: delete rows whose wikiid
 * also occurs in the update, then insert every update row grouped by wikiid.
 */
package ixmetec.chronicbrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.caching.EventPhaseCacher;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.helpers.ResourceHelper;

public class UpdateDBService {


    private static final String HISTORYEVENTS = "historyevents";
    /**
     * Prefix of a string resource name; the app language is appended, so language "en" looks up
     * "updatedata_en" for the title and progress text.
     */
    private static final String UPDATEDATA = "updatedata_";
    public static final String SUMMARYEVENTS = "summaryevents";
    /**
     * Supplies the app database path, name and language; context is only used to look up string
     * resources.
     */
    private AppProperties appprop;
    private Context context;

    public UpdateDBService(AppProperties appProperties, Context context) {
        this.appprop = appProperties;
        this.context = context;
    }

    /**
     * Create a create table statement
     */
    private String createCreateTableStatement(String tablename, SQLiteDatabase db) {
        // Builds the DDL from DatabaseFunctions.getFieldsofTable on the given connection, joining
        // name and type pairs with commas and putting no comma after the last one. Example: fields
        // id INTEGER and name TEXT for table t give "CREATE TABLE t(id INTEGER,name TEXT);".
        String createtable;
        List<DBField> fields = DatabaseFunctions.getFieldsofTable(tablename, db);
        createtable = "CREATE TABLE " + tablename + "(";
        for (int i = 0; i < fields.size(); i++) {
            if (i == (fields.size() - 1)) {
                createtable += fields.get(i).getName() + " " + fields.get(i).getType();
            } else {
                createtable += fields.get(i).getName() + " " + fields.get(i).getType() + ",";
            }
        }
        createtable += ");";
        return createtable;
    }

    /**
     * Delegates to DatabaseFunctions; used to skip tables that are missing or have no rows in the
     * update database.
     */
    private boolean tableexistsandnotempty(String table, SQLiteDatabase db) {
        return DatabaseFunctions.tableexistsandnotempty(table, db);
    }

    /**
     * Update the complete basic db content
     */
    public boolean updateDBContent(String newdbPath, Handler handler) {

        // Before any work starts, sends a message whose bundle carries the localized title under
        // "TitleText" and the marker "setTitle" under "status".
        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("TitleText", ResourceHelper.getStringResourceByName(context, UPDATEDATA + appprop.getAppLanguage()));
        b.putString("status", "setTitle");
        message.setData(b);
        handler.sendMessage(message);

        // first check if historyevents or historyphases was updated
        // if so delete the cache table because we don't know if
        // events are changed statically or in only one wiki, so delete all
        boolean deletecache = false;
        // Candidate tables, processed in this order. Only those present and non-empty in the
        // update database are touched, so an update file can carry a subset and leave the other
        // tables as they are.
        List<String> update_tables = new ArrayList<>();
        update_tables.add(HISTORYEVENTS);
        update_tables.add("historyphases");
        update_tables.add("historygroups");
        update_tables.add("historyzoommarker");
        update_tables.add("visualgroups");
        update_tables.add("historyproperties");
        update_tables.add("chronica_corrections");
        update_tables.add("mapdefcache");
        update_tables.add("chronica_mapwikireference");
        update_tables.add("chronica_sites");
        update_tables.add("chronica_themes");
        update_tables.add("chronica_world");
        update_tables.add("thememapcache");

        List<String> black_list = new ArrayList<>();

        // Stays open through the whole table loop because sameStructure compares against it; it is
        // closed only after the loop.
        SQLiteDatabase updatedb = SQLiteDatabase.openDatabase(newdbPath, null, SQLiteDatabase.OPEN_READONLY);

        SQLiteDatabase olddb = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

        // Skipped names are collected first and removed afterwards, so this index loop never walks
        // a list that shrinks under it.
        for (int i = 0; i < update_tables.size(); i++) {
            if (!tableexistsandnotempty(update_tables.get(i), updatedb)) {
                black_list.add(update_tables.get(i));
            }
        }
        olddb.close();

        for (int i = 0; i < black_list.size(); i++) {
            update_tables.remove(black_list.get(i));
        }

        // max is the count after filtering, and progress is incremented before each message, so
        // with 11 tables left the messages run from 1/11 to 11/11.
        int max = update_tables.size();
        int progress = 0;

        for (int i = 0; i < update_tables.size(); i++) {
            // Each table gets a fresh connection that is closed at the end of the iteration, which
            // also ends the updatedb attachment before the next Attach.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
            String table = update_tables.get(i);
            db.enableWriteAheadLogging();

            // Short label for progress text: "chronica_mapwikireference" becomes "mapreference",
            // while "visualgroups" stays unchanged.
            String shorttable = table.replace("wiki", "");
            shorttable = shorttable.replace("chronica_", "");
            progress++;

            // works only if structure did not change
            if (table.equals("thememapcache") && DatabaseFunctions.sameStructure("thememapcache", updatedb, db)) {
                // Incremental merge keyed on identifier concatenated with checksum, used only when
                // both copies have the same structure. Example: main rows (A,1),(B,2) and update
                // rows (A,1),(B,3),(C,4). The delete removes every B row because B2 is not in the
                // update, then the insert adds (B,3) and (C,4), and (A,1) is left untouched.
                db.execSQL(String.format("Attach '%s' as %s", newdbPath,
                        "updatedb"));
                // A progress text is sent before each of the two statements, first with the
                // transfer resource and then with the update resource, both showing progress/max.
                MessageHandlerHelper.sendMessagetoHandler(handler, ResourceHelper.getStringResourceByName(this.context, "transferdata_" + appprop.getAppLanguage()) + " " + progress + "/" + max, "status");
                db.execSQL("delete from thememapcache where identifier in ( "
                        + "select identifier from thememapcache where "
                        + " identifier || checksum  not in ( select  identifier || checksum  from updatedb.thememapcache" +
                        ")" +
                        ");");
                MessageHandlerHelper.sendMessagetoHandler(handler, ResourceHelper.getStringResourceByName(this.context, UPDATEDATA + appprop.getAppLanguage()) + " " + progress + "/" + max, "status");
                db.execSQL("Insert into thememapcache select * from updatedb.thememapcache where " +
                        " identifier || checksum  not in ( select  identifier || checksum  from thememapcache)");
            } else { // historyEvents, historyphases, thememapcache with changed structure or other table
                // Replacing events or phases marks the caches for deletion after all tables are
                // done; a thememapcache merge never sets the flag.
                if (table.equals(HISTORYEVENTS) || table.equals("historyphases")) {
                    deletecache = true;
                }

                // just update table from db
                MessageHandlerHelper.sendMessagetoHandler(handler, ResourceHelper.getStringResourceByName(this.context, "transferdata_" + appprop.getAppLanguage()) + " " + progress + "/" + max, "status");
                // The table is dropped, updatedb is attached, the table is recreated from the
                // field list, and then it is filled by the copy statement DatabaseFunctions builds
                // for the updatedb alias, so every previous row of the table is discarded.
                db.execSQL("DROP TABLE IF EXISTS " + table + "");
                db.execSQL("Attach '" + newdbPath + "' as updatedb");
                String ctable = createCreateTableStatement(table, db);
                db.execSQL(ctable);
                MessageHandlerHelper.sendMessagetoHandler(handler, ResourceHelper.getStringResourceByName(this.context, UPDATEDATA + appprop.getAppLanguage()) + " " + shorttable + " " + progress + "/" + max, "status");
                String icopy = DatabaseFunctions.createInsertStatementforCopy(table, db,
                        "updatedb");
                db.execSQL(icopy);
            }
            db.close();
        }

        // Closed before the helper methods run, because each of them opens the update file again
        // on its own.
        updatedb.close();

        // Update Texts
        updateTexts(newdbPath, handler);

        // Update Events
        updateSummaryEvents(newdbPath, handler);

        // if historyevents or phases changed delete complete cache
        if (deletecache) {
            // Runs after texts and summary events on its own connection. It deletes the cache
            // table through EventPhaseCacher and empties the in-memory LRU cache when one exists,
            // so no cached entries built from the old events or phases remain.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

            Message message2 = new Message();
            Bundle b2 = new Bundle();
            b2.putString("status", "remove install data ... ");
            message2.setData(b2);
            handler.sendMessage(message2);

            new EventPhaseCacher(db, db, null).deleteCacheTable();
            LRUCacheManager cache_manager = LRUCacheManager.getInstance();
            if (cache_manager.lrucache != null) {
                cache_manager.lrucache.evictAll();
            }

            db.close();
        }

        // Delete Copied database
        File fdb = new File(newdbPath);
        // Removes the update file only after every step that reads it. The delete result is
        // ignored, and the method returns true whenever it gets here without an exception.
        fdb.delete();

        return true;
    }

    /**
     * Update existing data from on data (with same attr like wikiid)
     */
    public void updateHistoryDataTable(String newdbPath, Handler handler) {

        // Proceeds whenever historydata exists in the update file, even if it has no rows. The
        // merge keeps wikiids found only in the app database, replaces shared ones and adds new
        // ones. Example: app wikiids de and en with update wikiids en and fr delete en, then
        // insert en and fr, leaving de in place.
        SQLiteDatabase updatedb = SQLiteDatabase.openDatabase(newdbPath, null, SQLiteDatabase.OPEN_READONLY);

        boolean historydata_available = DatabaseFunctions.tableexists("historydata", updatedb);
        updatedb.close();

        // if data is available do update
        if (historydata_available) {

            MessageHandlerHelper.sendMessagetoHandler(handler, "Remove old summary Data. Please wait ... ", "status");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
            db.setMaxSqlCacheSize(100);
            db.setPageSize(4096);

            db.execSQL("Attach '" + newdbPath + "' as updatedb");

            // first read wikiids which can be deleted (wikiids which will be imported with new events
            Cursor cr = db.rawQuery("Select distinct wikiid from historydata where wikiid in ( select distinct wikiid from updatedb.historydata)", null);
            // moveToLast then getCount gives the number of distinct wikiids as the progress total;
            // moveToFirst rewinds, and with no rows the loop below is skipped.
            cr.moveToLast();
            int storeProg = cr.getCount();
            int progress = 0;
            cr.moveToFirst();
            ArrayList<String> deletewikiids = new ArrayList<String>();
            while (!cr.isAfterLast()) {
                deletewikiids.add(cr.getString(0));
                cr.moveToNext();
            }
            cr.close();
            db.close();

            db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

            // All deletes run in one transaction and are committed together by
            // setTransactionSuccessful and endTransaction.
            db.beginTransaction();
            for (int j = 0; j < deletewikiids.size(); j++) {
                // Single quotes in the wikiid are doubled so the value stays a valid SQL string
                // literal.
                db.execSQL("Delete from historydata where wikiid ='" + deletewikiids.get(j).replace("'", "''") + "'");
                // The counter is incremented after the message, so this loop reports 0/N up to
                // N-1/N.
                MessageHandlerHelper.sendMessagetoHandler(handler, "Remove old historydata. Please wait. (" + progress + "/" + storeProg + ")", "status");
                progress++;
            }

            MessageHandlerHelper.sendMessagetoHandler(handler, "Please wait. Preparing new historydata", "status");
            db.setTransactionSuccessful();
            db.endTransaction();

            db.close();

            // Reopened and attached again because the previous connection, and with it the
            // attachment, was closed.
            db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

            db.execSQL("Attach '" + newdbPath + "' as updatedb");

            Message message = new Message();
            Bundle b = new Bundle();
            b.putString("status", "Update/Insert historydata. Please wait ... ");
            message.setData(b);
            handler.sendMessage(message);

            ArrayList<String> wikiids = new ArrayList<String>();

            // Inserts cover every wikiid in the update, not only the deleted ones, so wikiids new
            // to the app database are added as well.
            cr = db.rawQuery("Select distinct wikiid from updatedb.historydata", null);
            cr.moveToLast();
            storeProg = cr.getCount();
            progress = 0;

            cr.moveToFirst();
            while (!cr.isAfterLast()) {
                wikiids.add(cr.getString(0));
                cr.moveToNext();
            }
            cr.close();
            db.enableWriteAheadLogging();
            db.setMaxSqlCacheSize(100);
            db.setPageSize(4096);

            for (int j = 0; j < wikiids.size(); j++) {
                // INSERT with select * copies columns by position, so both historydata tables need
                // the same column count and order.
                db.execSQL("Insert into historydata select * from updatedb.historydata where wikiid='" + wikiids.get(j).replace("'", "''") + "';");
                MessageHandlerHelper.sendMessagetoHandler(handler, "Update/Insert historydata. Please wait. (" + progress + "/" + storeProg + ")", "status");
                progress++;
            }
            db.close();
        }
    }

    /**
     * Update existing or not existing summary events
     */
    public void updateSummaryEvents(String newdbPath, Handler handler) {

        // Checks that summaryevents exists and has rows in the update file; if not, nothing
        // changes, including the historydata table.
        SQLiteDatabase updatedb = SQLiteDatabase.openDatabase(newdbPath, null, SQLiteDatabase.OPEN_READONLY);

        boolean historydata_available = tableexistsandnotempty(SUMMARYEVENTS, updatedb);
        updatedb.close();

        // if data is available do update
        if (historydata_available) {

            MessageHandlerHelper.sendMessagetoHandler(handler, "Remove old Summaryevents. Please wait ... ", "status");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

            // Drops the app's historydata table whenever new summary events arrive, before either
            // branch below.
            db.execSQL("DROP TABLE IF EXISTS historydata");

            db.setMaxSqlCacheSize(100);
            db.setPageSize(4096);

            // if summary events does exist do delete else
            // create summary as copy of update database
            if (!DatabaseFunctions.tableexists(SUMMARYEVENTS, db)) {
                // When the app database has no summaryevents yet, the whole table is created as a
                // copy of the update table in one statement, and the method returns without the
                // per-wikiid merge.
                db.execSQL("Attach '" + newdbPath + "' as updatedb");
                db.beginTransaction();
                MessageHandlerHelper.sendMessagetoHandler(handler, "Please wait. Inserting new Events", "status");
                db.execSQL("create table summaryevents as select * from updatedb.summaryevents");
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                return;
            }

            // if summaryevents does exist work on update

            // first read wikiids which can be deleted (wikiids which will be imported with new events
            db.execSQL("Attach '" + newdbPath + "' as updatedb");
            // From here the merge matches updateHistoryDataTable: collect the shared wikiids,
            // delete their rows in one transaction, then insert all update wikiids.
            Cursor cr = db.rawQuery("Select distinct wikiid from " + SUMMARYEVENTS + " where wikiid in ( select distinct wikiid from updatedb." + SUMMARYEVENTS + ")", null);
            cr.moveToLast();
            int storeProg = cr.getCount();
            int progress = 0;
            cr.moveToFirst();
            List<String> widllistdel = new ArrayList<String>();

            while (!cr.isAfterLast()) {
                widllistdel.add(cr.getString(0));
                cr.moveToNext();
            }
            cr.close();
            db.close();

            db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

            db.beginTransaction();
            for (int j = 0; j < widllistdel.size(); j++) {
                db.execSQL("Delete from " + SUMMARYEVENTS + " where wikiid ='" + widllistdel.get(j).replace("'", "''") + "'");
                MessageHandlerHelper.sendMessagetoHandler(handler, "Remove old events. Please wait. (" + progress + "/" + storeProg + ")", "status");
                progress++;
            }

            MessageHandlerHelper.sendMessagetoHandler(handler, "Please wait. Preparing new Events", "status");
            db.setTransactionSuccessful();
            db.endTransaction();

            db.close();

            db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                    + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

            db.execSQL("Attach '" + newdbPath + "' as updatedb");

            Message message = new Message();
            Bundle b = new Bundle();
            b.putString("status", "Update/Insert Events. Please wait ... ");
            message.setData(b);
            handler.sendMessage(message);

            List<String> widllistins = new ArrayList<String>();

            cr = db.rawQuery("Select distinct wikiid from updatedb." + SUMMARYEVENTS, null);
            cr.moveToLast();
            storeProg = cr.getCount();
            progress = 0;

            cr.moveToFirst();
            while (!cr.isAfterLast()) {
                widllistins.add(cr.getString(0));
                cr.moveToNext();
            }
            cr.close();
            db.enableWriteAheadLogging();
            db.setMaxSqlCacheSize(100);
            db.setPageSize(4096);

            // Unlike updateHistoryDataTable, the inserts here also run inside one transaction,
            // which is committed after the loop.
            db.beginTransaction();
            for (int j = 0; j < widllistins.size(); j++) {
                db.execSQL("Insert into " + SUMMARYEVENTS + " select * from updatedb." + SUMMARYEVENTS + " where wikiid='" + widllistins.get(j).replace("'", "''") + "';");
                MessageHandlerHelper.sendMessagetoHandler(handler, "Update/Insert Events. Please wait. (" + progress + "/" + storeProg + ")", "status");
                progress++;
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Update or insert texts
     */
    public void updateTexts(String newdbPath, Handler handler) {

        // Returns early when wikitexts is missing or empty in the update file. Otherwise it
        // follows the same delete-then-insert by wikiid as updateSummaryEvents, but it has no
        // branch that creates the table by copying it.
        SQLiteDatabase updatedb = SQLiteDatabase.openDatabase(newdbPath, null, SQLiteDatabase.OPEN_READONLY);

        boolean historydata_available = tableexistsandnotempty("wikitexts", updatedb);
        updatedb.close();

        // if Texts in update database are not available skip update
        if (!historydata_available) {
            return;
        }

        MessageHandlerHelper.sendMessagetoHandler(handler, "Remove old Texts. Please wait ... ", "status");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

        db.setMaxSqlCacheSize(100);
        db.setPageSize(4096);

        db.execSQL("Attach '" + newdbPath + "' as updatedb");

        // first read wikiids which can be deleted (wikiids which will be imported with new events
        Cursor cr = db.rawQuery("Select distinct wikiid from wikitexts where wikiid in ( select distinct wikiid from updatedb.wikitexts)", null);
        cr.moveToLast();
        int storeProg = cr.getCount();
        int progress = 0;
        cr.moveToFirst();
        // Holds the wikiids present in both databases; only their old rows are deleted, and texts
        // of other wikiids are kept.
        ArrayList<String> widllistdel = new ArrayList<String>();

        while (!cr.isAfterLast()) {
            widllistdel.add(cr.getString(0));
            cr.moveToNext();
        }
        cr.close();
        db.close();

        db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

        db.beginTransaction();
        for (int j = 0; j < widllistdel.size(); j++) {
            db.execSQL("Delete from wikitexts where wikiid ='" + widllistdel.get(j).replace("'", "''") + "'");
            MessageHandlerHelper.sendMessagetoHandler(handler, "Remove old texts. Please wait. (" + progress + "/" + storeProg + ")", "status");
            progress++;
        }

        MessageHandlerHelper.sendMessagetoHandler(handler, "Please wait. Preparing new Texts", "status");
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();

        db = SQLiteDatabase.openDatabase(appprop.getDatabasePath()
                + appprop.getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);

        db.execSQL("Attach '" + newdbPath + "' as updatedb");

        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("status", "Update/Insert Texts. Please wait ... ");
        message.setData(b);
        handler.sendMessage(message);

        List<String> widllistins = new ArrayList<String>();

        cr = db.rawQuery("Select distinct wikiid from updatedb.wikitexts", null);
        cr.moveToLast();
        storeProg = cr.getCount();
        progress = 0;

        cr.moveToFirst();
        while (!cr.isAfterLast()) {
            widllistins.add(cr.getString(0));
            cr.moveToNext();
        }
        cr.close();
        db.enableWriteAheadLogging();
        db.setMaxSqlCacheSize(100);
        db.setPageSize(4096);

        db.beginTransaction();
        for (int j = 0; j < widllistins.size(); j++) {
            // Every wikiid in the update's wikitexts is inserted, so after this loop each shared
            // wikiid holds only the update's rows.
            db.execSQL("Insert into wikitexts select * from updatedb.wikitexts where wikiid='" + widllistins.get(j).replace("'", "''") + "';");
            MessageHandlerHelper.sendMessagetoHandler(handler, "Update/Insert Texts. Please wait. (" + progress + "/" + storeProg + ")", "status");
            progress++;
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
