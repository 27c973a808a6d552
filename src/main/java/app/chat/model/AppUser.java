/*
 * Wraps the Parse _User record with typed accessors, so screens read and write profile,
 * preference, privacy, premium and push settings through one object. Getters fill in defaults when
 * a field is absent: empty strings for profile text, fixed fallbacks for preferences and ages, and
 * null for dates. Setters only stage changes with put, increment, remove or removeAll, and nothing
 * reaches the server until the caller saves. Some getters call fetchIfNeeded first, which blocks
 * the calling thread on a network fetch when the object holds only a pointer.
 */
package app.chat.model;

import android.util.Log;

import app.rtm.ActivityTiming;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ParseClassName("_User")
public class AppUser extends ParseUser {



	/**
	 * Returns the cached signed-in user at once. fetchIfNeededInBackground refreshes it
	 * asynchronously only when its data is not loaded, so fields read right after this call may
	 * still be missing. Returns null when nobody is signed in.
	 */
	public static AppUser getCurrentUserAndRefresh() {
		AppUser user = (AppUser) ParseUser.getCurrentUser();
		if (user != null) {
			user.fetchIfNeededInBackground();
		}
		return user;
	}

	public static AppUser getCurrentUser() {
		return (AppUser) ParseUser.getCurrentUser();
	}

	public static ParseQuery<AppUser> getUserQuery() {
		return new ParseQuery<>(AppUser.class);
	}

	public AppUser() {
		super();
	}

	public void setUid(int uid) {
		put("uid", uid);
	}

	public String getPrefStatus() {
		// A missing prefStatus reads as "all".
		if(getString("prefStatus")!=null){
			return getString("prefStatus");
		}
		return "all";
	}
	public Date getPremium() {
		if(getDate("premium")!=null){
			return getDate("premium");
		}
		return null;
	}
	public boolean isDistanceHidden() {
		// getBoolean gives false for a missing key, so a user who never set privacyShowDistance
		// counts as hidden. Only an explicit true shows distance.
		if (!getBoolean("privacyShowDistance"))
			return true;
		return false;
	}

	public boolean isOnlineStatusHidden() {
		// Same rule as isDistanceHidden: a missing or false privacyShowOnlineStatus means hidden.
		if (!getBoolean("privacyShowOnlineStatus"))
			return true;
		return false;
	}

	public List<ParseFile> getPhotos() {
		List<ParseFile> photos = new ArrayList<ParseFile>();
		// Returns the stored list when it has at least one entry, otherwise a new empty list, so
		// callers never get null.
		if (getList("photos") != null && getList("photos").size() > 0) {
			photos = getList("photos");
		}
		return photos;
	}
	/**
	 * The photo chosen as avatar, or null without photos.
	 */
	public ParseFile getProfilePhoto() {
		List<ParseFile> photos = getPhotos();
		// With avatar_position 2 and two photos, 2 > 2 is false and the result is null. With three
		// photos it returns the third.
		return photos.size() > getAvatarPosition() ? photos.get(getAvatarPosition()) : null;
	}

	public String getProfileRelationship() {
		if(getString("profile_relationship")!=null){
			return getString("profile_relationship");
		}
		return "";
	}
	public String getProfileSexuality() {
		if(getString("profile_sexuality")!=null){
			return getString("profile_sexuality");
		}
		return "";
	}
	public String getProfileSmoking() {
		if(getString("profile_smoking")!=null){
			return getString("profile_smoking");
		}
		return "";
	}
	public int getUid() {
		return getInt("uid");
	}

	public Date getThreeXPopularDate() {
		if(getDate("threeXPopular")!=null){
			return getDate("threeXPopular");
		}
		return null;
	}
	public Date getExtraShowsDate() {
		if(getDate("extraShows")!=null){
			return getDate("extraShows");
		}
		return null;
	}
	public Date getMoreVisitsDate() {
		if(getDate("getMoreVisits")!=null){
			return getDate("getMoreVisits");
		}
		return null;
	}
	public Date getMoveToTopDate() {
		if(getDate("moveToTop")!=null){
			return getDate("moveToTop");
		}
		return null;
	}
	public Date getShowOnlineDate() {
		if(getDate("showOnline")!=null){
			return getDate("showOnline");
		}
		return null;
	}


	public String getProfileHonestlyWant() {
		if(getString("profile_honestly_want")!=null){
			return getString("profile_honestly_want");
		}
		return "";
	}
	public boolean isPrefLocationType() {
		return getBoolean("prefLocationType");
	}

