// Stand-in for the visual tool's SQL library: an SQLite database (Android's SQLiteDatabase) and its cursors.
package anywheresoftware.b4a.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;

public class SQL extends AbsObjectWrapper<SQLiteDatabase> {
    public void Initialize(String dir, String fileName, boolean createIfNecessary) {
        int flags = SQLiteDatabase.OPEN_READWRITE | (createIfNecessary ? SQLiteDatabase.CREATE_IF_NECESSARY : 0);
        setObject(SQLiteDatabase.openDatabase(new java.io.File(dir, fileName).getPath(), null, flags));
    }

    /** Closes the database; it must be initialized again before further use. */
    public void Close() {
        if (getObjectOrNull() != null)
            getObject().close();
        setObject(null);
    }

    public void ExecNonQuery(String statement) {
        getObject().execSQL(statement);
    }

    /** Runs the statement with args bound to its ? marks (strings, numbers, byte arrays, null). */
    public void ExecNonQuery2(String statement, List args) {
        Object[] values = new Object[args == null || !args.IsInitialized() ? 0 : args.getSize()];
        for (int i = 0; i < values.length; i++)
            values[i] = args.Get(i);
        getObject().execSQL(statement, values);
    }

    public Cursor ExecQuery(String query) {
        return ExecQuery2(query, null);
    }

    public Cursor ExecQuery2(String query, String[] args) {
        return getObject().rawQuery(query, args);
    }

    /** The first column of the first row as text, or null when there is no row. */
    public String ExecQuerySingleResult2(String query, String[] args) {
        Cursor cursor = ExecQuery2(query, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static class CursorWrapper extends AbsObjectWrapper<Cursor> {
        public int getRowCount() {
            return getObject().getCount();
        }

        /** Moves to the row (0 is the first) with moveToFirst and moveToNext, which every cursor has. */
        public void setPosition(int row) {
            Cursor cursor = getObject();
            boolean ok = row >= 0 && cursor.moveToFirst();
            for (int i = 0; ok && i < row; i++)
                ok = cursor.moveToNext();
            if (!ok)
                throw new IndexOutOfBoundsException("No row " + row + " in a cursor of " + getRowCount() + " rows.");
        }

        public int GetInt(String columnName) {
            return getObject().getInt(getObject().getColumnIndexOrThrow(columnName));
        }

        public void Close() {
            getObject().close();
        }
    }

    /** A cursor read forward row by row. */
    public static class ResultSetWrapper extends CursorWrapper {
        public boolean NextRow() {
            return getObject().moveToNext();
        }

        public String GetString2(int column) {
            return getObject().getString(column);
        }

        public byte[] GetBlob2(int column) {
            return getObject().getBlob(column);
        }
    }
}
