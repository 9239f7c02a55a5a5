/*
 * Keeps an in-memory cache of one DVR account's recordings, schedules and series recordings. A
 * periodic sync on a Handler refreshes it from DvrService. The class exposes filtered views of the
 * cache and RxJava Observables that send create, delete, update and bookmark requests and then
 * patch the cache. Recordings are indexed by recording id, by event media id and in a list, and
 * series entries are keyed by channel id joined to series id; addRecording, updateRecording and
 * removeRecording keep these in step. Most cache changes end with notifyDataChangeListeners, which
 * posts the callbacks to the Handler. Requests use the account id that startSync stores.
 */
package com.rentaria.elevate.mobile.dvr;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.rentaria.elevate.mobile.api.DvrService;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.DvrAccountResponse;
import com.rentaria.elevate.mobile.commons.DvrBookmarkOption;
import com.rentaria.elevate.mobile.commons.DvrBookmarkResponse;
import com.rentaria.elevate.mobile.commons.DvrBufferOption;
import com.rentaria.elevate.mobile.commons.DvrCreateRecordingResponse;
import com.rentaria.elevate.mobile.commons.DvrCreateSeriesRecordingResponse;
import com.rentaria.elevate.mobile.commons.DvrDeleteRecordingsOption;
import com.rentaria.elevate.mobile.commons.DvrDeleteRecordingsResponse;
import com.rentaria.elevate.mobile.commons.DvrPlaybackUrlResponse;
import com.rentaria.elevate.mobile.commons.DvrRecordingOption;
import com.rentaria.elevate.mobile.commons.DvrRecordingsResponse;
import com.rentaria.elevate.mobile.commons.DvrSeriesResponse;
import com.rentaria.elevate.mobile.commons.DvrSeriesUpdateResponse;
import com.rentaria.elevate.mobile.commons.DvrUpdateBufferResponse;
import com.rentaria.elevate.mobile.commons.DvrUpdateSeriesOption;
import com.rentaria.elevate.mobile.commons.entities.DvrAccount;
import com.rentaria.elevate.mobile.commons.entities.DvrStorage;
import com.rentaria.elevate.mobile.commons.entities.Product;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.Recording;
import com.rentaria.elevate.mobile.commons.entities.SeriesRecording;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.commons.entities.TVPlayURL;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.epg.misc.TVDBHelper;
import com.rentaria.elevate.mobile.muss.DvrSearchHit;
import com.rentaria.elevate.mobile.muss.DvrSearchResponse;
import com.rentaria.elevate.mobile.muss.MussDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.CatchUpTvData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserSeriesRecordingInfo;
import com.rentaria.elevate.mobile.utils.RatingUtils;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Response;

import rx.Observable;

/**
 * Singleton scope gives every injected caller the same cache, sync schedule and listener list.
 */
@Singleton
public class DvrDataManager {

	private static String TAG = "DvrDataManager";
	/**
	 * Batch size for deleteRecordings(List). The series and bulk delete loops send the collected
	 * ids each time this many have been gathered.
	 */
	private static int MAX_MSP_DELETE_IDS = 100;
	/**
	 * Container name matched case-insensitively in getPlaybackUrl to pick the single URL passed to
	 * the subscriber.
	 */
	private final static String PROTOCOL = "DASH";

	/**
	 * Retry delays in milliseconds for a failed sync: the first retry waits FAST_RETRY_DELAY (5 s)
	 * and later retries wait this 30 s.
	 */
	private static int SLOW_RETRY_DELAY = 30000;
	private static int FAST_RETRY_DELAY = 5000;
	/**
	 * Regular sync interval in milliseconds, 300000 ms = 5 minutes. The startSync task can shorten
	 * a single wait when a recording expires sooner.
	 */
	private static int SYNC_PERIOD = 300000;

	/**
	 * Product property read by setDvrProduct; its value is parsed as a whole number of hours.
	 */
	private static String NDVR_RETENTION_WINDOW_HOURS_KEY = "product.ndvr.retention.window.hours";

	/**
	 * Fired on the Handler's thread after the cache changes. It carries no detail of what changed,
	 * so listeners re-read the getters.
	 */
	public interface DvrDataChangeListener {
		void onDvrDataChange();
	}

	/**
	 * Outcome passed to subscribers. The error code is 0 on success, the HTTP status on a server
	 * refusal, or -1 for local failures. The fields are public and mutable, and
	 * deleteRecordings(List) rewrites them in place.
	 */
	public static class DvrDataResult {
		/**
		 * Left at the int default of 0.
		 */
		public static int WARN_NONE;
		public static int WARN_QUOTA = 1;
		public boolean success;
		public int errorCode;
		public int warnCode;
		public DvrDataResult(boolean success, int errorCode, String warnCodeStr) {
			this.success = success;
			this.errorCode = errorCode;
			this.warnCode = WARN_NONE;

			// Only the exact status "SuccessQuotaWarn" maps to WARN_QUOTA. A null status or any
			// other string, such as "Success", keeps WARN_NONE.
			if (warnCodeStr != null) {
				if (warnCodeStr.equals("SuccessQuotaWarn")) {
					this.warnCode = WARN_QUOTA;
				}
			}
		}
	}

	private MussDataManager mMussDataManager;
	private MiscInteractor mMiscInteractor;
	private UserSessionData mUserSession;
	private DvrService mService;
	/**
	 * Set by startSync and passed to each DvrService call; null until the first startSync.
	 */
	private String mAccountId;
	private TVDBHelper mDbHelper;
	/**
	 * Account from the last fully successful sync. It is cleared when startSync switches accounts.
	 */
	private DvrAccount mAccount;
	/**
	 * Retention window in hours, 0 until a product sets it. isExpired treats recordings as expired
	 * only when this is above zero.
	 */
	private long mDvrRetentionWindow = 0;

	// Retry count when sync with MSP is failed
	private int mRetryCount = 0;
	/**
	 * The three request helpers set this to true when their call throws. SyncRecordingsRunner
	 * resets and reads it around those calls to decide whether the sync failed and needs a retry.
	 */
	private boolean mSyncError = false;
	/**
	 * True once startSync has scheduled the periodic task. It stops a second call with the same
	 * account from scheduling another.
	 */
	private boolean mSyncStarted = false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread. Sync posts, retries
	 * and listener notifications all run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Channels by channel id, used to fill channel number, name and subscription into mapped
	 * events.
	 */
	private Map<String, UserChannelInfo> mChannels = Collections.synchronizedMap(new HashMap<>());
	private Map<String, UserRecordingInfo> mRecordingsById = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Keyed by the recording's event media id, so a later recording of the same event replaces the
	 * earlier entry here.
	 */
	private Map<String, UserRecordingInfo> mRecordingsByEventId = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Holds every cached recording, including schedules. Copy-on-write lets the getters iterate
	 * while a sync or request thread changes it.
	 */
	private List<UserRecordingInfo> mRecordings = new CopyOnWriteArrayList<>();
	/**
	 * The key is channelId + seriesId with no separator, e.g. "ch12" + "S7" gives "ch12S7".
	 */
	private Map<String, UserSeriesRecordingInfo> mSeriesRecordingByChannelAndSeriesId = new ConcurrentHashMap<>();

