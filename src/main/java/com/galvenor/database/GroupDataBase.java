/*
 * Stores names and phone numbers in SQLite tables and returns them as Contact lists. An inner
 * SQLiteOpenHelper creates five tables with identical name and number columns, and callers pick
 * one by passing its table name. Each public operation uses the handle opened by open() and closes
 * it before returning, so open() must be called again before each operation. Contacts are matched
 * and deleted by number, not by _id.
 */
package com.galvenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvenor.womenprotection.Contact;

import java.util.ArrayList;

public class GroupDataBase {
    DbHelper dbHelper;
    SQLiteDatabase database;
    Context myContext;

    /**
     * These column names are shared by the insert, query and delete calls and must match the
     * columns created in DbHelper.onCreate.
     */
    public static final String keyId = "_id";
    public static final String keyName = "name";
    public static final String keyNumber = "number";

    public GroupDataBase(Context context) {
        this.myContext = context;
    }

    /**
     * Call before every operation. Every operation closes the database when done.
     */
    public void open() {
        // getWritableDatabase creates the database file, and runs onCreate, on first use.
        dbHelper = new DbHelper(myContext);
        database = dbHelper.getWritableDatabase();
    }

    public long insert(String name, String num, String tableName) {
        ContentValues cv = new ContentValues();
        cv.put(keyName, name);
        cv.put(keyNumber, num);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long row = database.insert(tableName, null, cv);
        database.close();
        return row;
    }

    public ArrayList<Contact> readContacts(String tableName) {

        // The null arguments select every column and every row, in no set order.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        // The list stays null when the table is empty, so callers must handle null as well as a
        // filled list.
        ArrayList<Contact> arrayList=null;
        if (cursor.getCount() > 0) {
            arrayList = new ArrayList<>();
            // The count check ensures at least one row, so moveToFirst lands on a row and the
            // do-while reads it before advancing.
            cursor.moveToFirst();
            do {
                Contact contact = new Contact();
                contact.setName(cursor.getString(cursor.getColumnIndex(keyName)));
                contact.setNumber(cursor.getString(cursor.getColumnIndex(keyNumber)));
                arrayList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return arrayList;
    }

    public long delete(String tableName, String num) {
        // Removes every row with that number, so duplicate inserts of one number are deleted
        // together; returns how many rows were removed.
        long row = database.delete(tableName, keyNumber + "=?", new String[]{num});
        database.close();
        return row;
    }

    public long delete(String tableName) {
        // A null where clause clears the whole table.
        long row = database.delete(tableName,null,null);
        database.close();
        return row;
    }

    public boolean checkContact(Contact contact,String table){
        boolean isPresent;
        // Presence depends on the number alone: a stored row with the same number under a
        // different name still counts as present.
        Cursor cursor=database.query(table,null,keyNumber+"=?",new String[]{contact.getNumber()},null,null,null);
        if(cursor.getCount()>0)
            isPresent=true;
        else
            isPresent=false;
        cursor.close();
        database.close();
        return isPresent;
    }


    private class DbHelper extends SQLiteOpenHelper {
        public static final String dbName = "womenProtection";
        /**
         * Raising this version makes onUpgrade drop and recreate every table, discarding all
         * stored contacts.
         */
        public static final int version = 1;

        public DbHelper(Context context) {
            super(context, dbName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs when the database file does not exist yet, and after onUpgrade drops the tables.
            // These five tables are the only valid tableName values, and _id is assigned
            // automatically.
            String query1 = "CREATE TABLE wpGroup1 (_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "number TEXT);";

            String query2 = "CREATE TABLE  wpGroup2 (_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "number TEXT);";

            String query3 = "CREATE TABLE  wpGroup3 (_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "number TEXT);";

            String query4 = "CREATE TABLE  wpGroup4 (_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "number TEXT);";

            String query5 = "CREATE TABLE  emContacts (_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "number TEXT);";

            database.execSQL(query1);
            database.execSQL(query2);
            database.execSQL(query3);
            database.execSQL(query4);
            database.execSQL(query5);

        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // IF EXISTS keeps each drop from failing when a table is missing, before onCreate
            // rebuilds all five tables empty.
            database.execSQL("DROP TABLE IF EXISTS wpGroup1;");
            database.execSQL("DROP TABLE IF EXISTS wpGroup2;");
            database.execSQL("DROP TABLE IF EXISTS wpGroup3;");
            database.execSQL("DROP TABLE IF EXISTS wpGroup4;");
            database.execSQL("DROP TABLE IF EXISTS emContacts;");
            onCreate(database);

        }

    }

}
