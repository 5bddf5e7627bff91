/*
 * Reads summary events from the local table summaryevents and turns each row into a SummaryEvent.
 * The public entry point first checks that the table exists. It then builds a query filtered to
 * the category headings of the app language and walks the cursor row by row, filling date, wiki
 * id, exactness, row id, category, text and a clickable flag. When a progress dialog is used, its
 * flag is checked after each row, and a cleared flag finishes the activity and ends the process.
 */
package ixmetec.chronicbrowser.database

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.os.Process
import android.util.Log
import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.LoadProgressDialog
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.model.SummaryEvent
import ixmetec.chronicbrowser.version.VersionService

/**
 * context must be an Activity when the dialog-checked reader runs, because it is cast to one
 * there; appprop supplies the language for the category filter.
 */
class SummaryEventsLoader(var context: Context, var appprop: AppProperties) {

    private fun createSQL(): String {
        val eventsCategories = SummaryEventsCategories()
        val appLanguage = appprop.appLanguage
        // For the set {Eventi, Musica}, the clause is: where category in ('Eventi','Musica').
        val whereClause = "where category in (" + eventsCategories.getCategories(appLanguage)
            .joinToString(
                ","
            ) { "'$it'" } + ")"
        // rowid is selected explicitly under its own alias, so the reader can fetch it by the
        // column name rowid.
        val sql = "select year, month, day, wikiId, exact," +
                "text, category, rowid rowid from summaryevents $whereClause"
        Log.v("createSQL ", sql)
        return sql
    }

    private fun createSummaryEventFromCursor(cursor: Cursor): SummaryEvent {
        val summaryEvent = SummaryEvent()

        val year = getInt(cursor, "year")
        summaryEvent.date = HistoryDate(year, getInt(cursor, "month"), getInt(cursor, "day"))
        summaryEvent.wikiId = getString(cursor, "wikiid")
        val exactInt = getInt(cursor, "exact")
        // Any stored value other than 1 marks the date as not exact.
        summaryEvent.setExact(exactInt == 1)
        val rowId = cursor.getLong(cursor.getColumnIndex("rowid"))
        if (rowId == 250220L) {
            println("aff")
        }
        summaryEvent.setRowId(rowId)

        summaryEvent.category = getString(cursor, "category")
        summaryEvent.text = getString(cursor, "text")
        var text = summaryEvent.text
        if (text.contains("zum ersten Mal seit Ende des Kalten Krieges keine")) {
            println("aff")
        }
        // An event is not clickable only when the app is the demo version and the year lies
        // outside the demo range. In the full version, every event is clickable.
        summaryEvent.setClickable(!(VersionService.isDemoVersion() && !VersionService.isYearInDemoRange(year)))
        return summaryEvent
    }

    private fun getInt(cursor: Cursor, fieldValue: String): Int {
        return cursor.getInt(cursor.getColumnIndex(fieldValue))
    }

    private fun getString(cursor: Cursor, fieldName: String): String? {
        return cursor.getString(cursor.getColumnIndex(fieldName))
    }

    /**
     * This runs the same row-to-event loop as the overload below, but without the progress-dialog
     * check. For an empty result, isAfterLast is true straight away, so the list comes back empty.
     */
    private fun getSummaryEventsFromSql(sql: String): List<SummaryEvent> {
        val summaryEvents: MutableList<SummaryEvent> = ArrayList()
        val connectionRead = DatabaseService.getConnectionRead()
        val cursor = connectionRead.rawQuery(sql, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            summaryEvents.add(createSummaryEventFromCursor(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return summaryEvents
    }

    private fun getSummaryEventsFromSql(
        sql: String,
        hprogressDialog: LoadProgressDialog
    ): List<SummaryEvent> {
        val summaryEvents: MutableList<SummaryEvent> = ArrayList()
        val connectionRead = DatabaseService.getConnectionRead()
        val cursor = connectionRead.rawQuery(sql, null)
        cursor.moveToFirst()
        // The dialog flag is checked after each row is added, so a cleared flag stops loading
        // partway through the table instead of after the query finishes.
        while (!cursor.isAfterLast) {
            summaryEvents.add(createSummaryEventFromCursor(cursor))
            // Wenn der Dialog nicht mehr existiert kann er auch nicht mehr gehalten werden.
            if (!hprogressDialog.isBtransef) {
                (context as Activity).finish()
                Process.killProcess(Process.myPid())
            }

            cursor.moveToNext()
        }
        cursor.close()
        return summaryEvents
    }

    /**
     * Returns an empty list when the table is missing, so the query never runs against a database
     * without it; otherwise the rows are filtered by the current app language.
     */
    fun getSummaryEventsfromDB(progressDialog: LoadProgressDialog): List<SummaryEvent> {
        // Wenn die Tabelle nicht existiert, gibt es naturlich auch keine Events
        if (!DatabaseFunctions.tableexists(
                "summaryevents",
                DatabaseService.getConnectionRead()
            )
        ) return emptyList<SummaryEvent>()
        val sql = createSQL()

        return getSummaryEventsFromSql(
            sql, progressDialog

        )
    }
}