	/**
	 * Replaced as a whole by each sync. RatingUtils uses it to turn rating strings into indexes
	 * for the blocking checks.
	 */
	private List<Rating> mRatingsList = new CopyOnWriteArrayList<>();
	/**
	 * Iterated on the Handler's thread by notifyDataChangeListeners.
	 */
	private List<DvrDataManager.DvrDataChangeListener> mListeners = new ArrayList<>();

	/**
	 * Building the object does not start syncing; startSync does that.
	 */
	@Inject
	public DvrDataManager(DvrService service, MussDataManager mussDataManager,
						  MiscInteractor miscInteractor, UserSessionData userSessionData,
						  TVDBHelper dbHelper) {
		mService = service;
		mMussDataManager = mussDataManager;
		mMiscInteractor = miscInteractor;
		mUserSession = userSessionData;
		mDbHelper = dbHelper;
	}

	/**
	 * A null product or null properties keeps the previous window. A missing or non-numeric value
	 * makes Integer.parseInt throw NumberFormatException out of this method.
	 */
	public void setDvrProduct( Product dvrProduct ) {
		if( dvrProduct != null && dvrProduct.getProperties() != null ) {
			mDvrRetentionWindow = Integer.parseInt( dvrProduct.getProperties().get( NDVR_RETENTION_WINDOW_HOURS_KEY ) );
		}
	}

	/**
	 * Blocking call on the caller's thread; null is passed as the status argument, where
	 * updateSeriesRecoding passes a status list. Any exception, including a null body, sets
	 * mSyncError and returns an empty list. Callers tell an empty result from a failure only
	 * through the flag.
	 */
	private List<Recording> getRecordingsRequest(String accountId) {
		try {
			Response<DvrRecordingsResponse> resp = mService.getRecordings(accountId, null).execute();
			List<Recording> recordings;

			recordings = resp.body().getRecordings();

			return recordings;
		} catch (Exception ex) {
			mSyncError = true;
			return Collections.<Recording>emptyList();
		}
	}

	/**
	 * Same pattern as getRecordingsRequest: failure sets mSyncError and yields an empty list.
	 */
	private List<SeriesRecording> getSeriesRequest(String accountId) {
		try {
			Response<DvrSeriesResponse> resp = mService.getSeries(accountId).execute();
			return resp.body().getSeries();
		}catch (Exception ex) {
			mSyncError = true;
			return Collections.<SeriesRecording>emptyList();
		}
	}

	/**
	 * Returns null on any exception and sets mSyncError, which the sync runner also reads.
	 */
	private DvrAccount getAccountRequest(String accountId) {
		try {
			Response<DvrAccountResponse> resp = mService.getAccount(accountId).execute();
			return resp.body().getNdvr();
		}catch (Exception ex) {
			mSyncError = true;
			return null;
		}
	}

	// return Time in secs
	public long getTimeToNextRecordingExpiry() {
		// Scans finished recordings, skipping schedules, for the smallest positive time to expiry;
		// zero and negative values are ignored. For example, expiries 0, 120 and 45 give 45. With
		// no candidate the Long.MAX_VALUE sentinel becomes -1.
		long retVal = Long.MAX_VALUE;

		for( UserRecordingInfo recInfo : mRecordings ) {
			if( recInfo.isSchedule() )
				continue;

			if( retVal > recInfo.getTimeToExpirySec() && recInfo.getTimeToExpirySec() > 0 ) {
				retVal = recInfo.getTimeToExpirySec();
			}
		}

		if( retVal == Long.MAX_VALUE ) {
			retVal = -1L;
		}

		return retVal;
	}


	public long getDvrRetentionWindow() {
		return mDvrRetentionWindow;
	}

	/**
	 * Cancels everything posted to mHandler, including the periodic task, pending retries and
	 * queued notifications. It empties the channel and recording-id maps, notifies, then posts a
	 * sync right away that reposts itself every SYNC_PERIOD. Unlike the startSync task, this one
	 * never shortens the interval for a near expiry. mRecordings and the series map stay as they
	 * are until the next successful sync replaces them.
	 */
	private void restartSync() {
		mHandler.removeCallbacksAndMessages( null );
		mChannels.clear();
		mRecordingsByEventId.clear();
		mRecordingsById.clear();
		notifyDataChangeListeners();

		Runnable syncTask = new Runnable() {
			@Override
			public void run() {
				(new SyncRecordingsRunner()).execute();
				mHandler.postDelayed( this, SYNC_PERIOD );
			}
		};
		mHandler.post( syncTask );
	}

	/**
	 * A repeated call with the same account id does nothing. A different id while syncing cancels
	 * all posts, drops the account and the id maps, notifies, and then falls through to start
	 * afresh for the new id.
	 */
	public void startSync(final String accountId) {
		if( mSyncStarted  ) {
			if( mAccountId != null && !mAccountId.equals( accountId ) ) {
				mHandler.removeCallbacksAndMessages( null );
				mSyncStarted = false;
				mAccount = null;
				mChannels.clear();
				mRecordingsByEventId.clear();
				mRecordingsById.clear();
				notifyDataChangeListeners();
			}
		}

		if (!mSyncStarted) {
			mAccountId = accountId;
			mSyncStarted = true;
			// Each run reads the next expiry before starting the sync. If that expiry is under
			// SYNC_PERIOD, the task reschedules itself for that moment: a recording expiring in 90
			// s gives 90000 ms instead of 300000. No expiry gives -1 * 1000 = -1000, which fails
			// the > 0 test and falls back to SYNC_PERIOD.
			Runnable syncTask = new Runnable() {
				@Override
				public void run() {
					Long timeToExpiryMillis = getTimeToNextRecordingExpiry()*1000; // time in sec
					(new SyncRecordingsRunner()).execute();
					if( timeToExpiryMillis > 0 && timeToExpiryMillis < SYNC_PERIOD ) {
						mHandler.postDelayed( this, timeToExpiryMillis);
					} else {
						mHandler.postDelayed( this, SYNC_PERIOD );
					}

				}
			};
			// The first run comes one second after startSync.
			mHandler.postDelayed(syncTask, TimeUnit.SECONDS.toMillis(1));
		}
	}

	/**
	 * Looks up by event media id, not recording id, and returns null when the event has no cached
	 * recording.
	 */
	public UserRecordingInfo getRecordingByMediaId(String mediaID) {
		return mRecordingsByEventId.get(mediaID);
	}

	public UserRecordingInfo getRecordingById(String recordingId) {
		return mRecordingsById.get(recordingId);
	}

