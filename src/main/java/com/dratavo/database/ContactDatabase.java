/*
 * Stores measured foot contacts in an SQLite table named contacts inside dratavo.db, with every
 * value kept as text, including the main flag as the strings "true" or "false". Inserts come from
 * a JSON object and, when rows already exist, first clear the main flag on every row; updateStatus
 * and deleteContact also clear all flags before marking the rows of one processingId. Readers get
 * either a cursor over rows whose main is "true" or a list of Contact objects built from every
 * row. Updates find rows by dratavoId for the profile URL and by processingId for status and
 * deletion.
 */
package com.dratavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.dratavo.model.Contact;

public class ContactDatabase extends SQLiteOpenHelper {

    /**
     * Column names shared by onCreate, the inserts, updates, queries and the cursor reads in
     * getAllContacts; renaming one changes the schema, and an existing database only picks that up
     * when onUpgrade runs.
     */
    String dratavoIdColumn = "dratavoId";
    String nameColumn = "name";
    String ageColumn = "age";
    String genderColumn = "gender";
    String leftFootLengthColumn = "left_footLength";
    String leftFootWidthColumn = "left_footWidth";
    String rightFootLengthColumn = "right_footLength";
    String rightFootWidthColumn = "right_footWidth";
    String mainColumn = "main";
    String modeColumn = "mode";
    String processingIdColumn = "processingId";

    String profileUrlColumn = "profileurl";


    public ContactDatabase(Context context) {
        // Database file dratavo.db at schema version 1; raising the version runs onUpgrade, which
        // discards all rows.
        super(context, "dratavo.db", null, 1);
    }