	/**
	 * A stored "premium" date counts while it is still in the future; an expired one does not.
	 */
	public boolean isPremium() {
		boolean isPremium = false;
		if(getDate("premium")!=null){
			Date date = Calendar.getInstance().getTime();

			Date premiumEnd = getDate("premium");

			// compareday becomes 1 only when the premium end lies strictly after now. An end equal
			// to or before now leaves it 0, so the date counts as expired from that exact instant.
			int compareday = -1;
			if(premiumEnd.compareTo(date)>0){
				compareday =1;
			} else if ( premiumEnd.compareTo(date)<0 || premiumEnd.compareTo(date) == 0) {
				compareday = 0;
			}
			if(compareday == 1){
				isPremium = true;
			}
		}
		// premium_lifetime overrides the date, so a lifetime user is premium with no date or an
		// expired one. A premium date of yesterday with premium_lifetime false gives false.
		if (isPremium || getBoolean("premium_lifetime")) {
			return true;
		}

		return false;
	}

	public boolean isBlockedByAdmin() {
		return getBoolean("activationStatus");
	}

	/**
	 * Blocked by the admin, as isBlockedByAdmin reads it from activationStatus.
	 */
	public boolean isBlocked() {
		return isBlockedByAdmin();
	}

	/**
	 * The name to show: "name", else the username. A user that is only a pointer reads as "".
	 */
	public String getFullName() {
		if (has("name")) {
			return getString("name");
		}
		return isDataAvailable() ? getUsername() : "";
	}

	public Date getLastSeen() {
		// Delegates to getLastOnline, so it can block on a fetch and returns null when the fetch
		// fails or lastOnline is unset.
		return getLastOnline();
	}

	public void spendCredits(int amount) {
		// Stages an increment of minus amount on credit, applied on save. With credit 5,
		// spendCredits(8) leaves -3 after the save.
		increment("credit", -amount);
	}



	public void removePhoto(ParseFile file) {
		// The file goes into a one-element list because removeAll takes a collection. On save,
		// every copy of that file is taken out of photos.
		List<ParseFile> files = new ArrayList<ParseFile>();
		files.add(file);
		removeAll("photos", files);
	}

	public void setAge(int age) {
		put("age", age);
	}

	public void addCredit(int credit) {
		// A negative credit lowers the balance, the same as spendCredits.
		increment("credit", credit);
	}

	public void setAvatarPosition(int avatarPosition) {
		put("avatar_position", avatarPosition);
	}
	public String getAboutMe() {
		if(getString("aboutMe")!=null){
			return getString("aboutMe");
		}
		return "";
	}


	// Facebook
	public void setFbId(String fbId) {
		// Passing null deletes the key instead of storing null, so getFbId then returns the empty
		// string.
		if (fbId == null)
			remove("fbId");
		else
			put("fbId", fbId);
	}
	public int getAvatarPosition() {
		// getInt returns 0 for a missing key, and -1 is also folded to 0, so both read as the
		// first photo.
		if( getInt("avatar_position")==-1){
			return 0;
		}
		return getInt("avatar_position");
	}

	public void setFbLink(String fbLink) {
		if (fbLink == null)
			remove("fbLink");
		else
			put("fbLink", fbLink);
	}

	public Date getBirthday() {
		return getDate("birthday");
	}

	public void setGeopoint(ParseGeoPoint geopoint) {
		put("geopoint", geopoint);
	}

	public List<AppUser> getBlockedUsers() {
		// getList returns null when blockedUsers is absent, so callers must check for null, unlike
		// getPhotos.
		return getList("blockedUsers");
	}

	public void setHasGeopoint(boolean hasGeopoint) {
		put("hasGeopoint", hasGeopoint);
	}

	public String getProfileBodyType() {
		if(getString("profile_boty_type")!=null){
			return getString("profile_boty_type");
		}
		return "";
	}

	public void setInstallation(ParseInstallation installation) {
		put("installation", installation);
	}

	public String getFirstName() {
		try {
			// fetchIfNeeded blocks until the record is loaded when only a pointer is held. A
			// failed fetch is logged and the method falls back to the empty string.
			String result = this.fetchIfNeeded().getString("first_name");
			if (result != null)
				return result;
		} catch (ParseException e) {
			Log.v(ActivityTiming.TAG, e.toString());
			e.printStackTrace();
		}
		return "";
	}

	public void setLastOnline(Date date) {
		put("lastOnline", date);
	}

	public String getName() {
		try {
			// Same blocking fetch and fallback as getFirstName. Unlike getFullName, it never falls
			// back to the username.
			String result = this.fetchIfNeeded().getString("name");
			if (result != null)
				return result;
		} catch (ParseException e) {
			Log.v(ActivityTiming.TAG, e.toString());
			e.printStackTrace();
		}
		return "";
	}

	public void setLocation(String location) {
		put("location", location);
	}

	public String getGender() {
		String result = getString("gender");
		if (result != null)
			return result;
		return "";
	}

	public void setPrefLocationType(boolean prefLocationType) {
		put("prefLocationType", prefLocationType);
	}

	public int getPopularity() {
		return getInt("popularity");
	}

	public int getCredit() {
		return getInt("credit");
	}