	/**
	 * Builds the grouped list from two sources. Standalone recordings that are finished, allowed
	 * by the parental rating and not expired come first. Then each series entry adds one item, in
	 * the unordered iteration order of the ConcurrentHashMap.
	 */
	public List<UserRecordingInfo> getRecordingsGroupBySeries() {
		List<UserRecordingInfo> recordings = new ArrayList<>();

		for(UserRecordingInfo ri : mRecordings) {
			// Dont show scheduled recordings
			if (ri.isSchedule()) continue;
			if (isEventBlocked( ri )) continue;

			// A null or empty series id marks a standalone recording; series recordings are
			// reached through the series map below.
			if (ri.tvEvent.seriesID == null || ri.tvEvent.seriesID.isEmpty()) {
				if (!isExpired( ri ) )
					recordings.add(ri);
			}
		}

		// The series entry decides which recording counts as most recent. When it has none, a
		// placeholder is added only if the series has a non-empty title, a server id and an
		// allowed rating.
		for (UserSeriesRecordingInfo seriesInfo : mSeriesRecordingByChannelAndSeriesId.values()) {
			UserRecordingInfo recordingInfo = seriesInfo.getRecentRecording();
			if (recordingInfo != null) {
				if( !isEventBlocked( recordingInfo ) ) {
					recordings.add(recordingInfo);
				}
			} else {
				//If there are scheduled recordings only then show series recording as well with appropriate label
				//e.g Upcomming Recording
				if (seriesInfo.getTitle() != null && !seriesInfo.getTitle().isEmpty()
						&& seriesInfo.getId() != null) {
					if( !isSeriesBlocked( seriesInfo ) ) {
						recordings.add(createDummyRecording(seriesInfo));
					}
				}
			}
		}

		return recordings;

	}

	/**
	 * Flat list of finished recordings that pass the parental check and are not expired; series
	 * are not collapsed.
	 */
	public List<UserRecordingInfo> getRecordings() {
		List<UserRecordingInfo> recordings = new ArrayList();

		for(UserRecordingInfo ri : mRecordings) {
			// Dont show scheduled recordings
			if (ri.isSchedule()) continue;
			if( isEventBlocked( ri ) ) continue;

			if( !isExpired( ri ) ) {
				recordings.add(ri);
			}

		}
		return recordings;
	}

