package com.rentaria.elevate.mobile.utils;

import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.entities.RatingGrouping;
import com.caldelio.player.logging.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static store of the rating list and of groupings, which are inclusive index ranges into that
 * list. Groupings given before the list is set are cached and applied when it arrives. Kept
 * groupings stay inside the list bounds and never overlap.
 */
public final class RatingUtils {

    private static List<Rating> mRatingList                           = new ArrayList<Rating>();
    private static List<RatingGrouping> mInputRatingGroupings         = new ArrayList<RatingGrouping>();
    private static List<RatingGrouping> mDisplayableRatingGroupingList = new ArrayList<RatingGrouping>();
    private static List<RatingGrouping> mInputRatingGroupingsCache    = new ArrayList<RatingGrouping>();
    private static Map<String, String> mDisplayableRatingNames        = new HashMap<String, String>();

    private RatingUtils()
    {
        //Hide constructor for static utility class
    }

    private static void clearRatingGroupings() {
        mInputRatingGroupings.clear();
        mInputRatingGroupingsCache.clear();
    }

    private static void addRatingGroupings(List<RatingGrouping> ratingGroupings) {
        for (RatingGrouping ratingGrouping : ratingGroupings) {
            LOG.d("    RatingGrouping '" + ratingGrouping.getGroupName() + "': index range = "
                    + ratingGrouping.getStartRatingIndex() + " - "
                    + ratingGrouping.getEndRatingIndex());

            if (!addRatingGrouping(ratingGrouping))
                LOG.d("setRatingGroupings: Failed to add RatingGroup to mInputRatingsGroupings");
        }
    }

    /*************************************************************************
     * Method : addRatingGrouping()
     * Purpose: Add a RatingGrouping object instance to the input list.
     *          Includes sanity checking of RatingGroup indexes.
     * Params : ratingGrouping - the instance of RatingGroup to add.
     * Returns: true if the RatingGroup was added.
     *************************************************************************/
    private static boolean addRatingGrouping(RatingGrouping ratingGrouping) {
        // With an empty rating list the upper bound is -1, so every grouping is rejected; that is
        // why setRatingGroupings caches instead of adding.
        boolean isSane = true;

        // Sanity check parameters
        if ((ratingGrouping == null)
          || (ratingGrouping.getStartRatingIndex() < 0)
          || (ratingGrouping.getStartRatingIndex() > (mRatingList.size() - 1))
          || (ratingGrouping.getEndRatingIndex() < ratingGrouping.getStartRatingIndex())
          || (ratingGrouping.getEndRatingIndex() > (mRatingList.size() - 1))) {
            isSane = false;

            if (ratingGrouping != null) {
                LOG.d("Rating Group '" + ratingGrouping.getGroupName() + "' has incorrect indices: index range = "
                        + ratingGrouping.getStartRatingIndex() + " - "
                        + ratingGrouping.getEndRatingIndex());
            }
            else {
                LOG.d("Rating grouping object is null");
            }
        }

        // Sanity check to prevent overlaps!
        if (isSane) {
            for (RatingGrouping inputRatingGroup : mInputRatingGroupings) {
                // Inclusive ranges [a,b] and [c,d] overlap when a <= d and b >= c. Example: with
                // [0,2] kept, [2,4] is discarded because both hold index 2; the earlier grouping
                // always wins.
                if ((inputRatingGroup.getStartRatingIndex() <= ratingGrouping.getEndRatingIndex()) &&
                    (inputRatingGroup.getEndRatingIndex()   >= ratingGrouping.getStartRatingIndex())) {
                    LOG.d("Discarding rating group '" + ratingGrouping.getGroupName()
                            + "' since it overlaps a previous rating grouping '" + inputRatingGroup.getGroupName() + "'");
                    isSane = false;
                    break;
                }
            }
        }

        if (isSane) {
            mInputRatingGroupings.add(ratingGrouping);
        }
        else {
            LOG.d("Failed to add due to rating grouping failing sanity check criteria");
        }

        return ((isSane) ? (true) : (false));
    }

