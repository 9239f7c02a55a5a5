/*
 * Holds the table names and column enums for the channel and channel-settings tables. Each Col
 * constant has a qualified fullName such as "LiveTVChannels._id", which joined queries need
 * because both tables have an _id column, while name() gives the bare column name used in CREATE
 * and INSERT statements. A static block fills each PROJECTION array with the qualified names in
 * ordinal order.
 */
package com.rentaria.elevate.mobile.epg.misc;

public interface SQL {
	String DOT = ".";

	final class LiveTVChannels {
		public final static String TABLE_NAME = "LiveTVChannels";
		/**
		 * The array is sized from Col.values(), so a new constant extends it, and PROJECTION[1]
		 * holds "LiveTVChannels.MajorNumber".
		 */
		static final String[] PROJECTION = new String[Col.values().length];

		public enum Col {
			_id,
			MajorNumber,        //120
			CallLetters,        //HBO
			IsHd,               //FIXME make BOOLEAN CHECK (IsHd IN (0,1)) DEFAULT 0
			isPlTvAvailable,    //FIXME make BOOLEAN CHECK (IsPlTvAvailable IN (0,1)) DEFAULT 0
			isNDVRAvailable,
			CatchUpTvType,
			isFFWDEnabledCUTV,
			isFFWDEnabledSOTV;


			public final String fullName;

			Col() {
				// For example, CallLetters gets the fullName "LiveTVChannels.CallLetters".
				this.fullName = TABLE_NAME + DOT + this.name();
			}

			/**
			 * Because of this override, string concatenation with a Col gives the qualified name,
			 * so code that needs the bare column has to call name() explicitly.
			 */
			@Override
			public String toString() {
				return this.fullName;
			}
		}

		static {
			// This runs after every Col constant exists, so each fullName is already set when it
			// is copied.
			for (Col col : Col.values()) {
				PROJECTION[col.ordinal()] = col.fullName;
			}
		}

		private LiveTVChannels() {

		}
	}

	final class UserChannelsSettings {
		public final static String TABLE_NAME = "UserChannelsSettings";
		static final String[] PROJECTION = new String[Col.values().length];

		public enum Col {
			_id,
			UserOrder,
			IsHidden,
			IsFavorite,
			IsSubscribed,
			read;

			public final String fullName;

			Col() {
				this.fullName = TABLE_NAME + DOT + this.name();
			}

			@Override
			public String toString() {
				return this.fullName;
			}
		}

		static {
			for (Col col : Col.values()) {
				PROJECTION[col.ordinal()] = col.fullName;
			}
		}

		private UserChannelsSettings() {

		}
	}

}
