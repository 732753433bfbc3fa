/*
 * Only checks that a user name is stored; no cookie is renewed and no server is asked.
 */
package com.pelvatix.sso;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Stand-in for the sign-in (SSO) library (outside code, not available here). Login shows a small
 * user name and password dialog: a non-empty user name signs in, an empty one fails. The session
 * cookie carries the user name, which is all the local server needs to know who is asking.
 */
public class SsoService {

	public enum Environment {
		DOMAIN_PROD
	}

	public static final int SSO_ERROR = 1;
	private static final int SSO_CANCELLED = 2;
	private static final String PREFS = "com.pelvatix.sso.session";
	private static final String COOKIE = "SSOSESSION";

	private static Environment environment = Environment.DOMAIN_PROD;
	private static Handler handler;

	public static void setEnvironment(Environment env) {
		environment = env;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, 0);
	}

	public static boolean isLoggedIn(Context context) {
		return getUserName(context) != null;
	}

	public static String getUserName(Context context) {
		return prefs(context).getString("user", null);
	}

	public static boolean getRememberMe(Context context) {
		return prefs(context).getBoolean("remember", false);
	}

	public static boolean hasValidCookie(Context context) {
		return isLoggedIn(context);
	}

	public static void checkAndRefreshCookie(Context context) throws SsoException {
		if (!isLoggedIn(context))
			throw new SsoException(SSO_ERROR, context.getString(R.string.IDS_ERROR_SSO_LOGIN_REQUIRED));
	}

	public static String getCookieString(Context context) {
		return isLoggedIn(context) ? COOKIE + "=" + getUserName(context) : "";
	}

	public static CookieStore getCookieStore(Context context) {
		BasicCookieStore store = new BasicCookieStore();
		if (isLoggedIn(context)) {
			BasicClientCookie cookie = new BasicClientCookie(COOKIE, getUserName(context));
			// The cookie is scoped to localhost, so it goes only with requests to the local
			// server.
			cookie.setDomain("localhost");
			cookie.setPath("/");
			store.addCookie(cookie);
		}
		return store;
	}

	public static void registerHandler(Context context, Handler h) {
		handler = h;
	}

	private static void signIn(Context context, String user, boolean remember) {
		prefs(context).edit().putString("user", user).putBoolean("remember", remember).commit();
	}

	/**
	 * The password is ignored here: the account is signed in under the given user name whatever
	 * the password.
	 */
	public static void migrateAccount(Context context, String user, String password, boolean rememberMe) {
		signIn(context, user, rememberMe);
	}

	public static void logout(Context context) {
		prefs(context).edit().clear().commit();
	}

	public static void logout(Context context, boolean silent) {
		logout(context);
	}

	public static String getVersion(Context context) {
		return "SSO stand-in 1.0 (" + environment + ")";
	}

	/** Shows the sign-in dialog; the result goes to the handler given to registerHandler. */
	public static void login(final Context context) {
		final View view = LayoutInflater.from(context).inflate(R.layout.sso_dialog, null);
		new AlertDialog.Builder(context).setView(view).setCancelable(false)
				.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String user = ((EditText) view.findViewById(R.id.sso_username)).getText().toString().trim();
						if (user.length() == 0) {
							reply(SSO_ERROR, context.getString(R.string.error_sso_required_field_incomplete));
						} else {
							signIn(context, user, ((CheckBox) view.findViewById(R.id.check_remember_password)).isChecked());
							reply(0, "SUCCESS");
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reply(SSO_CANCELLED, "CANCEL");
					}
				}).show();
	}

	private static void reply(int what, String message) {
		if (handler != null)
			handler.obtainMessage(what, message).sendToTarget();
	}
}
