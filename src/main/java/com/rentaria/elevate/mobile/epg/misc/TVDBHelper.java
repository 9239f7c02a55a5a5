/*
 * Reads and writes the channel tables through the DbHelper connection. Channel data comes in
 * through bulkInsertMainChannels (base rows) and bulkMapChannelDataToUser (subscription flag), and
 * user preferences through updateUserSettings and updateFavoriteState. Channel reads go through
 * retrieveCursorForAllChannels, which LEFT JOINs settings onto channels and sorts by the user's
 * order or else by channel number. Methods that return RxJava Observables do their database work
 * only on subscription, on the caller's scheduler, while the two bulk methods run at once on the
 * calling thread. Channel ids are escaped with sqlEscapeString and written into IN clauses instead
 * of being bound as arguments.
 */
package com.rentaria.elevate.mobile.epg.misc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.entities.CustomUserData;
import com.rentaria.elevate.mobile.commons.entities.TVChannel;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.ui.live_tv.model.EpgChannelFilters;
import com.rentaria.elevate.mobile.ui.media.common.model.CatchUpTvData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.text.StrBuilder;

import rx.Observable;
import rx.functions.Func1;

public class TVDBHelper extends DbHelper {

	public TVDBHelper(App context) {
		super(context);
	}

	/**
	 * Empties both tables in one transaction, so either both are cleared or neither is. A failure
	 * is emitted as false rather than as an error, and the tables themselves remain.
	 */
	public Observable<Boolean> clearDb() {
		return Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				try {
					SQLiteDatabase db = getWritableDatabase();
					db.beginTransaction();
					try {
						db.delete(SQL.LiveTVChannels.TABLE_NAME, null, null);
						db.delete(SQL.UserChannelsSettings.TABLE_NAME, null, null);
						db.setTransactionSuccessful();
					} finally {
						// If a delete throws, setTransactionSuccessful is never reached, so
						// endTransaction rolls back.
						db.endTransaction();
					}
				}
				catch (Exception e) {
					LOG.e(e, "Failed to clear DB...");
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Bulks insert raw upstream Channels data to the DB. Please note that at this stage there are no inserts in  {@link SQL.UserChannelsSettings} table.
	 * @param channels list of the channels that needs to be inserted. Only the fields related to MAIN channels info would be inserted
	 */
	public void bulkInsertMainChannels(List<TVChannel> channels) {
		try {
			// INSERT OR REPLACE keyed on _id overwrites a channel that is already stored, so a
			// refreshed list updates rows without creating duplicates; channels missing from the
			// list keep their old rows.
			String insertStatement = "INSERT OR REPLACE INTO " + SQL.LiveTVChannels.TABLE_NAME + " ("
				+ SQL.LiveTVChannels.Col._id.name() + ", "
				+ SQL.LiveTVChannels.Col.MajorNumber.name() + ", "
				+ SQL.LiveTVChannels.Col.CallLetters.name() + ", "
				+ SQL.LiveTVChannels.Col.IsHd.name() + ", "
				+ SQL.LiveTVChannels.Col.isPlTvAvailable.name() + ", "
				+ SQL.LiveTVChannels.Col.isNDVRAvailable.name() + ", "
				+ SQL.LiveTVChannels.Col.CatchUpTvType.name() + ", "
				+ SQL.LiveTVChannels.Col.isFFWDEnabledCUTV.name() + ", "
				+ SQL.LiveTVChannels.Col.isFFWDEnabledSOTV.name() + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

			SQLiteDatabase db = this.getWritableDatabase();
			// The statement is compiled once and bound again for each channel, so the SQL is not
			// parsed per row.
			SQLiteStatement statement = db.compileStatement(insertStatement);
			db.beginTransaction();
			try {

			for (int i = 0; i < channels.size(); ++i) {
				TVChannel channel = channels.get(i);
				statement.clearBindings();

				// bindString rejects null with IllegalArgumentException, so a null external id,
				// call letters or restart-TV value stops the loop, rolls back every row inserted
				// so far and is rethrown below.
				statement.bindString(1, channel.getExternalId());
				statement.bindLong(2, channel.getMajorNumber());
				statement.bindString(3, channel.getCallLetters());
				// Only the first source summary decides HD. A null or empty list stores 0.
				statement.bindLong(4, channel.getSourceSummary() != null
					&& !channel.getSourceSummary().isEmpty() && channel.getSourceSummary().get(0).isHD() ? 1 : 0);
				statement.bindLong(5, channel.getDomainProperties().isPLTVAvailable() ? 1 : 0);
				statement.bindLong(6, channel.getDomainProperties().isRecordableNDVR() ? 1 : 0);
				// The restart-TV value is stored as CatchUpTvType text, and readers wrap it in
				// CatchUpTvData.
				statement.bindString(7, channel.getDomainProperties().getRestartTV());
				statement.bindLong(8, channel.getDomainProperties().isFFWDEnabledCUTV() ? 1 : 0);
				statement.bindLong(9, channel.getDomainProperties().isFFWDEnabledSOTV() ? 1 : 0);

				statement.execute();
			}
			LOG.d("Inserted channel records:" + channels.size());
			db.setTransactionSuccessful();
			} finally {
				statement.close();
				// Commits only if setTransactionSuccessful was reached; otherwise the whole batch
				// is rolled back.
				db.endTransaction();
			}
		} catch (Exception e) {
			// Errors are logged at debug level and rethrown, so the caller's request fails.
			LOG.d(" bulkInsertMainChannels error " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Upserts one settings row per channel that carries only _id and IsSubscribed.
	 * CONFLICT_REPLACE deletes an existing row before inserting, so UserOrder, IsHidden and
	 * IsFavorite go back to their defaults (-1, 0, 0) for every channel in the list. Running this
	 * after updateUserSettings therefore discards those user settings.
	 */
	public void bulkMapChannelDataToUser(List<TVChannel> channels) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < channels.size(); ++i) {
			TVChannel channelData = channels.get(i);
			cv.clear();
			String channelId = channelData.getExternalId();
			cv.put(SQL.UserChannelsSettings.Col._id.name(), channelId);
			// A non-empty subscription list stores 1 and an empty one stores 0. A null list
			// throws, and since nothing catches it the transaction rolls back and the exception
			// reaches the caller.
			cv.put(SQL.UserChannelsSettings.Col.IsSubscribed.name(), !channelData.getSubscribed().isEmpty() ? 1 : 0);
			long res = db.insertWithOnConflict(SQL.UserChannelsSettings.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			// A failed row is only logged; the loop carries on and the other rows still commit.
			if (res < 0) {
				LOG.e("Failed to save the subscribed state with value: " + (!channelData.getSubscribed().isEmpty() ? 1 : 0) + " for channelId: " + channelData.getExternalId());
			}
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Fills the channel fields of each UserMediaInfo in place from the joined rows, and emits the
	 * same list instance it was given.
	 */
	public Observable<List<UserMediaInfo>> attachChannelInformationToUserData(final List<UserMediaInfo> userData) {

		return Observable.fromCallable(new Callable<List<UserMediaInfo>>() {
			@Override
			public List<UserMediaInfo> call() {
				// The set removes duplicate ids from the IN list. A null id becomes the literal
				// NULL, which never matches in IN, so those entries are left untouched.
				Set<String> channelIds = new HashSet<String>(userData.size());
				for (int i = 0; i < userData.size(); i++) {
					String channelId = userData.get(i).channelId;
					channelIds.add(channelId != null ? DatabaseUtils.sqlEscapeString(channelId) : "NULL");
				}

				StrBuilder whereCondition = new StrBuilder();
				// With an empty input there is no WHERE and every channel is read, but the inner
				// loop has nothing to fill, so the empty list is emitted.
				if (channelIds.size() > 0) {
					whereCondition.append(SQL.LiveTVChannels.Col._id.fullName).append(" IN(")
						.append(TextUtils.join(", ", channelIds))
						.append(") ");
				}

				// Passing -1 for both limit and skip leaves out LIMIT and OFFSET.
				final Cursor cursor = retrieveCursorForAllChannels(whereCondition, -1, -1);
				while (cursor.moveToNext()) {
					String rowChannelId = cursor.getString(cursor.getColumnIndex(SQL.LiveTVChannels.Col._id.name()));

					// Each row is checked against every entry, so several entries with the same
					// channelId all get that row's values; the cost is rows times entries.
					for (int i = 0; i < userData.size(); i++) {
						UserMediaInfo userMediaInfo = userData.get(i);

						if (userMediaInfo.channelId != null && userMediaInfo.channelId.equals(rowChannelId)) {
							// Both channelNumber and channelMajorNumber come from MajorNumber.
							userMediaInfo.channelNumber = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.MajorNumber.name()));

							userMediaInfo.channelName = cursor.getString(cursor.getColumnIndex(SQL.LiveTVChannels.Col.CallLetters.name()));
							userMediaInfo.channelMajorNumber = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.MajorNumber.name()));

							// Flags are stored as integers, and only the value 1 maps to true.
							userMediaInfo.setPlTvAvailable(cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isPlTvAvailable.name())) == 1 ? true : false);
							userMediaInfo.setNDVRAvailable(cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isNDVRAvailable.name())) == 1 ? true : false);

							userMediaInfo.setCatchUpTvData(new CatchUpTvData(cursor.getString(cursor.getColumnIndex(SQL.LiveTVChannels.Col.CatchUpTvType.name()))));

							userMediaInfo.setFFWDEnabledCUTV(cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isFFWDEnabledCUTV.name())) == 1 ? true : false);
							userMediaInfo.setFFWDEnabledSOTV(cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isFFWDEnabledSOTV.name())) == 1 ? true : false);

							// IsSubscribed comes from the joined settings table. A channel with no
							// settings row reads NULL there, which getInt returns as 0, so
							// isSubscribed is false.
							userMediaInfo.isSubscribed = (cursor.getInt(cursor.getColumnIndex(SQL.UserChannelsSettings.Col.IsSubscribed.name())) > 0);
						}
						LOG.d("Channel name : %s with id : %s", userMediaInfo.channelName, rowChannelId);
					}
				}
				cursor.close();

				return userData;
			}
		});
	}

	/**
	 * The list overload emits the same list, so get(0) is the object passed in, now updated in
	 * place.
	 */
	public Observable<UserMediaInfo> attachChannelInformationToUserData(UserMediaInfo userData) {
		List<UserMediaInfo> list = new ArrayList<UserMediaInfo>(1);
		list.add(userData);

		return attachChannelInformationToUserData(list)
			.map(new Func1<List<UserMediaInfo>, UserMediaInfo>() {
				@Override
				public UserMediaInfo call(List<UserMediaInfo> userMediaInfos) {
					return userMediaInfos.get(0);
				}
			});
	}

	/**
	 * Returns a user view channel  information for a certain Channel
	 * @param channelId The channel id
	 * @return a {@link Observable} emitting a single {@link UserChannelInfo} object.
	 */
	public Observable<UserChannelInfo> getChannelInformationByChannelId(String channelId) {
		return getChannels(Collections.singletonList(channelId)).map(new Func1<List<UserChannelInfo>, UserChannelInfo>() {
			@Override
			public UserChannelInfo call(List<UserChannelInfo> userChannelInfos) {
				// An unknown id gives generateDummy() rather than an error. Because an id list is
				// passed, hidden channels are not filtered out here.
				return userChannelInfos.size() > 0 ? userChannelInfos.get(0) : UserChannelInfo.generateDummy();
			}
		});
	}

	/**
	 * Updates the channel favourite state and saves the result to the DB
	 * @param channelId     the channel id
	 * @param isFavourite   the favourite state of the channel.
	 * @return {@link Observable} emitting boolean on success/failure
	 */
	public Observable<Boolean> updateFavoriteState(final String channelId, final boolean isFavourite) {
		return Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SQLiteDatabase db = getWritableDatabase();
				try {
					db.beginTransaction();

					ContentValues cv = new ContentValues();
					cv.put(SQL.UserChannelsSettings.Col.IsFavorite.name(), isFavourite ? 1 : 0);

					// Only an existing settings row is changed. A channel without one emits false
					// and no row is created, unlike updateUserSettings, which inserts missing
					// rows.
					int affectedRows = db.update(SQL.UserChannelsSettings.TABLE_NAME, cv, SQL.UserChannelsSettings.Col._id.name() + " = ? ",
						new String[]{channelId});

					return affectedRows > 0;
				} finally {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			}
		});
	}

	/**
	 * Retrieves the all channels that were marked as favorites
	 * @return {@link Observable} emitting the list of the channels ids
	 */
	public Observable<List<String>> getFavoriteChannelIds() {
		return Observable.fromCallable(new Callable<List<String>>() {
			@Override
			public List<String> call() {
				SQLiteDatabase db = getReadableDatabase();

				String[] projection = { SQL.UserChannelsSettings.Col._id.name() };
				// Any IsFavorite value other than 0 counts as a favourite. A NULL IsFavorite is
				// excluded because NULL != '0' is not true.
				Cursor cursor = db.query(SQL.UserChannelsSettings.TABLE_NAME,
					projection,
					SQL.UserChannelsSettings.Col.IsFavorite.name() + " != ?",
					new String[]{"0"},
					null,
					null,
					null
				);
				List<String> channelIds = new ArrayList<String>();
				// With no matches the result is an empty list, not null.
				if (cursor.moveToFirst()) {
					do {
						channelIds.add(cursor.getString(cursor.getColumnIndex(SQL.UserChannelsSettings.Col._id.name())));
					}
					while (cursor.moveToNext());
				}
				cursor.close();
				return channelIds;
			}
		});
	}

	/**
	 * Saves the current user custom settings to the DB.
	 * @param userData {@link CustomUserData} object containing the custom user data
	 * @return true after the data is saved; if saving the
	 * data fails, false is returned.
	 */
	public Observable<Boolean> updateUserSettings(final CustomUserData userData) {
		// The work sits inside flatMap, so it runs on subscription and anything thrown becomes
		// onError, which onErrorReturn below turns into false.
		return Observable.just(userData)
			              .flatMap(new Func1<CustomUserData, Observable<Boolean>>() {
				              @Override
				              public Observable<Boolean> call(final CustomUserData userData) {
					                      SQLiteDatabase db = getWritableDatabase();
					                      db.beginTransaction();

					                      ContentValues cv = new ContentValues();
					                      cv.put(SQL.UserChannelsSettings.Col.UserOrder.name(), -1);
					                      cv.put(SQL.UserChannelsSettings.Col.IsFavorite.name(), 0);
					                      cv.put(SQL.UserChannelsSettings.Col.IsHidden.name(), 0);

					                      // first reset values
					                      db.update(SQL.UserChannelsSettings.TABLE_NAME, cv, null, null);

					                      for (int i = 0; i < userData.getChannelOrder().size(); ++i) {
						                      TVChannel channel = userData.getChannelOrder().get(i);
						                      cv.clear();
						                      // The channel's MajorNumber becomes its UserOrder. A
						                      // channel with number 5 in the order list gets
						                      // UserOrder 5 and sorts by 5 in
						                      // retrieveCursorForAllChannels.
						                      cv.put(SQL.UserChannelsSettings.Col.UserOrder.name(), channel.getMajorNumber());
						                      cv.put(SQL.UserChannelsSettings.Col._id.name(), channel.getExternalId());

						                      // With CONFLICT_IGNORE, -1 means the _id already
						                      // exists, so _id is dropped and only the one column
						                      // is updated, which keeps the values set by the
						                      // earlier loops. A new row gets defaults for its
						                      // other columns. A channel that appears in several
						                      // lists keeps all of its values.
						                      if (db.insertWithOnConflict(SQL.UserChannelsSettings.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
							                      cv.remove(SQL.UserChannelsSettings.Col._id.name());
							                      db.update(SQL.UserChannelsSettings.TABLE_NAME, cv, SQL.UserChannelsSettings.Col._id.name() + " = ? ",
								                      new String[]{channel.getExternalId()});
						                      }
					                      }

					                      for (int i = 0; i < userData.getChannelFavorite().size(); ++i) {
						                      TVChannel channel = userData.getChannelFavorite().get(i);
						                      cv.clear();
						                      cv.put(SQL.UserChannelsSettings.Col.IsFavorite.name(), 1);
						                      cv.put(SQL.UserChannelsSettings.Col._id.name(), channel.getExternalId());

						                      if (db.insertWithOnConflict(SQL.UserChannelsSettings.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
							                      cv.remove(SQL.UserChannelsSettings.Col._id.name());
							                      db.update(SQL.UserChannelsSettings.TABLE_NAME, cv, SQL.UserChannelsSettings.Col._id.name() + " = ? ",
								                      new String[]{channel.getExternalId()});
						                      }
					                      }

					                      for (int i = 0; i < userData.getChannelHidden().size(); ++i) {
						                      TVChannel channel = userData.getChannelHidden().get(i);
						                      cv.clear();
						                      cv.put(SQL.UserChannelsSettings.Col.IsHidden.name(), 1);
						                      cv.put(SQL.UserChannelsSettings.Col._id.name(), channel.getExternalId());

						                      if (db.insertWithOnConflict(SQL.UserChannelsSettings.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
							                      cv.remove(SQL.UserChannelsSettings.Col._id.name());
							                      db.update(SQL.UserChannelsSettings.TABLE_NAME, cv, SQL.UserChannelsSettings.Col._id.name() + " = ? ",
								                      new String[]{channel.getExternalId()});
						                      }
					                      }

					                      db.setTransactionSuccessful();
					                      db.endTransaction();

					                      return Observable.just(true);
				                      }
			              })
			              .onErrorReturn(new Func1<Throwable, Boolean>() {
				              @Override
				              public Boolean call(Throwable throwable) {
					                      // Ends the open transaction without marking it
					                      // successful, so the changes roll back, and false is
					                      // emitted instead of an error.
					                      getWritableDatabase().endTransaction();
					                      return false;
				                      }
			              });
	}

	public Observable<List<UserChannelInfo>> getChannels(List<String> channelIds) {
		// Passes no filters, so only the id list or the hidden-channel rule applies.
		return getChannels(channelIds, null);
	}

	public Observable<List<UserChannelInfo>> getChannels(final List<String> includedChannelIds, final EpgChannelFilters channelFilters) {
		return Observable.fromCallable(new Callable<List<UserChannelInfo>>() {
			@Override
			public List<UserChannelInfo> call() {
				StrBuilder whereCondition = new StrBuilder();

				// A channel with no settings row reads IsHidden as NULL through the LEFT JOIN,
				// which is why the else branch tests IS NULL as well as != 1. Explicit ids bypass
				// the hidden check.
				if (includedChannelIds != null && !includedChannelIds.isEmpty()) {
					List<String> quotedIds = new ArrayList<String>(includedChannelIds.size());
					for (String channelId : includedChannelIds) {
						// sqlEscapeString quotes the id and doubles any single quote inside it, so
						// O'Neil becomes 'O''Neil'.
						quotedIds.add(channelId != null ? DatabaseUtils.sqlEscapeString(channelId) : "NULL");
					}
					whereCondition.append(SQL.LiveTVChannels.Col._id.fullName).append(" IN(")
						.append(TextUtils.join(",", quotedIds))
						.append(") ");
				}
				else {
					// without an explicit id list, leave out the hidden channels
					whereCondition.append(String.format(Locale.US, "(%1$s IS NULL OR %1$s != 1)", SQL.UserChannelsSettings.Col.IsHidden.fullName));
				}

				// condition related to the EPG Channel Filters that has to be applied
				StrBuilder whereFiltersCondition = getWhereCondition(channelFilters);
				// The base condition is never empty here, so the filters are always joined with
				// AND. With no ids plus HD and favourite filters, the result is the hidden test
				// AND (LiveTVChannels.IsHd > 0) AND (UserChannelsSettings.IsFavorite > 0).
				if (whereFiltersCondition.size() > 0) {
					whereCondition.appendSeparator(" AND ");
					whereCondition.append(whereFiltersCondition);
				}

				Cursor cursor = retrieveCursorForAllChannels(whereCondition, -1, -1);

				List<UserChannelInfo> channels = new ArrayList<UserChannelInfo>();
				// The list keeps the order of the query's ORDER BY.
				while (cursor.moveToNext()) {
					UserChannelInfo fromCursorRow = UserChannelInfo.fromCursorRow(cursor);
					channels.add(fromCursorRow);
				}
				cursor.close();
				return channels;
			}
		});
	}

	/**
	 * Adds the {@link EpgChannelFilters} filters to the channels db query
	 * @param filters EPG Channel Filters that has to be applied
	 * @return WHERE conditions based on the      {@link EpgChannelFilters}
	 */
	private StrBuilder getWhereCondition(EpgChannelFilters filters) {
		StrBuilder whereFiltersCondition = new StrBuilder();
		if (filters == null) {
			return whereFiltersCondition; // return empty where condition
		}

		if (filters.isOnlyHDChannels()) {
			// appendSeparator does nothing on an empty builder, so the first condition gets no
			// leading AND.
			whereFiltersCondition.appendSeparator(" AND ");
			whereFiltersCondition.append(String.format(Locale.US,"(%1$s > 0)", SQL.LiveTVChannels.Col.IsHd.fullName));
		}
		if (filters.isOnlySubscribedChannels()) {
			whereFiltersCondition.appendSeparator(" AND ");
			// This and the favourite condition test settings columns. A channel without a settings
			// row has NULL there, and NULL > 0 is not true, so such channels are excluded.
			whereFiltersCondition.append(String.format(Locale.US,"(%1$s > 0)", SQL.UserChannelsSettings.Col.IsSubscribed.fullName));
		}
		if (filters.isOnlyFavourites()) {
			whereFiltersCondition.appendSeparator(" AND ");
			whereFiltersCondition.append(String.format(Locale.US,"(%1$s > 0)", SQL.UserChannelsSettings.Col.IsFavorite.fullName));
		}

		return whereFiltersCondition;
	}


	/**
	 * The LEFT JOIN returns every matching channel even when it has no settings row, with the
	 * settings columns NULL. Sorting uses UserOrder when it is 0 or more and MajorNumber
	 * otherwise: channel A (number 120, order 3) sorts before channel B (number 5, no order)
	 * because 3 < 5. A limit or skip of 0 or less leaves out that clause. The caller must close
	 * the returned cursor.
	 */
	private Cursor retrieveCursorForAllChannels(StrBuilder whereConditions, int limit, int skip) {

		// insert(0, " WHERE ") changes the caller's builder, so passing the same builder again
		// would prepend a second WHERE.
		String sql = "SELECT * FROM " + SQL.LiveTVChannels.TABLE_NAME
			             + " LEFT JOIN " + SQL.UserChannelsSettings.TABLE_NAME
			             + " ON " + SQL.LiveTVChannels.Col._id.fullName + " = " + SQL.UserChannelsSettings.Col._id.fullName
			             + (whereConditions != null && whereConditions.size() > 0 ? whereConditions.insert(0, " WHERE ").toString() : "")
			             + " ORDER BY CASE WHEN " + SQL.UserChannelsSettings.Col.UserOrder.fullName + " IS NULL OR " + SQL.UserChannelsSettings.Col.UserOrder.fullName + " < 0" +
			             " THEN " + SQL.LiveTVChannels.Col.MajorNumber.name() + " ELSE " + SQL.UserChannelsSettings.Col.UserOrder.name() + " END ASC"
			             + (limit > 0 ? " LIMIT " + limit : "")
			             + (skip > 0 ? " OFFSET " + skip : "");

		LOG.d(" -- FULL channels query --- " + sql);
		// No bind arguments are passed because every value is already written into the SQL text.
		return this.getReadableDatabase().rawQuery(sql, null);
	}
}