	public void setHasPassword(boolean hasPass) {
		put("has_password", hasPass);
	}

	public String getProfileDrinking() {
		if(getString("profile_drinking")!=null){
			return getString("profile_drinking");
		}
		return "";
	}

	public void setPopularity(int popularity) {
		put("popularity", popularity);
	}

	public String getEmailAddress() {
		try {
			// A failed fetch is ignored without logging, so both a failure and a missing email
			// give the empty string.
			String email = this.fetchIfNeeded().getString("email");
			if (email != null){
				return email;
			}
		} catch (ParseException e) {
		}
		return "";
	}

	public void setPrefMaxAge(int prefMaxAge) {
		put("prefMaxAge", prefMaxAge);
	}

	public String getFbId() {
		if(getString("fbId")!=null){
			return getString("fbId");
		}
		return "";
	}

	public void setPrefMinAge(int prefMinAge) {
		put("prefMinAge", prefMinAge);
	}

	public ParseGeoPoint getGeopoint() {
		return (ParseGeoPoint) get("geopoint");
	}

	public void setPremiumLifetime(boolean premiumLifetime) {
		put("premium_lifetime", premiumLifetime);
	}

	public int getProfileBodyHeight() {
		return getInt("profile_body_height");
	}

	public void setPrivacyShowDistance(boolean shouldShowDistance) {
		put("privacyShowDistance", shouldShowDistance);
	}

	public ParseInstallation getInstallation() {
		try {
			// Returns null both when the fetch fails and when no installation is linked. The cast
			// assumes the stored object is an installation.
			if (this.fetchIfNeeded().get("installation") != null)
				return ((ParseInstallation) this.get("installation"));
		} catch (ParseException e) {
		}
		return null;
	}

	public void setPrivacyAlmostInvisible(boolean invisibilityWithoutReceivingEnabled) {
		put("privacyAlmostInvisible", invisibilityWithoutReceivingEnabled);
	}

	public String getProfileKids() {
		if(getString("profile_kids")!=null){
			return getString("profile_kids");
		}
		return "";
	}

	public void setPrivacyCloakedInvisibility(boolean invisibilityReceivingEnabled) {
		put("privacyCloakedInvisibility", invisibilityReceivingEnabled);
	}

	public Date getLastOnline() {
		try {
			// Returns null when lastOnline is unset or the fetch fails, and a failure is logged.
			return this.fetchIfNeeded().getDate("lastOnline");
		} catch (ParseException e) {
			Log.v(ActivityTiming.TAG, e.toString());
			e.printStackTrace();
		}
		return null;
	}

	public void setPrivacyHidePremiumStatus(boolean statusHiddenEnabled) {
		put("privacyHidePremiumStatus", statusHiddenEnabled);
	}

	@Override
	public void setEmail(String email) {
		put("email", email);
	}

	public String getProfileLiving() {
		if(getString("profile_living")!=null){
			return getString("profile_living");
		}
		return "";
	}

	public void setPrivacyShowOnlineStatus(boolean onlineStatusEnabled) {
		put("privacyShowOnlineStatus", onlineStatusEnabled);
	}

	public String getLocation() {
		if(getString("location")!=null){
			return getString("location");
		}
		return "";
	}

	public void setPushFavoritedYou(boolean pushFavoritedYou) {
		put("pushFavoritedYou", pushFavoritedYou);
	}

	public int getDistanceFilter() {
		// A zero, negative or missing distanceFilter falls back to 1000.
		if(getInt("distanceFilter")>0){
			return getInt("distanceFilter");
		}
		return 1000;
	}

	public void setPushLikedYou(boolean pushLikedYou) {
		put("pushLikedYou", pushLikedYou);
	}

	public String getPrefGender() {
		// A missing prefGender reads as "both".
		if(getString("prefGender")!= null){
			return getString("prefGender");
		}
		return "both";
	}

	public void setPushLive(boolean pushLive) {
		put("pushLive", pushLive);
	}

	public void setPushMessages(boolean pushMessages) {
		put("pushMessages", pushMessages);
	}

	public int getPrefMaxAge() {
		// Values of 17 or less, including the 0 read from a missing key, give 80. A stored 25 is
		// kept and a stored 15 becomes 80.
		if(getInt("prefMaxAge")>17){
			return getInt("prefMaxAge");
		}
		return 80;
	}

	public void setPushMatches(boolean pushMatches) {
		put("pushMatches", pushMatches);
	}

	public int getPrefMinAge() {
		// Same threshold as getPrefMaxAge but with default 18, so the minimum never reads below
		// 18. A stored 16 becomes 18.
		if(getInt("prefMinAge")>17){
			return getInt("prefMinAge");
		}
		return 18;	}

	public void setPushProfileVisitor(boolean pushProfileVisitor) {
		put("pushProfileVisitor", pushProfileVisitor);
	}
}
