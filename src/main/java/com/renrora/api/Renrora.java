/*
 * An API client that holds the static table of known services, the current service, the logged-in
 * user and the state of one pending PUT request. The constructor fills the table, picks the
 * service whose id is the service_id string resource, and restores a saved user from the session
 * file. Login goes through checkCredentials. saveSession, clearSession and updateCurrentUser keep
 * the session file in step with mCurrentUser. A PUT needs its resource and params set by the
 * setters before put() is called. The URI builders return paths that callers prefix with scheme
 * and host.
 */
package com.renrora.api;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.renrora.android.engine.ActivityHelper;
import com.renrora.android.engine.R;
import com.renrora.api.pojo.Service;
import com.renrora.api.pojo.User;

import java.util.Hashtable;

import org.apache.http.HttpResponse;

/**
 * API client: table of services, current service, session (current user) and request state.
 */
public class Renrora {
	private static final String HOST = "www.social-network.example";
	private static final String SESSION_FILE = "session";

	/**
	 * Shared by all instances and keyed by service id; refilling it replaces entries with equal
	 * ids instead of duplicating them.
	 */
	public static Hashtable<Integer, Service> SERVICES = new Hashtable<Integer, Service>();

	public Facebook mFacebook;

	private Context mContext;
	private Service mCurrentService;
	/**
	 * Starts as an empty User, and clearSession resets it to a new one, so the getters below have
	 * an object to read.
	 */
	private User mCurrentUser = new User();
	private String mStrFrom = "android";

	// request state, sent by put()
	private String mStrHost;
	private String mStrResource;
	private String mStrMethod;
	private Bundle mBdlParams;

	public Renrora(Context context) {
		mContext = context;
		// The table must be filled before setServiceById, or no id would match and the current
		// service would stay null.
		setServices();
		setServiceById(Integer.parseInt(context.getString(R.string.service_id)));
		Object user = ApiHelpers.restoreObjectFromFile(context, SESSION_FILE);
		// A null read result, or any object that isn't a User, keeps the empty default user.
		if (user instanceof User)
			mCurrentUser = (User) user;
		mFacebook = new Facebook(ActivityHelper.getFacebookAppId(context));
	}

	//--------------------------------------------//
	// Services

	public static void setServices() {
		addService(new Service(6, "humour", "www.humour.example", "humour.example", R.drawable.icon_6,
				"image", "images", "picture", "24h", "humour", "1000/6/100", "renrora-humour", "", ""));
		addService(new Service(27, "bons_plans", "www.bons-plans.example", "bons-plans.example", R.drawable.icon_27,
				"bon plan", "bons plans", "link", "24h", "bonsplans", "1000/27/100", "renrora-bons-plans", "", ""));
		addService(new Service(28, "citations", "www.citations.example", "citations.example", R.drawable.icon_28,
				"citation", "citations", "quote", "7d", "citations", "1000/28/100", "renrora-citations", "", ""));
		addService(new Service(31, "liens", "www.liens.example", "liens.example", R.drawable.icon_31,
				"lien", "liens", "link", "24h", "liens", "1000/31/100", "renrora-liens", "", ""));
		addService(new Service(47, "photos", "www.photos.example", "photos.example", R.drawable.icon_47,
				"photo", "photos", "picture", "24h", "photos", "1000/47/100", "renrora-photos", "", ""));
		addService(new Service(52, "rencontres", "www.rencontres.example", "rencontres.example", R.drawable.icon_52,
				"rencontre", "rencontres", "magic", "realtime", "rencontres", "1000/52/100", "renrora-rencontres", "", ""));
	}

	private static void addService(Service service) {
		SERVICES.put(service.getId(), service);
	}

	public Service getCurrentService() {
		return mCurrentService;
	}

	/**
	 * An unknown id leaves the current service as it was, null included.
	 */
	public void setServiceById(int id) {
		if (SERVICES.get(id) != null)
			mCurrentService = SERVICES.get(id);
	}

	//--------------------------------------------//
	// Session

	public User getCurrentUser() {
		return mCurrentUser;
	}

	public void setCurrentUser(User user) {
		mCurrentUser = user;
	}

	// A <user> sent back by the server (credits...) becomes the current user, keeping login and password
	public void updateCurrentUser(User user) {
		// A null user is ignored; otherwise the new user is saved through the context given to the
		// constructor.
		if (user != null) {
			user.setLogin(mCurrentUser.getLogin());
			user.setPassword(mCurrentUser.getPassword());
			mCurrentUser = user;
			saveSession(mContext);
		}
	}

