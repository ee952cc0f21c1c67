package org.selmeno.mypath.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.IChoosewellBase;

/**
 * SqliteSupport
 */
public class SqliteSupport extends SQLiteOpenHelper
        implements IChoosewellBase {
    final protected Context myContext;
    final protected String myDatabaseName;

    protected SQLiteDatabase myDataBase;

    /**
     * Read-only unless the three-argument constructor passes false.
     */
    private boolean myReadOnly = true;

    public SqliteSupport(Context context, String databaseName) {
        // Version is fixed at 1, so onUpgrade never fires and schema changes must come through a
        // new asset file.
        super(context, databaseName, null, 1);
        this.myContext = context;
        this.myDatabaseName = databaseName;
    }

    public SqliteSupport(Context context, String databaseName, boolean readOnly) {
        this(context, databaseName);
        this.myReadOnly = readOnly;
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the
     * application.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            // Opening read-only is used only as an existence test; any SQLite failure, not just a
            // missing file, counts as absent.
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            // Database doesn't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system file, from where it can be accessed and handled. This is done by transferring
     * ByteStream.
     */
    protected void copyDataBase() throws IOException {
        // Open the database with the input stream as input.
        InputStream myInput = myContext.getAssets().open(myDatabaseName);

        // Set the output stream to the database directory file inside the package.
        String outFileName = getDatabasePath();
        // This overwrites whatever file sits at the database path.
        OutputStream myOutput = new FileOutputStream(outFileName);

        // Transfer byte to inputfile to the outputfile by byte
        // array (1Kb).
        byte[] buffer = new byte[1024];
        int length;
        // Copies until read returns -1 at end of stream; a short read of fewer than 1024 bytes
        // writes only the bytes read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Flush the streams.
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Gets the full database path/name.
     *
     * @return the full path name.
     */
    private String getDatabasePath() {
        return getDatabasePath(myDatabaseName);
    }

    /**
     * Gets the full database path/name
     *
     * @return the full path name.
     */
    private String getDatabasePath(String databaseName) {
        return myContext.getDatabasePath(databaseName).getAbsolutePath();
    }

    /**
     * Create a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();

        if (dbExist) {
            // do nothing - database already exist

        } else {
            // By calling this method and empty database will be created
            // into the default system path of your application
            // so we are going to be able to overwrite that
            // database with our database.

            this.getReadableDatabase();

            try {
                copyDataBase();
            } catch (IOException e) {
                // An IOException is rethrown as Error, which callers catching Exception will not
                // catch.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Open the database, so we can query it
     */
    public void openDataBase() throws SQLException {
        // Open the database
        String myPath = getDatabasePath();
        // Opens a separate handle from the helper's own; close() below shuts both.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                (myReadOnly ? SQLiteDatabase.OPEN_READONLY : 0) |
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // do nothing - database already exist

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing - database already exist
    }

    @Override
    public String generateUuid() {
        return ChoosewellUtils.generateUuid();
    }

    /**
     * Convenience method for grabbing a date from a cursor
     */
    public static Date dateFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // SQL NULL maps to null; callers such as the activity list call getTime() on the result
        // without a check.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    public static String stringFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, which makes these getters fail rather
        // than return a default.
        return cursor.getString(index);
    }

    public static int intFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Returns -1 for SQL NULL, so -1 cannot be told apart from a stored -1.
        return cursor.isNull(index) ? -1 : cursor.getInt(index);
    }

    public static boolean booleanFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Only a stored 1 is true; NULL, 0 and any other number are false.
        return !cursor.isNull(index) && cursor.getShort(index) == 1;
    }

    public static byte[] blobFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.getBlob(index);
    }

    public void attach(String db, String alias) {
        String file = getDatabasePath(db);
        String[] params = {file, alias};
        // The file path is built from the name under the app's database directory; requires
        // openDataBase to have run first.
        myDataBase.execSQL("ATTACH DATABASE ? AS ?", params);
    }

    public void detach(String alias) {
        // Does nothing when the database was never opened or is already closed.
        if (myDataBase != null && myDataBase.isOpen()) {
            String[] params = { alias };
            try {
                myDataBase.execSQL("DETACH DATABASE ?", params);
            } catch (Exception ex) {
                Log.d("SqliteSupport", "error detaching database", ex);
            }
        }
    }

    /**
     * Shows a toast with the given string resource.
     * @param resourceId resourceId pointing to a string.
     */
    @Override
    public void makeToast(int resourceId) {
        ChoosewellUtils.makeToast(myContext, resourceId);
    }
}
