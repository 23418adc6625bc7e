/*
 * Reads and writes two SQLite tables, favourite_sections and logged_in_eguide, through
 * MedicAppSQLiteHelper. Every method opens its own helper and database, runs one query, insert or
 * delete, then closes the database, so no connection is held between calls. Favourites are keyed
 * by slug and stored with enough columns to rebuild a Section without the original asset.
 */
package com.dorlezo.medicapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.EguideUser;
import com.dorlezo.medicapp.models.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseHelper {
	private final Context context;

	public DatabaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * True when at least one favourite row has this slug; moveToFirst returns false on an empty
	 * cursor.
	 */
	public boolean hasFavouriteSection(Asset sectionData) {
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT * FROM favourite_sections WHERE supplier_slug = ? ",
				new String[] { sectionData.slug });


		boolean hasObject = cursor.moveToFirst();
		db.close();
		cursor.close();
		return hasObject;

	}


	/**
	 * Rebuilds a Section from each stored row and keeps only rows whose slug is a key of either
	 * map; order follows the query, which has no ORDER BY.
	 */
	public List<Section> getFavouriteSections(Map<String, Section> sectionMap, Map<String, Asset> assetMap) {
		List<Section> favouriteSections = new ArrayList<>();
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
		Cursor cursor = db.query("favourite_sections", null, null, null, null, null, null);
		// On an empty table isAfterLast is already true, so the loop runs zero times and an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String slug = cursor.getString(cursor.getColumnIndex("supplier_slug"));
			if (sectionMap.containsKey(slug) || assetMap.containsKey(slug)) {
				Section section = new Section();
				section.name = cursor.getString(cursor.getColumnIndex("section_name"));
				section.slug = cursor.getString(cursor.getColumnIndex("supplier_slug"));
				section.id = cursor.getInt(cursor.getColumnIndex("section_id"));
				// is_asset is an integer flag, copied as stored.
				section.isAsset = cursor.getInt(cursor.getColumnIndex("is_asset"));
				section.setColor(cursor.getString(cursor.getColumnIndex("color")));
				section.setContent(cursor.getString(cursor.getColumnIndex("content")));

				favouriteSections.add(section);
			}
			cursor.moveToNext();
		}
		db.close();
		cursor.close();
		return favouriteSections;
	}

	public void removeFavouriteSection(Asset sectionData) {
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		// Deletes every row with the slug, so duplicate favourites all go; the logged count is how
		// many rows were removed.
		int deleted = db.delete("favourite_sections", "supplier_slug = ?", new String[] { sectionData.slug });
		Log.v("Favourites", deleted + " " + sectionData.name + ", item removed from favourites");
		db.close();
	}

	/**
	 * Inserts without checking for an existing row; hasFavouriteSection is the check for whether
	 * the slug is already saved.
	 */
	public void addFavoriteSection(Asset sectionData) {
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("section_name", sectionData.name);
		values.put("content", sectionData.getContent());
		values.put("supplier_slug", sectionData.slug);
		values.put("section_id", sectionData.id);
		values.put("is_asset", sectionData.isAsset);
		values.put("color", sectionData.getColor());
		db.insert("favourite_sections", null, values);
		Log.v("Favourites", sectionData.id + " " + sectionData.name
				+ ", item added to favourites");
		db.close();
	}

	/**
	 * Each call inserts one row keyed by the eguide name in the logged_in_eguide column;
	 * removeLoggedInEguide deletes by that same column.
	 */
	public void addLoggedInEguide(String eguideName, String username,
			String password, String institutionName) {
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("logged_in_eguide", eguideName);
		values.put("username", username);
		values.put("password", password);
		values.put("institution_name", institutionName);
		db.insert("logged_in_eguide", null, values);
		db.close();
	}

	public void removeLoggedInEguide(String eguideName) {
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		db.delete("logged_in_eguide", "logged_in_eguide = ?",
				new String[] { eguideName });
		db.close();
	}

	/**
	 * Returns one EguideUser per row, or an empty list when the table is empty.
	 */
	public ArrayList<EguideUser> getLoggedInEguides() {
		ArrayList<EguideUser> usersList = new ArrayList<EguideUser>();
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
		Cursor cursor = db.query("logged_in_eguide", null, null, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			EguideUser user = new EguideUser();
			user.slug = cursor.getString(cursor
					.getColumnIndex("logged_in_eguide"));
			user.username = cursor.getString(cursor.getColumnIndex("username"));
			user.password = cursor.getString(cursor.getColumnIndex("password"));
			user.institutionName = cursor.getString(cursor
					.getColumnIndex("institution_name"));
			usersList.add(user);
			cursor.moveToNext();
		}
		db.close();
		cursor.close();
		return usersList;
	}

	public void clearLoggedUsers() {
		MedicAppSQLiteHelper sqLiteHelper = new MedicAppSQLiteHelper(context);
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete("logged_in_eguide", null, null);
		db.close();
	}

}
