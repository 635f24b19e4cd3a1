/*
 * Stand-in for ActiveAndroid's content provider, which no registry serves. createUri names a
 * model's table under the app's package; the provider answers queries from the app's SQLite
 * database, which it makes from the SQL statements in assets/database.sql the first time.
 */
package com.activeandroid.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.activeandroid.annotation.Table;

import java.io.IOException;
import java.util.List;
import java.util.Scanner;

public class ContentProvider extends android.content.ContentProvider {

	private static final String DATABASE_NAME = "Application.db";
	private static final String SCHEMA_ASSET = "database.sql";
	private static String sAuthority;
	private SQLiteOpenHelper mOpenHelper;

	public static void setAuthority(String authority) {
		sAuthority = authority;
	}

	/**
	 * content://authority/table, or content://authority/table/id for one row.
	 */
	public static Uri createUri(Class<?> type, Long id) {
		Uri.Builder builder = new Uri.Builder().scheme("content").authority(sAuthority)
				.appendPath(type.getAnnotation(Table.class).name());
		if (id != null) {
			builder.appendPath(id.toString());
		}
		return builder.build();
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				try (Scanner statements = new Scanner(getContext().getAssets().open(SCHEMA_ASSET),
						"UTF-8").useDelimiter(";\\s*\n")) {
					while (statements.hasNext()) {
						db.execSQL(statements.next());
					}
				} catch (IOException e) {
					throw new SQLException("Cannot read " + SCHEMA_ASSET, e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() > 1) {
			selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { path.get(1) });
		}
		return mOpenHelper.getReadableDatabase().query(path.get(0), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// This stub returns null here, unlike ActiveAndroid's provider, which returns a MIME type
		// built from the authority and table.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// In this stub insert, update and delete throw, whereas ActiveAndroid's provider writes
		// the change to the table.
		throw new UnsupportedOperationException("The app only reads its data");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app only reads its data");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app only reads its data");
	}
}
