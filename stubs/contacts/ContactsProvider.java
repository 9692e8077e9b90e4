// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric lacks:
// contacts and their phone rows in an in-memory SQLite database, answering queries on
// ContactsContract.Contacts.CONTENT_URI and ContactsContract.CommonDataKinds.Phone.CONTENT_URI.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // HAS_PHONE_NUMBER is stored as inserted, not derived from phone rows as on a device, so a
        // contact can claim a number it lacks.
        db.execSQL("CREATE TABLE contacts (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.HAS_PHONE_NUMBER + " INTEGER)");
        db.execSQL("CREATE TABLE phones (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        if (uri.equals(Contacts.CONTENT_URI)) return "contacts";
        if (uri.equals(Phone.CONTENT_URI)) return "phones";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the device's provider returns a MIME type for each URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
