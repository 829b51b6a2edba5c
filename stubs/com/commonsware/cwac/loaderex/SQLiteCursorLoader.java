// Stand-in for cwac-loaderex (not served): a loader that runs one raw query on a helper's readable database in the background.
package com.commonsware.cwac.loaderex;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's SQLiteCursorLoader also offers insert, update, replace, delete and execSQL, which
 * write in the background and then reload; this stub only runs its one query.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private final SQLiteOpenHelper helper;
    private final String sql;
    private final String[] args;
    private Cursor cursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String sql, String[] args) {
        super(context);
        this.helper = helper;
        this.sql = sql;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = helper.getReadableDatabase().rawQuery(sql, args);
        result.getCount(); // runs the query here, off the main thread
        return result;
    }

    @Override
    public void deliverResult(Cursor result) {
        if (isReset()) {
            if (result != null) result.close();
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (isStarted()) super.deliverResult(result);
        if (old != null && old != result && !old.isClosed()) old.close();
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) deliverResult(cursor);
        if (takeContentChanged() || cursor == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor result) {
        if (result != null && !result.isClosed()) result.close();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        cursor = null;
    }
}
