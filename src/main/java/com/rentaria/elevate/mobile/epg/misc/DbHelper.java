/*
 * Keeps the SQLite file that holds live TV channel rows and per-user channel settings, and creates
 * its two tables from the column enums in SQL. A version change in either direction drops both
 * tables and builds them again, so stored rows are thrown away rather than migrated and must be
 * loaded again afterwards. If table creation fails, the error is logged and not thrown.
 */
package com.rentaria.elevate.mobile.epg.misc;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rentaria.elevate.mobile.App;
import com.caldelio.player.logging.LOG;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "LiveTV.db";
	/**
	 * Changing this number makes the next open call onUpgrade or onDowngrade, and both of those
	 * wipe every stored row.
	 */
	private static final int DATABASE_VERSION = 7;

	DbHelper(App context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// The drop has to come first because createTables uses IF NOT EXISTS, so without it the
		// old table layout would stay in place.
		dropAllTables(db);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper's default onDowngrade throws, so this override lets an older build open
		// a newer file by rebuilding the tables.
		dropAllTables(db);
		onCreate(db);
	}

	private void createTables(SQLiteDatabase db) {
		// Bare name() values are used here because CREATE TABLE needs unqualified column names,
		// while the enums' toString gives the qualified form. _id stores the channel's external id
		// as text.
		String createTVChannels = "CREATE TABLE IF NOT EXISTS " + SQL.LiveTVChannels.TABLE_NAME + " ("
			+ SQL.LiveTVChannels.Col._id.name() + " TEXT NOT NULL PRIMARY KEY, "
			+ SQL.LiveTVChannels.Col.MajorNumber.name() + " INTEGER, "
			+ SQL.LiveTVChannels.Col.CallLetters.name() + " TEXT, "
			+ SQL.LiveTVChannels.Col.IsHd.name() + " INTEGER DEFAULT 0, "
			+ SQL.LiveTVChannels.Col.isPlTvAvailable.name() + " INTEGER DEFAULT 0, "
			+ SQL.LiveTVChannels.Col.isNDVRAvailable.name() + " INTEGER DEFAULT 0, "
			+ SQL.LiveTVChannels.Col.CatchUpTvType.name() + " TEXT, "
			+ SQL.LiveTVChannels.Col.isFFWDEnabledCUTV.name() + " INTEGER DEFAULT 0, "
			+ SQL.LiveTVChannels.Col.isFFWDEnabledSOTV.name() + " INTEGER DEFAULT 0);";

		// UserOrder defaults to -1, which the ORDER BY in TVDBHelper reads as "no custom position"
		// and then sorts by MajorNumber instead. The CHECK clauses limit each flag to 0 or 1.
		String createChannelsSettings = "CREATE TABLE IF NOT EXISTS " + SQL.UserChannelsSettings.TABLE_NAME + " ("
			+ SQL.UserChannelsSettings.Col._id.name() + " TEXT NOT NULL  PRIMARY KEY, "
			+ SQL.UserChannelsSettings.Col.UserOrder.name() + " INTEGER DEFAULT -1, "
			+ SQL.UserChannelsSettings.Col.IsHidden.name() + " BOOLEAN CHECK (" + SQL.UserChannelsSettings.Col.IsHidden.name() + " IN (0,1)) DEFAULT 0, "
			+ SQL.UserChannelsSettings.Col.IsFavorite.name() + " BOOLEAN CHECK (" + SQL.UserChannelsSettings.Col.IsFavorite.name() + " IN (0,1)) DEFAULT 0,"
			+ SQL.UserChannelsSettings.Col.IsSubscribed.name() + " BOOLEAN CHECK (" + SQL.UserChannelsSettings.Col.IsSubscribed.name() + " IN (0,1)) DEFAULT 0 );";

		try {
			db.execSQL(createTVChannels);
			db.execSQL(createChannelsSettings);
			LOG.d("Created Channels DB successfully");
		} catch (SQLException e) {
			// The exception is swallowed, so onCreate returns normally and the open succeeds
			// without the tables; later queries against them then fail.
			Log.e("TVDBHelper", "Create database failed.", e);
		}
	}

	private void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+ SQL.LiveTVChannels.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ SQL.UserChannelsSettings.TABLE_NAME);
	}

}