    private static void buildDisplayableRatingNameMap() {
        mDisplayableRatingNames.clear();
        for (Rating rating : mRatingList) {
            String lRatingCode = rating.getCode();
            String lRatingName = rating.getName();

            // Create displayable name for rating. Use group name for rating if exists.
            RatingGrouping lRatingGrouping = findInputRatingGroupByRatingCode(lRatingCode);
            // Each code maps to its grouping's name when that name is non-empty, otherwise to the
            // rating's own name. Unrated ratings are kept here even though the display list omits
            // them.
            if ((lRatingGrouping != null) && !lRatingGrouping.getGroupName().isEmpty()) {
                lRatingName = lRatingGrouping.getGroupName();
            }
            LOG.d("buildDisplayableRatingNameMap(): Mapping code: " + lRatingCode + " -> name: " + lRatingName);

            // Add rating code & name mapping
            mDisplayableRatingNames.put(lRatingCode, lRatingName);
        }
    }

    private static void buildDisplayableRatingGroupingList() {

        // Build the groupings to display: input groups, or a single-rating group for ungrouped ratings.
        mDisplayableRatingGroupingList.clear();
        for (Rating rating : mRatingList) {

            // Skip Unrated ratings - they should never be displayed!
            if (rating.getName().equalsIgnoreCase("unrated")) {
                continue;
            }

            RatingGrouping ratingGrouping = findInputRatingGroupByRatingCode(rating.getCode());

            // A grouping is added once, at the position of its first rating. An ungrouped rating
            // gets its own one-index grouping named after it.
            if ((ratingGrouping != null) && (mDisplayableRatingGroupingList.indexOf(ratingGrouping) == -1)) {
                mDisplayableRatingGroupingList.add(ratingGrouping);

            } else if (ratingGrouping == null) {

                int index = mRatingList.indexOf(rating);
                mDisplayableRatingGroupingList.add(new RatingGrouping(index, index, rating.getName()));
            }
        }
    }

    public static RatingGrouping findInputRatingGroupByRatingCode(String inputRatingCode) {
        RatingGrouping foundRatingGrouping = null;
        Rating lRating = findRatingByCode(inputRatingCode);

        // Returns the first input grouping whose range holds the rating's index; null for an
        // unknown code or an ungrouped rating.
        if (lRating != null) {
            int lRatingIndex = mRatingList.indexOf(lRating);

            for(RatingGrouping ratingGrouping : mInputRatingGroupings) {
                if ((lRatingIndex >= ratingGrouping.getStartRatingIndex()) &&
                    (lRatingIndex <= ratingGrouping.getEndRatingIndex()))
                {
                    foundRatingGrouping = ratingGrouping;
                    break;
                }
            }
        }

        return foundRatingGrouping;
    }

    public static RatingGrouping findDisplayableRatingGroupByRatingCode(String inputRatingCode) {
        RatingGrouping foundRatingGrouping = null;
        Rating lRating = findRatingByCode(inputRatingCode);

        if (lRating != null) {
            int lRatingIndex = mRatingList.indexOf(lRating);

            for(RatingGrouping ratingGrouping : mDisplayableRatingGroupingList) {
                if ((lRatingIndex >= ratingGrouping.getStartRatingIndex()) &&
                    (lRatingIndex <= ratingGrouping.getEndRatingIndex()))
                {
                    foundRatingGrouping = ratingGrouping;
                    break;
                }
            }
        }

        return foundRatingGrouping;
    }

    /**
     * Sets the rating list
     * @param rating
     */
    public static void setRatingList(List<Rating> rating) {
        LOG.d("setRatingList");
        // Holds a copy, so the caller's list and the list given before are left as they are.
        mRatingList = new ArrayList<Rating>(rating);

        // Groupings are applied before the maps are built because both builders read
        // mInputRatingGroupings.
        if (!mInputRatingGroupingsCache.isEmpty()) {
            LOG.d("setRatingList() - ratingGrouping cache is not empty, adding rating groupings cache");
            addRatingGroupings(mInputRatingGroupingsCache);
            mInputRatingGroupingsCache.clear();
        }
        buildDisplayableRatingNameMap();
        buildDisplayableRatingGroupingList();
    }

