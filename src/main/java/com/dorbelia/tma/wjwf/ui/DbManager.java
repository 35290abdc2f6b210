/*
 * Builds the province and city SQLite database from a bundled SQL script the first time init_db
 * finds no database file, and can then hand out read-only connections. build reads the asset as
 * UTF-8 and runs each semicolon-separated statement in one transaction on a temporary file, which
 * it renames into place only afterwards. init_db is synchronized, so two callers cannot build at
 * the same time.
 */
package com.dorbelia.tma.wjwf.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 地区数据库: built on first use from the script assets/places.sql; tables provinces(_id, name) and
 * cities(_id, province_id, name).
 */
public class DbManager {
	private static final String DB_NAME = "place.db";
	private static final String SCRIPT = "places.sql";

	/**
	 * Makes sure the place database is built. With open true it returns it open for reading, else
	 * null.
	 */
	public static synchronized SQLiteDatabase init_db(Context context, boolean open) {
		File file = context.getDatabasePath(DB_NAME);
		// The file's existence is the only check; once present, it is never rebuilt from the
		// script.
		if (!file.exists()) {
			build(context, file);
		}
		if (!open) {
			return null;
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private static void build(Context context, File file) {
		String script;
		try {
			script = readAsset(context, SCRIPT);
		} catch (IOException e) {
			// A missing or unreadable asset surfaces as an unchecked exception to init_db's
			// caller.
			throw new IllegalStateException("cannot read " + SCRIPT, e);
		}
		file.getParentFile().mkdirs();
		File temp = new File(file.getPath() + ".tmp");
		// Removes a leftover temporary file from an interrupted build so each build starts empty.
		temp.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
		try {
			db.beginTransaction();
			// Statements are cut at every ';', so the script may use ';' only as a terminator;
			// blank pieces, such as the one after the last ';', are skipped.
			for (String statement : script.split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// If a statement throws, the transaction ends without success, so it rolls back and
			// the exception propagates before the rename.
			db.endTransaction();
			db.close();
		}
		// Renamed only once complete, so a failed build is tried again on the next use.
		temp.renameTo(file);
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which stops the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