    /**
     * Sets main to "false" on every row whose main is exactly "true"; the SQL text comparison is
     * case-sensitive, so a row stored as "TRUE" is left untouched.
     */
    private void deactivateAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(mainColumn,"false");
        String selection = mainColumn + " = ?";
        int updCount = db.update("contacts",values,selection,new String[] {"true"});
        Log.e(" inactiveall "," inactiveall - " + updCount);
    }

    /**
     * Returns an open cursor over all columns of rows whose main is "true"; the caller owns it and
     * must close it.
     */
    public Cursor queryMainContacts(){

        SQLiteDatabase db = getReadableDatabase();

        String selection = mainColumn + " = ?";
        String [] selectionArgs = {"true"};
        Cursor cursor=db.query("contacts",null,selection,selectionArgs,null,null,null);


        return cursor;
    }

    /**
     * Writes profileUrl into every row with the given dratavoId; if none match, nothing changes
     * and the logged count is 0.
     */
    public void updateProfileUrl(String dratavoId, String profileUrl){

        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put(profileUrlColumn, profileUrl);


        String selection = dratavoIdColumn + " = ?";

        int updCount = db.update("contacts",values,selection,new String[] {dratavoId});
        Log.e(" saveURL ", " saveURL - " + updCount);

    }


    /**
     * Builds a row from the JSON object and inserts it. Every key except name is required, and
     * left and right must be nested objects with footLength and footWidth; getString also accepts
     * numbers and stores their text. A missing key throws JSONException before any row is changed,
     * so the method returns false and earlier contacts keep their main flag.
     */
    public boolean insertContact(JSONObject object){
        boolean status = false;

        Log.e(" insertContact "," object " + object);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(dratavoIdColumn,object.getString("dratavoId"));
            values.put(ageColumn,object.getString("age"));
            if (object.has("name")) {
                values.put(nameColumn, object.getString("name"));
            }
            values.put(genderColumn,object.getString("gender"));

            JSONObject leftFoot = object.getJSONObject("left");
            values.put(leftFootLengthColumn,leftFoot.getString("footLength"));
            values.put(leftFootWidthColumn,leftFoot.getString("footWidth"));

            JSONObject rightFoot = object.getJSONObject("right");
            values.put(rightFootLengthColumn,rightFoot.getString("footLength"));
            values.put(rightFootWidthColumn,rightFoot.getString("footWidth"));

            values.put(mainColumn,object.getString("main"));

            values.put(modeColumn,object.getString("mode"));
            values.put(processingIdColumn,object.getString("processingId"));

            // The profile URL starts empty and is filled in later by updateProfileUrl.
            values.put(profileUrlColumn,"");

            // Only a complete contact replaces the main one.
            if (countContacts()>0){
                // Existing rows lose their main flag whatever value the new row carries in main.
                deactivateAll();
            }
            long rowId = db.insert("contacts",null,values);
            Log.e(" insertContact "," insert - " + rowId);

            status = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Counts all rows through DatabaseUtils.queryNumEntries; an empty table gives 0.
     */
    public int countContacts() {
        SQLiteDatabase db = getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, "contacts");
    }

    /**
     * All flags are cleared first, then mainValue is written only to rows with the given
     * processingId. For example, passing "false" leaves every row non-main, and an unknown id
     * updates 0 rows after the clear.
     */
    public void updateStatus(String processingId, String mainValue){
        deactivateAll();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(mainColumn, mainValue);

        String selection = processingIdColumn + " = ?";

        int updCount = db.update("contacts",values,selection,new String[] {processingId});
        Log.e(" updateStatus "," updateStatus - " + updCount);
    }

    /**
     * Reads every row into a Contact, in no specified order since the query has no ORDER BY; an
     * empty table gives an empty list because moveToFirst leaves the cursor after the last row.
     * The age column is not copied into Contact.
     */
    public ArrayList<Contact> getAllContacts(){

        ArrayList<Contact> contacts = new ArrayList<Contact>();


        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor=db.query("contacts",null,null,null,null,null,null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Contact contact = new Contact();
            contact.dratavoId = cursor.getString(cursor.getColumnIndex(dratavoIdColumn));
            contact.name = cursor.getString(cursor.getColumnIndex(nameColumn));
            contact.gender = cursor.getString(cursor.getColumnIndex(genderColumn));

            contact.leftFootLength = cursor.getString(cursor.getColumnIndex(leftFootLengthColumn));
            contact.leftFootWidth = cursor.getString(cursor.getColumnIndex(leftFootWidthColumn));
            contact.rightFootLength = cursor.getString(cursor.getColumnIndex(rightFootLengthColumn));
            contact.rightFootWidth = cursor.getString(cursor.getColumnIndex(rightFootWidthColumn));

            contact.main = cursor.getString(cursor.getColumnIndex(mainColumn));
            contact.mode = cursor.getString(cursor.getColumnIndex(modeColumn));
            contact.processingId = cursor.getString(cursor.getColumnIndex(processingIdColumn));

            contact.profileurl = cursor.getString(cursor.getColumnIndex(profileUrlColumn));




            contacts.add(contact);

            cursor.moveToNext();
        }
        cursor.close();


        return contacts;
    }

    /**
     * Deletes the rows of processingId and, when mainValue is "true" in any letter case, promotes
     * one remaining row to main. mainValue must not be null.
     */
    public void deleteContact(String processingId, String mainValue){

        SQLiteDatabase db = this.getWritableDatabase();


        db.delete("contacts",processingIdColumn + " = ?", new String[]{processingId});

        // The helper's database is closed here and reopened by getReadableDatabase below.
        db.close();

        if (mainValue.equalsIgnoreCase("true")){
            String firstProcessingId = "";
            SQLiteDatabase dbR = this.getReadableDatabase();

            // Limit "1" fetches a single row with no ORDER BY, so this code does not define which
            // remaining contact is promoted. With no rows left the id stays the empty string and
            // updateStatus only clears flags.
            Cursor cursor=dbR.query("contacts",null,null,null,null,null,null,"1");
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                firstProcessingId = cursor.getString(cursor.getColumnIndex(processingIdColumn));
                Log.e("",""+firstProcessingId);

                cursor.moveToNext();
            }
            cursor.close();
            updateStatus(firstProcessingId,"true");

            dbR.close();
        }
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column except the integer primary key id is text, so numbers and the main flag are
        // stored as strings.
        sqLiteDatabase.execSQL("create table contacts (id integer primary key, " + dratavoIdColumn + " text," +
                nameColumn + " text, "+ ageColumn +" text, "+ genderColumn +" text," + leftFootLengthColumn + " text," +
                leftFootWidthColumn + " text," + rightFootLengthColumn + " text," + rightFootWidthColumn + " text,"+
                mainColumn +" text," + modeColumn + " text,"+ processingIdColumn + " text," + profileUrlColumn + " text)" );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change drops the table and its rows before recreating it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS contacts");
        onCreate(sqLiteDatabase);
    }

}