    /*************************************************************************
     * Method : setRatingGroupings()
     * Purpose: Sets the input rating grouping list and populates from a
     *          list of rating groups... or cache input data if rating list
     *          not yet populated in which case populate grouping list when
     *          rating list is set.
     * Params : ratingGroupings - List of RatingGrouping objects for input
     *          rating grouping list. If null then cleared.
     *************************************************************************/
    public static void setRatingGroupings(List<RatingGrouping> ratingGroupings) {
        LOG.d("setRatingGroupings");

        // A null input therefore leaves no groupings, so every rating displays under its own name.
        clearRatingGroupings();

        if (ratingGroupings == null) {
            LOG.d("setRatingGroupings: input ratingGroupings is null");
        } else {
            LOG.d("setRatingGroupings: ratingGroupings size = " + ratingGroupings.size() + ":");

            // Cache rating groupings if rating list not yet populated
            if (mRatingList.isEmpty()) {
                LOG.d("setRatingGroupings: ratingList not set yet, caching groupings until ratingList is set");
                // Keeps the caller's list object until setRatingList applies it; that list is
                // cleared once applied.
                mInputRatingGroupingsCache = ratingGroupings;
            }
            else {
                mInputRatingGroupingsCache.clear();
                addRatingGroupings(ratingGroupings);
            }
        }

        buildDisplayableRatingNameMap();
        if (!mRatingList.isEmpty()) {
            buildDisplayableRatingGroupingList();
        }
    }

    /**
     * Get index for the RatingInfo in list
     * @param list
     * @param currentRatingCode
     * @return
     */
    public static int getRatingIndex(List<Rating> list, String currentRatingCode) {
    	// Returns the index of the first case-insensitive code match, or -1 for a null list, a
    	// null code or no match.
    	int currentRatingIndex = -1;
    	if(list != null && currentRatingCode != null) {
    		for(int i = 0; i < list.size(); i++) {
    			if(currentRatingCode.equalsIgnoreCase(list.get(i).getCode())) { 
    				currentRatingIndex = i;
    				break;
    			}
    		}
    	}
    	return currentRatingIndex;
    }
    
    /**
     * Check the index is last position in the list
     * @param currentRatingIndex
     * @return
     */
    public static boolean isRatingIndexMax(List<Rating> list, int currentRatingIndex) {
		// A negative index, such as -1 from getRatingIndex, counts as the maximum.
		if(currentRatingIndex < 0) {
			return true;
		}
		return currentRatingIndex == (list.size() - 1);
	}

    /**
     * Search Rating object based on the rating code
     * @param code
     * @return
     */
    public static Rating findRatingByCode(String code){
    	
    	if(mRatingList != null && mRatingList.size() > 0){
    		for (Rating rating : mRatingList){
    			// Code match is exact and case-sensitive, unlike getRatingIndex, which ignores
    			// case.
    			if(rating.getCode().equals(code)){
    				 
    				return rating;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Search Rating object based on the rating name
     * @param name
     * @return
     */
    public static Rating findRatingByName(String name){
    	
    	if(mRatingList != null && mRatingList.size() > 0){
    		for (Rating rating : mRatingList){
    			if(rating.getName().equals(name)){
    				 
    				return rating;
    			}
    		}
    	}
    	return null;
    }

    public static String getDisplayableRatingName(String ratingCode) {
        // Null for a code not in the current rating list.
        return mDisplayableRatingNames.get(ratingCode);
    }

    public static List<RatingGrouping> getDisplayableRatingGroupingList() {
        // Returns the live internal list, which the set methods clear and refill.
        return mDisplayableRatingGroupingList;
    }

    public static Rating getMaxRating() {
        return (!mRatingList.isEmpty() ? mRatingList.get(mRatingList.size() - 1) : null);
    }

    public static List<Rating> getPossibleRatingsList() {
        // Null rather than an empty list when no ratings are set.
        return (!mRatingList.isEmpty() ? mRatingList : null);
    }

    public static String extractDisplayableRatingGroupingName(RatingGrouping ratingGrouping) {
        String lRatingGroupingName = "";

        if (ratingGrouping == null) {
            // A null grouping yields an empty string.
            return lRatingGroupingName;
        }

        // Use group name, or the names of the ratings in range separated by commas if the group name is empty
        if (ratingGrouping.getGroupName().isEmpty()) {

            // Get rating names - separated by commas
            for (int index = ratingGrouping.getStartRatingIndex();
                 index <= ratingGrouping.getEndRatingIndex(); index++) {
                // Example: a range 0 to 2 over ratings A, B, C with an empty group name yields "A,
                // B, C".
                lRatingGroupingName = lRatingGroupingName.concat(mRatingList.get(index).getName());

                // If more entries add a comma
                if (index != ratingGrouping.getEndRatingIndex()) {
                    lRatingGroupingName = lRatingGroupingName.concat(", ");
                }
            }
        }
        else {
            lRatingGroupingName = ratingGrouping.getGroupName();
        }
        return lRatingGroupingName;
    }
}