	public boolean isSessionValid() {
		return mCurrentUser.isConnected();
	}

	public void saveSession(Context context) {
		ApiHelpers.saveObjectInFile(context, SESSION_FILE, mCurrentUser);
	}

	public void clearSession(Context context) {
		ApiHelpers.deleteFileFromRenroraFolder(context, SESSION_FILE);
		mCurrentUser = new User();
	}

	public String getLogin() {
		return mCurrentUser.getLogin();
	}

	public String getPassword() {
		return mCurrentUser.getPassword();
	}

	public String getFrom() {
		return mStrFrom;
	}

	public boolean isOwner(User user) {
		// A null user is never the owner; otherwise the check goes by id.
		return user != null && isOwner(user.getId());
	}

	public boolean isOwner(String userId) {
		// Needs a valid session as well as an equal id, so an id matching a disconnected user
		// still gives false.
		return isSessionValid() && mCurrentUser.getId().equals(userId);
	}

	public boolean isFollowing(String userId) {
		return mCurrentUser.isFollowing(userId);
	}

	public boolean hasBlocked(String userId) {
		return mCurrentUser.hasBlocked(userId);
	}

	// Blocking: GET check_credentials with Basic auth; on success the returned <user> becomes the current user
	public boolean checkCredentials(String login, String password) {
		// Blocks the calling thread, so it must run off the main thread. It doesn't write the
		// session file; callers persist it with saveSession.
		HttpResponse httpResponse = new Http(Http.GET, "https://" + HOST + "/api/users/check_credentials.xml", null,
				new Auth(login, password)).execute();
		if (httpResponse == null)
			return false;
		RenroraResponse response = new RenroraResponse(httpResponse);
		response.parse();
		User user = response.getFirstUser();
		// A returned user that comes with error messages is rejected too, and mCurrentUser is left
		// unchanged on every false result.
		if (user == null || !response.getErrorsMessagesString().equals(""))
			return false;
		// The password comes from the argument and is set on the user from the response before it
		// becomes current.
		user.setPassword(password);
		mCurrentUser = user;
		return true;
	}

	//--------------------------------------------//
	// Request state and put()

	public void setHost(String host) {
		mStrHost = host;
	}

	public void setResource(String resource) {
		mStrResource = resource;
	}

	public void setMethod(String method) {
		mStrMethod = method;
	}

	public void setParams(Bundle params) {
		mBdlParams = params;
	}

	// Blocking: POST with _method=put to https://host+resource with the current user's auth; the response is not parsed
	public RenroraResponse put() {
		// Writes into the caller's Bundle set by setParams, which must be non-null, so that Bundle
		// carries _method afterwards.
		mBdlParams.putString("_method", "put");
		HttpResponse httpResponse = new Http(Http.POST, "https://" + (mStrHost == null ? HOST : mStrHost) + mStrResource,
				mBdlParams, mCurrentUser.getAuth()).execute();
		// null when no response came back; otherwise the response is wrapped but parse() is left
		// to the caller.
		return httpResponse == null ? null : new RenroraResponse(httpResponse);
	}

	//--------------------------------------------//
	// URIs (prefixed by the callers with the scheme and host)

	public static String getUriUser(String id) {
		// The id is joined as given: "42" gives "/api/users/42.xml", and null gives
		// "/api/users/null.xml".
		return "/api/users/" + id + ".xml";
	}

	public static String getUriItem(String id) {
		return "/api/items/" + id + ".xml";
	}

	public String getUriComment(String id) {
		return "/api/comments/" + id + ".xml";
	}

	public String getUriDm(String id) {
		return "/api/dms/" + id + ".xml";
	}

	public String getUriFollow(String followedUserId) {
		return "/api/follows/" + followedUserId + ".xml";
	}

	public String getUriCurrentUser() {
		// Uses the current user's id, so this is meaningful only while a session is valid.
		return getUriUser(mCurrentUser.getId());
	}

	public String getUriCurrentUserBlock() {
		return "/api/users/" + mCurrentUser.getId() + "/block.xml";
	}

	public String getUriCurrentUserAddCredits() {
		return "/api/users/" + mCurrentUser.getId() + "/add_credits.xml";
	}
}