	/**
	 * True only when a retention window is set (> 0) and the time to expiry is exactly 0. With a
	 * window of 0, no recording is ever expired.
	 */
	public boolean isExpired( UserRecordingInfo recInfo ) {
		if( getDvrRetentionWindow() > 0 ) {
			if( recInfo.getTimeToExpirySec() == 0 ) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns only schedules, minus rating-blocked ones. No expiry filter is applied to them.
	 */
	public List<UserRecordingInfo> getSchedules() {
		List<UserRecordingInfo> schedules = new ArrayList<>();

		for(UserRecordingInfo ri : mRecordings) {
			if (ri.isSchedule()) {
				if( isEventBlocked( ri ) ) continue;
				schedules.add(ri);
			}
		}
		return schedules;
	}

	/**
	 * A null channel or series id returns null rather than looking up a joined key such as
	 * "nullS7".
	 */
	public UserSeriesRecordingInfo getSeriesRecording(String channelId, String seriesId) {
		if (channelId != null &&  seriesId!= null) {
			return mSeriesRecordingByChannelAndSeriesId.get(channelId+seriesId);
		}
		return null;
	}

	/**
	 * The request blocks on whatever scheduler subscribes. A 200 response emits the first URL
	 * whose container matches PROTOCOL. Any other code, a null body or list, or no match emits
	 * null instead. An exception goes to onError, and the finally block calls onCompleted on every
	 * path.
	 */
	public Observable<TVPlayURL> getPlaybackUrl(final String recordingId){
		return  Observable.create(subscriber -> {
			try {
				Response<DvrPlaybackUrlResponse> resp =  mService.getRecordingPlaybackUrl(mAccountId, recordingId).execute();
				boolean dasURLFound = false;
				if(resp.code() == HttpURLConnection.HTTP_OK){
					DvrPlaybackUrlResponse dasResp = resp.body();
					if(dasResp != null && dasResp.getPlaybackUrls() != null){
						for(TVPlayURL urlItem : dasResp.getPlaybackUrls()) {
							if (PROTOCOL.equalsIgnoreCase(urlItem.getContainer())) {
								subscriber.onNext(urlItem);
								dasURLFound = true;
								break;
							}
						}
					}
				}
				if(!dasURLFound) {
					subscriber.onNext(null);
				}
			}catch (Exception e){
				e.printStackTrace();
				subscriber.onError(e);
			}finally {
				subscriber.onCompleted();
			}

		});
	}

	/**
	 * Expects 201 Created, then fetches the new recording by the returned id and adds it with
	 * notification, so the UI sees it before the next sync. The warning comes from the create
	 * status, so a quota warning reaches the caller. Any other code reports failure with that
	 * code.
	 */
	public Observable<DvrDataResult> scheduleRecording(String eventId, int preBuffer, int postBuffer, long seekPosition) {
		return  Observable.create(subscriber -> {
			try {
				Response<DvrCreateRecordingResponse> resp =  mService.createRecording(mAccountId,
						new DvrRecordingOption(eventId, preBuffer, postBuffer, seekPosition)).execute();
				DvrDataResult result;

				if(resp.code() == HttpURLConnection.HTTP_CREATED){
					DvrCreateRecordingResponse recResp = resp.body();

					// TODO: fix this case where there might not be an available recording
					Response<Recording> recResponse =  mService.getRecording( mAccountId,
							recResp.getRecordingId() ).execute();
					// A fetch that does not return 200 still reports success; the recording is
					// then simply not cached yet.
					if( recResponse.code() == HttpURLConnection.HTTP_OK ){
						Recording recording = recResponse.body();
						if( recording != null) {
							addRecording(recording, true);
						}
					}
					result = new DvrDataResult( true, 0, recResp.getStatus() );
				} else {
					result = new  DvrDataResult( false, resp.code(), null );
				}
				subscriber.onNext( result );
			}catch (Exception e){
				e.printStackTrace();
				subscriber.onError(e);
			}finally {
				subscriber.onCompleted();
			}
		});
	}

	/**
	 * 200 and 404 both count as success, so a recording the server no longer has is still removed
	 * from the cache. Other codes leave the cache untouched.
	 */
	public Observable<DvrDataResult> deleteRecording(String recordingId) {
		return  Observable.create(subscriber -> {
			try {
				Response<Void> resp = mService.deleteRecording( mAccountId,
																		  recordingId ).execute();
				DvrDataResult result;
				if( resp.code() == HttpURLConnection.HTTP_OK  || resp.code() == HttpURLConnection.HTTP_NOT_FOUND){
					removeRecording(recordingId, true);
					result = new DvrDataResult( true, 0, null );
				} else {
					result = new DvrDataResult( false, resp.code(), null );
				}
				subscriber.onNext(result);
			}catch (Exception e){
				subscriber.onError(e);
			}finally {
				subscriber.onCompleted();
			}
		});
	}

	/**
	 * Synchronous batch delete used by the series and bulk deleters. The result starts as failure
	 * with -1, and any exception is swallowed, so a thrown request returns success=false,
	 * errorCode -1.
	 */
	private DvrDataResult deleteRecordings( List<String> recordingIds ) {
		DvrDataResult retval	= new DvrDataResult(false, -1, null );
		try {
			Response<DvrDeleteRecordingsResponse> resp;
			DvrDeleteRecordingsOption deleteOpt = new DvrDeleteRecordingsOption( recordingIds, null, null );

			resp = mService.deleteRecordings( mAccountId, deleteOpt ).execute();
			boolean success = false;
			if (resp.code() == HttpURLConnection.HTTP_OK) {
				String status = resp.body().getStatus();
				// Success means 200 with "Success", or "NoOperation" with empty not-found and
				// unprocessed lists. Anything else fails with the HTTP code, so 200 with
				// "PartialSuccess" gives success=false, errorCode 200.
				if (status.equalsIgnoreCase("Success") ||
						(status.equalsIgnoreCase("NoOperation") &&
								resp.body().getNotFoundRecordingIds().size() == 0 &&
								resp.body().getUnprocessedRecordingIds().size() == 0 &&
								resp.body().getNotFoundRecordingIds().size() == 0)) {
					success = true;
				} else {
					success = false;
				}
			} else {
				success = false;
			}

			// Only the ids the server reports as deleted leave the cache. Notification is
			// suppressed per item and sent once after the loop.
			if( success ) {
				List<String> deletedIds = resp.body().getDeletedRecordingIds();
				if( deletedIds != null ) {
					for (String delid : deletedIds) {
						removeRecording(delid, false);
					}
					notifyDataChangeListeners();
				}
				retval.success = true;
				retval.errorCode = 0;
			} else {
				retval.success = false;
				retval.errorCode = resp.code();
			}

		} catch (Exception e) {
		}

		return retval;
	}

	/**
	 * Works in three phases: delete the series rule, delete schedules by id in batches, then
	 * repeat a delete of pending recordings tied to the series id. A channel/series pair missing
	 * from the cache makes getSeriesRecording return null, and the getId call then throws into
	 * onError.
	 */
	public Observable<DvrDataResult> deleteSeriesRecording(String seriesRecId, String channelId) {
		return  Observable.create(subscriber -> {
			try {
				Response<Void> resp = null;
				Response<DvrDeleteRecordingsResponse> resp2;
				DvrDeleteRecordingsOption deleteOpt;
				boolean proceed = true;
				boolean syncRequired = false;
				String id = null;
				DvrDataResult result;
				result = new  DvrDataResult( true, 0, null );
				UserSeriesRecordingInfo seriesInfo = getSeriesRecording( channelId, seriesRecId );
				id = seriesInfo.getId();

                /**
                 * delete the series entry
				 */
				if( id != null ) {
					// Only a series still registered on the server (non-null id) is deleted
					// remotely. Clearing the id on 200 lets removeRecording drop the local entry
					// once it becomes empty.
					resp = mService.deleteSeriesRecording( mAccountId, id ).execute();
					if ( resp.code() == HttpURLConnection.HTTP_OK ) {
						seriesInfo.setId( null );
					} else {
						proceed = false;
						syncRequired = true;
						result = new DvrDataResult( false, resp.code(), null );
					}
				}

                /**
                 * Delete all the schedule recordings within this seriesRecording
				 */
				if( proceed ) {
					List<UserRecordingInfo> schedules;

					// With a series id, only schedules not created by the series are deleted by id
					// here. The pending ones tied to the series id are requested in the last
					// phase. Without a series id, every schedule is deleted by id.
					if( id != null ) {
						schedules = seriesInfo.getSchedulesNotCreatedBySeries();
					} else {
						schedules = seriesInfo.getAllSchedules();
					}

					List<String> recordingIds = new ArrayList<>();
					for (UserRecordingInfo schedule : schedules) {
						recordingIds.add(schedule.recordingID);
						// Sends a batch each time 100 ids are collected; 250 schedules give
						// batches of 100 and 100 here and the last 50 below. Ids are cleared
						// before the check, so a failed batch stops the loop with an empty list.
						if (recordingIds.size() == MAX_MSP_DELETE_IDS) {
							syncRequired = true;
							result = deleteRecordings( recordingIds );
							recordingIds.clear();
							if( !result.success ) {
								break;
							}
						}
					}

                    /**
                     * Delete the recordings created by this series recording
					 */
					if( result.success ) {
						// Sends the remainder smaller than MAX_MSP_DELETE_IDS.
						if (recordingIds.size() > 0) {
							syncRequired = true;
							result = deleteRecordings( recordingIds );
							recordingIds.clear();
						}

						if( result.success ) {
							// recordingIds is empty at this point, so this request carries only
							// the series id and the "pending" status.
							deleteOpt = new DvrDeleteRecordingsOption(recordingIds, id, "pending");

							boolean hasNext = false;
							boolean success = false;
							int retCode = 0;
							// Statuses other than those handled end the loop as failure. A non-200
							// keeps its code in retCode, while a 200 with an unknown status leaves
							// retCode 0.
							do {
								resp2 = mService.deleteRecordings(mAccountId, deleteOpt).execute();
								if (resp2.code() == HttpURLConnection.HTTP_OK) {
									String status = resp2.body().getStatus();
									if (status.equalsIgnoreCase("Success") ||
											(status.equalsIgnoreCase("NoOperation") &&
													resp2.body().getNotFoundRecordingIds().size() == 0 &&
													resp2.body().getUnprocessedRecordingIds().size() == 0 &&
													resp2.body().getNotFoundRecordingIds().size() == 0)) {
										hasNext = false;
										success = true;
									} else if (status.equalsIgnoreCase("PartialSuccess")) {
										// repeat the request until the server stops reporting partial success
										hasNext = true;
									} else {
										hasNext = false;
										success = false;
									}
								} else {
									hasNext = false;
									success = false;
									retCode = resp2.code();
								}
							}while( hasNext );

							if( !success ) {
								syncRequired = true;
								result = new DvrDataResult( false, retCode, null );
							} else {
								//Remove all schedules from UI
								for (UserRecordingInfo schedule : seriesInfo.getAllSchedules()) {
									// Ids already removed by the batch deletes are no longer in
									// mRecordingsById, so removeRecording skips them.
									removeRecording( schedule.recordingID, false );
								}
								notifyDataChangeListeners();
								result = new DvrDataResult( true, 0, null );
							}
						}
					}
				}

				// Set whenever a batch was sent or a step failed, so the cache is rebuilt from the
				// server even after a successful delete.
				if( syncRequired ) {
					restartSync();
				}
				subscriber.onNext( result );
				notifyDataChangeListeners();
			} catch( Exception e ) {
				Log.i( TAG, "deleteSeriesRecording() --- EXCEPTION: " + e.toString() );
				subscriber.onError( e );
			} finally {
				subscriber.onCompleted();
			}
		});
	}

	/**
	 * Deletes every recording of one series in batches but leaves the series rule in place. An
	 * unknown pair reports success=false, errorCode -1, and a failed batch triggers restartSync to
	 * rebuild the cache.
	 */
	public Observable<DvrDataResult> deleteRecordings(String seriesRecId, String channelId) {
		return  Observable.create(subscriber -> {
			try {
				DvrDataResult result = new  DvrDataResult( true, 0, null );
				UserSeriesRecordingInfo seriesInfo = getSeriesRecording( channelId, seriesRecId );

				if( seriesInfo != null ) {
					List<UserRecordingInfo> recordings = seriesInfo.getAllRecordings();
					List<String> recordingIds = new ArrayList<>();
					for (UserRecordingInfo recording : recordings) {
						recordingIds.add(recording.recordingID);
						if (recordingIds.size() == MAX_MSP_DELETE_IDS) {
							result = deleteRecordings( recordingIds );
							recordingIds.clear();
							if (!result.success) {
								break;
							}
						}
					}

					// Skipped after a failed batch, because the ids were cleared before the break.
					if (recordingIds.size() > 0) {
						result = deleteRecordings( recordingIds );
					}

					if (!result.success) {
						restartSync();
					}
				} else {
					result.success = false;
					result.errorCode = -1;
				}

				subscriber.onNext( result );
			} catch( Exception e ) {
				subscriber.onError( e );
			} finally {
				subscriber.onCompleted();
			}
		});
	}

	/**
	 * On 201 Created it registers or updates the local series entry under channelId + seriesID
	 * from recData. It then fetches each scheduled recording with its own blocking call and adds
	 * it without notification, followed by one notification. setId stores the server's
	 * series-recording id, and setSeriesId stores the program's series id.
	 */
	public Observable<DvrDataResult> scheduleSeriesRecording(UserMediaInfo recData, int preBuffer,
															 int postBuffer, boolean firstRunOnly) {
		return Observable.create(subscriber -> {
			try{
				Response<DvrCreateSeriesRecordingResponse> resp =  mService.createSeriesRecording( mAccountId,
						 new DvrRecordingOption( recData.seriesID,
						 recData.channelId, preBuffer, postBuffer, firstRunOnly) ).execute();
				DvrDataResult result;
				if ( resp.code() == HttpURLConnection.HTTP_CREATED ) {
					DvrCreateSeriesRecordingResponse rec = resp.body();
					List<DvrCreateSeriesRecordingResponse.Scheduled> scheduledRecordings = rec.getScheduled();
					String seriesID = rec.getSeries().getId();
					// An existing entry keeps its server id if it has one. An entry made by
					// addRecording without an id receives it, and the first-run flag is
					// overwritten in both cases.
					UserSeriesRecordingInfo seriesInfo = mSeriesRecordingByChannelAndSeriesId.get( recData.channelId + recData.seriesID );
					if ( seriesInfo == null ) {
						seriesInfo = new UserSeriesRecordingInfo( this );
						seriesInfo.setId( seriesID );
						seriesInfo.setSeriesId( recData.seriesID );
						seriesInfo.setChannelId( recData.channelId );
						seriesInfo.setAccountId( mAccountId );
						seriesInfo.setFirstRunOnly( firstRunOnly );
						seriesInfo.setRating( recData.rating );
						seriesInfo.setTitle( recData.title );
						mSeriesRecordingByChannelAndSeriesId.put( recData.channelId + recData.seriesID, seriesInfo );
					} else if ( seriesInfo.getId() == null ) {
						seriesInfo.setId( seriesID );
					}
					seriesInfo.setFirstRunOnly( firstRunOnly );

					// A fetch that does not return 200 skips that schedule. A thrown exception
					// goes to onError even though the server already created the series.
					for( DvrCreateSeriesRecordingResponse.Scheduled scheduledRecording : scheduledRecordings ) {
						Response<Recording> response = mService.getRecording( mAccountId,
								 scheduledRecording.getRecordingId() ).execute();
						if( response.code() == HttpURLConnection.HTTP_OK ){
							Recording recording = response.body();
							if( recording != null ) {
								addRecording( recording, false );
							}
						}
					}

					notifyDataChangeListeners();
					result = new  DvrDataResult( true, 0, rec.getStatus() );
				} else {
					result = new  DvrDataResult( false, resp.code(), null );
				}
				subscriber.onNext( result );
			} catch( Exception e ){
				subscriber.onError( e );
			} finally {
				subscriber.onCompleted();
			}
		});
	}

	public Observable<DvrDataResult> setBookmark(String recordingId, long seekPosition) {
		return Observable.create(subscriber -> {
			try {
				// The cached bookmark changes before the request, so it stays changed even if the
				// server call fails. No listener is notified.
				UserRecordingInfo recording = mRecordingsById.get( recordingId );
				if( recording != null ) {
					recording.bookmark = seekPosition;
				}
				Response<DvrBookmarkResponse> resp =  mService.setBookmark( mAccountId, recordingId,
						new DvrBookmarkOption( seekPosition ) ).execute();
				DvrDataResult result;
				if (resp.code() == HttpURLConnection.HTTP_OK) {
					DvrBookmarkResponse bresp = resp.body();
					String msg = bresp.getMessage();
					String status = bresp.getStatus();
					result = new  DvrDataResult( true, 0, null );
				} else {
					result = new  DvrDataResult( false, resp.code(), null );
				}
				subscriber.onNext( result );
			} catch( Exception e ){
				e.printStackTrace();
				subscriber.onError(e);
			} finally {
				subscriber.onCompleted();
			}
		});
	}

	/**
	 * Status "NoOperation" counts as failure with code 200. Other statuses refetch the recording
	 * and replace the cached entry through updateRecording with notification.
	 */
	public Observable<DvrDataResult> updatePrePostBuffer(String recordingId, int preBuffer, int postBuffer) {
		return  Observable.create(subscriber -> {
			try{
				Response<DvrUpdateBufferResponse> resp =  mService.updateRecordingBuffer(mAccountId, recordingId,
						new DvrBufferOption(preBuffer, postBuffer)).execute();

				DvrDataResult result;
				if (resp.code() == HttpURLConnection.HTTP_OK) {
					DvrUpdateBufferResponse bufResp = resp.body();
					String status = bufResp.getStatus();
					if (status.equals("NoOperation")) {
						result = new  DvrDataResult( false, resp.code(), null );
					} else {
						Response<Recording> recResponse =  mService.getRecording(mAccountId, recordingId).execute();
						if( recResponse.code() == HttpURLConnection.HTTP_OK ){
							Recording recording = recResponse.body();
							if( recording != null) {
								updateRecording(recording, true);
							}
						}
						result = new  DvrDataResult( true, 0, null );
					}
				} else {
					result = new  DvrDataResult( false, resp.code(), null );
				}
				subscriber.onNext( result );
			}catch (Exception e){
				e.printStackTrace();
				subscriber.onError(e);
			}finally {
				subscriber.onCompleted();
			}
		});
	}

	//TODO: notify seriesInfo and schedules specific to seriesId
	public Observable<DvrDataResult> updateSeriesRecoding(String seriesId, String channelId, int preBuffer,
														  int postBuffer, boolean firstRunOnly) {
		// Only a series known locally with a server id is updated; otherwise nothing is sent and
		// the emitted result is success=true, errorCode -1. On any 200 the local first-run flag is
		// stored, even when "NoOperation" is then reported as failure.
		return Observable.create(subscriber -> {
			try{
				DvrSeriesUpdateResponse seriesUpdateResp;
				Response<DvrSeriesUpdateResponse> resp;
				UserSeriesRecordingInfo seriesInfo = mSeriesRecordingByChannelAndSeriesId.get( channelId + seriesId );
				DvrDataResult result = new  DvrDataResult( true, -1, null );

				if( seriesInfo != null && seriesInfo.getId() != null ) {
					resp = mService.updateSeriesRecording( mAccountId, seriesInfo.getId(),
														   new DvrUpdateSeriesOption( firstRunOnly ) ).execute();
					if (resp.code() == HttpURLConnection.HTTP_OK) {
						seriesInfo.setFirstRunOnly(firstRunOnly);
						seriesUpdateResp = resp.body();
						String status = seriesUpdateResp.getStatus();
						if (status.equals("NoOperation")) {
							result = new DvrDataResult( false, resp.code(), null );
						} else {

							// Iterates a copy, since removeRecording updates the series entry
							// being read.
							ArrayList<UserRecordingInfo> userRec = new ArrayList<>();
							userRec.addAll(seriesInfo.getAllSchedules());
							for (UserRecordingInfo schedule : userRec) {
								if (schedule.createBySeries) {
									removeRecording( schedule.recordingID, false );
								}
							}
							ArrayList<String> requestStatus = new ArrayList<>();
							requestStatus.add("pending");
							Response<DvrRecordingsResponse> recordingsResponse = mService.getRecordings(mAccountId, requestStatus).execute();

							// Re-adds only pending recordings whose series recording id matches
							// this series. A failed fetch skips the re-add but still reports
							// success.
							if(recordingsResponse.isSuccessful()){
								List<Recording> recordings = recordingsResponse.body().getRecordings();
								for( Recording recording : recordings ) {
									String recId = recording.getSeriesRecId();
									if (recId != null && recId.equals(seriesInfo.getId())) {
										addRecording(recording, false);
									}
								}
							}
							notifyDataChangeListeners();
							result = new  DvrDataResult( true, 0, null );
						}
					} else {
						result = new  DvrDataResult( false, resp.code(), null );
					}
				}
				subscriber.onNext(result);
			}catch (Exception e){
				e.printStackTrace();
				subscriber.onError(e);
			}finally {
				subscriber.onCompleted();
			}
		});
	}



	/**
	 * Runs a blocking search and maps each hit. Rating-blocked hits are skipped. Hits of one
	 * series collapse into one item: the first hit for a channel + series key is replaced by the
	 * series' most recent cached recording when there is one, and later hits with that key are
	 * dropped.
	 */
	public Observable<List<UserRecordingInfo>> search(String searchString, int maxRecordings) {
		return Observable.create(subscriber -> {
			List<UserRecordingInfo> recordings = new ArrayList<>();

			try {
				Map<String, UserRecordingInfo> resultsMap = new HashMap<>();
				DvrSearchResponse resp = mMussDataManager.searchNdvr(searchString).blockingFirst();
				DvrSearchResponse dvrSearchResp = resp;
				if (dvrSearchResp != null) {
					List<DvrSearchHit> hits = dvrSearchResp.getHits();

					if (hits != null) {
						for (DvrSearchHit hit : hits) {
							UserRecordingInfo ri = mapUserRecordingInfo(hit.source);
							if( ri != null ) {

								// With a null series id the key becomes e.g. "ch12null".
								String key = ri.tvEvent.channelId + ri.tvEvent.seriesID;
								if( !isEventBlocked( ri ) ) {
									if (!resultsMap.containsKey(key)) {
										UserSeriesRecordingInfo serInfo = mSeriesRecordingByChannelAndSeriesId.get(key);
										if(serInfo != null && serInfo.getRecentRecording() != null){
											ri = serInfo.getRecentRecording();
										}

										if( recordings.size() < maxRecordings ) {
											recordings.add( ri );
										}
										// Hits without a series id are not remembered, so each of
										// them is listed. Past maxRecordings the loop keeps
										// running but adds nothing more.
										if (ri.tvEvent.seriesID != null && !ri.tvEvent.seriesID.isEmpty()) {
											resultsMap.put(key, ri);
										}
									}
								}
							}
						}
					}
				}
				subscriber.onNext(recordings);
			}catch (Exception e){
				// Errors emit whatever was collected so far; this Observable does not call
				// onError.
				subscriber.onNext(recordings);
			}finally {
				subscriber.onCompleted();
			}

		});
	}

	/**
	 * Fetches the account on each subscription. Storage is emitted only when both the account and
	 * its storage are non-null; otherwise the Observable completes with no item. A failure also
	 * sets mSyncError, which the sync runner shares.
	 */
	public Observable<DvrStorage> getDvrStorage() {
		return Observable.create( subscriber -> {
			try{
				DvrAccount account = getAccountRequest(mAccountId);
				if (account != null) {
					DvrStorage res = account.getStorage();
					if (res != null) {
						subscriber.onNext(res);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
				subscriber.onError(e);
			}finally {
				subscriber.onCompleted();
			}
		});
	}

	/**
	 * Null before the first successful sync and after an account switch.
	 */
	public DvrAccount getAccount() {
		return mAccount;
	}

	/**
	 * There is no duplicate check, so a listener added twice is called twice per change.
	 */
	public void addDataChangeListener(DvrDataChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeDataChangeListener(DvrDataChangeListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * All its work is in doInBackground. Each run creates a new instance because an AsyncTask can
	 * execute only once.
	 */
	private class SyncRecordingsRunner extends AsyncTask<String, String, String> {

		public UserSeriesRecordingInfo getSeriesRecordingInfo( String channelAndSeriesId ) {
			return null;
		}

		@Override
		protected void onPreExecute() {


		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as failed, so an exception anywhere before a success path leaves the flag set
			// and schedules a retry.
			mSyncError = true;

			try {
				// Without the product or an account id, the sync counts as successful with nothing
				// fetched, and listeners are still notified.
				if( SharedPreferencesUtil.get().isNDVRProductAvailable() ) {
					if( mAccountId != null ) {
						List<UserChannelInfo> channels = mDbHelper.getChannels( null, null ).toBlocking().first();
						// An empty channel list leaves mSyncError true, so it is treated as a
						// failure and retried.
						if( channels.size() > 0 ) {
							mRatingsList = mMiscInteractor.getRatingsList().toBlocking().first();

							// Cleared here so that listsFailed reflects only the series and
							// recording requests.
							mSyncError = false;
							List<SeriesRecording> seriesList = getSeriesRequest( mAccountId );
							List<Recording> recordings = getRecordingsRequest( mAccountId );
							boolean listsFailed = mSyncError;
							// Set again so the flag stays failed unless the rebuild below
							// completes.
							mSyncError = true;
							DvrAccount account = getAccountRequest( mAccountId );

							// The cache is replaced only when the account and both lists arrived;
							// otherwise the previous data stays visible. Channels go first because
							// mapUserMediaInfo reads mChannels. Series go before recordings so
							// addRecording attaches to server series entries instead of creating
							// id-less ones.
							if( account != null && !listsFailed ) {
								mAccount = account;

								mChannels.clear();
								processChannels( channels );
								mSeriesRecordingByChannelAndSeriesId.clear();
								processSeries( seriesList );
								mRecordingsByEventId.clear();
								mRecordingsById.clear();
								mRecordings.clear();
								processRecordings( recordings );
								mSyncError = false;
								mRetryCount = 0;
							}
						}
					} else {
						mSyncError = false;
						mRetryCount = 0;
						notifyDataChangeListeners();
					}
				} else {
					mSyncError = false;
					mRetryCount = 0;
					notifyDataChangeListeners();
				}
			}catch(Exception ex) {
				LOG.d("Failed to retrieve recordings from server" );
			}

			// The counter resets only on success. Four failures in a row retry after 5, 30, 30 and
			// 30 s; from the fifth only listeners are notified, and the periodic task keeps
			// running.
			if( mSyncError ) {
				mRetryCount++;

				Runnable retryTask = new Runnable() {
					@Override
					public void run() {
						(new SyncRecordingsRunner()).execute();
					}
				};

				if (mRetryCount < 5) {
					if (mRetryCount == 1) {
						mHandler.postDelayed( retryTask, FAST_RETRY_DELAY );
					} else {
						mHandler.postDelayed( retryTask, SLOW_RETRY_DELAY );
					}
				}
				notifyDataChangeListeners();
			}

			return "success";
		}

		@Override
		protected void onProgressUpdate(String... text) {

		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Posts to mHandler so listeners run on its Looper thread, whichever thread changed the data.
	 */
	private void notifyDataChangeListeners() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				for( DvrDataManager.DvrDataChangeListener listener : mListeners) {
					listener.onDvrDataChange();
				}
			}
		};

		mHandler.post(task);
	}

	/**
	 * An unknown id does nothing and sends no notification. A series entry left empty and without
	 * a server id is dropped from the map. One with an id stays, so getRecordingsGroupBySeries can
	 * still show it as a placeholder.
	 */
	private void removeRecording(String recordingId, boolean notify) {
		UserRecordingInfo recInfo = mRecordingsById.get(recordingId);
		if (recInfo != null) {
			mRecordingsByEventId.remove(recInfo.tvEvent.mediaID);
			mRecordingsById.remove(recordingId);
			mRecordings.remove(recInfo);

			if (recInfo.tvEvent.seriesID != null) {
				UserSeriesRecordingInfo seriesInfo = mSeriesRecordingByChannelAndSeriesId.get( recInfo.tvEvent.channelId
						+ recInfo.tvEvent.seriesID );
				if (seriesInfo != null) {
					seriesInfo.removeRecording(recInfo);
					if (seriesInfo.isEmpty() && seriesInfo.getId() == null ) {
						mSeriesRecordingByChannelAndSeriesId.remove(seriesInfo.getChannelId() + seriesInfo.getSeriesId());
					}
				}
			}

			if (notify) {
				notifyDataChangeListeners();
			}
		}
	}

	private void updateRecording(Recording recording, boolean notify){
		UserRecordingInfo recInfo = mapUserRecordingInfo(recording);
		UserRecordingInfo oldRec = mRecordingsById.get(recording.getRecordingId());

		// All three indexes get the freshly mapped object.
		mRecordingsByEventId.put(recording.getEvent().getId(), recInfo);
		mRecordingsById.put(recording.getRecordingId(), recInfo);
		// With no old entry, removing null changes nothing, and this call acts like addRecording.
		mRecordings.remove(oldRec);
		mRecordings.add(recInfo);

		if( recInfo.tvEvent.seriesID != null && !recInfo.tvEvent.seriesID.isEmpty() ) {
			String key = recInfo.tvEvent.channelId + recInfo.tvEvent.seriesID;
			UserSeriesRecordingInfo seriesRecordingInfo = mSeriesRecordingByChannelAndSeriesId.get( key );
			if( seriesRecordingInfo == null ) {
				seriesRecordingInfo = new UserSeriesRecordingInfo( this );
				seriesRecordingInfo.setChannelId( recInfo.tvEvent.channelId );
				seriesRecordingInfo.setSeriesId( recInfo.tvEvent.seriesID );
				mSeriesRecordingByChannelAndSeriesId.put( key, seriesRecordingInfo );
				seriesRecordingInfo.addRecording( recInfo );
			} else {
				seriesRecordingInfo.removeRecording(oldRec);
				seriesRecordingInfo.addRecording( recInfo );
			}
		}



		if( notify ) {
			notifyDataChangeListeners();
		}
	}
	/**
	 * Callers use updateRecording for an id already cached. Here the maps would point to the new
	 * object while mRecordings kept both entries.
	 */
	private void addRecording( Recording recording, boolean notify ) {
		UserRecordingInfo recInfo = mapUserRecordingInfo(recording);

		mRecordingsByEventId.put(recording.getEvent().getId(), recInfo);
		mRecordingsById.put(recording.getRecordingId(), recInfo);
		mRecordings.add(recInfo);

		// Series entries created here have no server id or title. removeRecording drops them when
		// their last recording goes, and the grouped list shows no placeholder for them.
		if( recInfo.tvEvent.seriesID != null && !recInfo.tvEvent.seriesID.isEmpty() ) {
			String key = recInfo.tvEvent.channelId + recInfo.tvEvent.seriesID;
			UserSeriesRecordingInfo seriesRecordingInfo = mSeriesRecordingByChannelAndSeriesId.get( key );
			if( seriesRecordingInfo == null ) {
				seriesRecordingInfo = new UserSeriesRecordingInfo( this );
				seriesRecordingInfo.setChannelId( recInfo.tvEvent.channelId );
				seriesRecordingInfo.setSeriesId( recInfo.tvEvent.seriesID );
				mSeriesRecordingByChannelAndSeriesId.put( key, seriesRecordingInfo );
				seriesRecordingInfo.addRecording( recInfo );
			} else {
				seriesRecordingInfo.addRecording( recInfo );
			}
		}

		if( notify ) {
			notifyDataChangeListeners();
		}
	}

	/**
	 * A later channel with the same id replaces the earlier one.
	 */
	private void processChannels(List<UserChannelInfo> channels) {
		for( UserChannelInfo channel : channels) {
			mChannels.put(channel.channelId, channel);
		}
	}

	/**
	 * A later series with the same channel + series key replaces the earlier one.
	 */
	private void processSeries(List<SeriesRecording> series) {
		for( SeriesRecording sr : series ) {
			UserSeriesRecordingInfo seriesRecordingInfo = new UserSeriesRecordingInfo( this );
			seriesRecordingInfo.setAccountId( sr.getAccountId() );
			seriesRecordingInfo.setId( sr.getId() );
			seriesRecordingInfo.setSeriesId( sr.getSeriesId() );
			seriesRecordingInfo.setChannelId( sr.getChannelId() );
			seriesRecordingInfo.setFirstRunOnly( sr.getFirstRunOnly() );
			String title = sr.getTitle();
			// A null title and a null rating both become "". isSeriesBlocked then treats the
			// series as unrated, and the grouped list gives it no placeholder.
			if( title == null ) {
				title = "";
			} else {
				title = sr.getTitle();
			}
			seriesRecordingInfo.setTitle( title  );
			if( sr.getRating() == null ) {
				seriesRecordingInfo.setRating( "" );
			} else {
				seriesRecordingInfo.setRating( sr.getRating() );
			}
			mSeriesRecordingByChannelAndSeriesId.put( sr.getChannelId() + sr.getSeriesId(), seriesRecordingInfo );
		}
	}

	/**
	 * Adds without notification and notifies once at the end.
	 */
	private void processRecordings(List<Recording> recordings) {
		for( Recording recording : recordings ) {
			addRecording( recording, false );
		}

		notifyDataChangeListeners();
	}

	/**
	 * A negative rating index on the event blocks it whenever a parental level (index > 0) is set.
	 * Otherwise the event is blocked when its index is above the parental index. For example,
	 * parental 2 blocks an event at 3, and parental 0 with an event at -1 passes. Without a
	 * parental level (-1) nothing is blocked.
	 */
	@SuppressWarnings( "RedundantIfStatement" )
	public boolean isEventBlocked(UserRecordingInfo userRecording) {
		int currentUserRating = RatingUtils.getRatingIndex(mRatingsList, userRecording.tvEvent.rating );
		// parCon level in userSession
		int parCon = RatingUtils.getRatingIndex(mRatingsList, mUserSession.getUser().getSettings().getMaxParConEventRating() );

		if(parCon > 0 && currentUserRating < 0) {
			return true;
		}

		if (parCon >= 0 && parCon < currentUserRating)
			return true;

		return false;
	}

	/**
	 * Same comparison as isEventBlocked, but on the recording's own rating rather than its
	 * event's. createDummyRecording fills only this rating.
	 */
	@SuppressWarnings( "RedundantIfStatement" )
	public boolean isRecordingBlocked(UserRecordingInfo userRecording) {
		int currentUserRating = RatingUtils.getRatingIndex(mRatingsList, userRecording.rating );
		// parCon level in userSession
		int parCon = RatingUtils.getRatingIndex(mRatingsList, mUserSession.getUser().getSettings().getMaxParConEventRating() );

		if(parCon > 0 && currentUserRating < 0) {
			return true;
		}

		if (parCon >= 0 && parCon < currentUserRating)
			return true;

		return false;
	}

	/**
	 * Returns false up front for a null or empty series rating, so such a series passes at any
	 * parental level.
	 */
	@SuppressWarnings( "RedundantIfStatement" )
	public boolean isSeriesBlocked(UserSeriesRecordingInfo userSeriesInfo) {
		if ( userSeriesInfo.getRating() == null || userSeriesInfo.getRating().isEmpty()) {
			return false;
		}

		int currentUserRating = RatingUtils.getRatingIndex(mRatingsList, userSeriesInfo.getRating() );
		// parCon level in userSession
		int parCon = RatingUtils.getRatingIndex(mRatingsList, mUserSession.getUser().getSettings().getMaxParConEventRating() );

		if(parCon > 0 && currentUserRating < 0) {
			return true;
		}

		if (parCon >= 0 && parCon < currentUserRating)
			return true;

		return false;
	}

	//TODO: check and move to some common utils on action with ERROR code
	private int mapRecordingError(String recordingError, String status) {
		// Status "error" alone gives ERROR_UNKNOWN, but any non-null recording error overrides it.
		// "err-none" gives ERROR_NONE even with status "error", and an unrecognised code gives
		// ERROR_UNKNOWN. A null status throws from equals.
		int error = UserRecordingInfo.ERROR_NONE;
		if (status.equals("error")) {
			error = UserRecordingInfo.ERROR_UNKNOWN;
		}
		if (recordingError != null) {
			if (recordingError.equals("err-none")) {
				error = UserRecordingInfo.ERROR_NONE;
			} else if (recordingError.equals("err-system")) {
				error = UserRecordingInfo.ERROR_SYSTEM;
			} else if (recordingError.equals("err-recorder")) {
				error = UserRecordingInfo.ERROR_RECORDER;
			} else if (recordingError.equals("err-nsf-quota")) {
				error = UserRecordingInfo.ERROR_QUOTA;
			} else if (recordingError.equals("err-event-not-air")) {
				error = UserRecordingInfo.ERROR_EVENTNOTAIR;
			} else {
				error = UserRecordingInfo.ERROR_UNKNOWN;
			}
		}
		return error;
	}

	/**
	 * Copies the server recording into the UI model. The event is filled from mChannels, so
	 * recordings mapped before channels are processed lack channel number and name.
	 */
	private UserRecordingInfo mapUserRecordingInfo(Recording recording) {
		UserRecordingInfo recInfo = new UserRecordingInfo();
		recInfo.recordingID = recording.getRecordingId();
		recInfo.seriesRecordingID = recording.getSeriesRecId();
		recInfo.startDateTime = recording.getRecordingStartTimeMs();
		recInfo.endDateTime = recording.getRecordingEndTimeMs();
		recInfo.recordingExpiryTime = recording.getRecordingExpiryTime();
		recInfo.tvEvent = mapUserMediaInfo(recording.getEvent());
		recInfo.errorCode = mapRecordingError(recording.getRecordingError(), recording.getStatus());
		recInfo.playable = recording.isPlayable();
		recInfo.percentComplete = recording.getRecordingPercent();
		recInfo.createBySeries = recording.isSeriesRecording();
		recInfo.bookmark = recording.getBookmark();
		recInfo.preBuffer = recording.getPreBuffer();
		recInfo.postBuffer = recording.getPostBuffer();
		recInfo.rating = recording.getRating();
		return recInfo;
	}

	/**
	 * Some fields are fixed whatever the source says: PL TV off, catch-up "no" and NDVR available.
	 * Subscription stays false unless the cached channel says otherwise.
	 */
	private UserMediaInfo mapUserMediaInfo(TVEventDetails eventDetails) {
		UserMediaInfo info = new UserMediaInfo();

		info.mediaID        = eventDetails.getId();
		info.seriesID       = eventDetails.getSeriesID();
		info.title          = eventDetails.getEventName();
		info.episodeName    = eventDetails.getEpisodeName();
		info.episodeNum     = eventDetails.getEpisodeNumber();
		info.season         = eventDetails.getSeasonNumber();
		info.posterID       = eventDetails.getPosterID();
		info.startDateTime  = eventDetails.getStartDateTime();
		info.endDateTime    = eventDetails.getEndDateTime();
		info.channelId      = eventDetails.getChannelID();
		info.description    = eventDetails.getShortDesc();
		info.rating         = eventDetails.getRating();
		info.isSubscribed   = false;
		info.actors         = eventDetails.getActors();
		info.directors      = eventDetails.getDirectors();
		info.genres         = eventDetails.getGenres();
		info.setPlTvAvailable(false);
		info.setCatchUpTvData( new CatchUpTvData("no") );
		info.setNDVRAvailable( true );
		info.isFirstRun		= eventDetails.isFirstRun();

		// channelNumber and channelMajorNumber both take the channel's majorNumber.
		UserChannelInfo channelInfo = mChannels.get(info.channelId);
		if (channelInfo != null) {
			info.channelNumber = channelInfo.majorNumber;
			info.channelMajorNumber = channelInfo.majorNumber;
			info.channelName = channelInfo.channelName;
			info.isSubscribed = channelInfo.isSubscribed;
		}

		return info;
	}

	/**
	 * Builds the placeholder for a series with no recent recording. Only title, channel, series
	 * id, the series rating and the server id are set, and endDateTime is -1.
	 */
	public UserRecordingInfo createDummyRecording(UserSeriesRecordingInfo sri) {
		UserRecordingInfo recInfo = new UserRecordingInfo();
		UserMediaInfo info = new UserMediaInfo();

		// The rating goes on the recording itself, not on its event, so isRecordingBlocked applies
		// to placeholders.
		recInfo.rating = sri.getRating();
		recInfo.seriesRecordingID = sri.getId();
		recInfo.endDateTime = -1L;

		info.title          = sri.getTitle();
		info.channelId      = sri.getChannelId();
		info.seriesID       = sri.getSeriesId();

		if (mChannels != null) {
			UserChannelInfo channelInfo =  mChannels.get( sri.getChannelId() );
			if (channelInfo != null) {
				info.isSubscribed   = channelInfo.isSubscribed;
				info.channelMajorNumber = channelInfo.majorNumber;
				info.channelNumber  = channelInfo.majorNumber;
				info.channelName = channelInfo.channelName;
			}
		}

		recInfo.tvEvent = info;
		return recInfo;
	}
}
