/*
 * Hosts the home screen with a promotional gallery, a link drawer and an options menu for
 * settings, sign in and sign out. Sign in hands ssoHandler to the application's SSO helper;
 * results come back as messages where arg1 carries a status and arg2 the event code, and the
 * handler shows an alert or moves to the decline screen. Sign out goes through a confirmation
 * dialog that is built in onCreateOptionsMenu, so the menu must have been created before the
 * sign-out item can be chosen. onDestroy clears the application cache and releases the gallery.
 */
package com.pelvatix.ams.tesla.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SlidingDrawer;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ads.MovieAdGallery;
import com.pelvatix.ams.tesla.msv.EulaDeclineActivity;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.sso.SsoService;

public class MainActivity extends FragmentActivity {

    public static final String ACTION_MAIN = "com.pelvatix.ams.tesla.action.MAIN";

    /**
     * Passed as the last argument to prepareSSO on sign in; handleMessage compares msg.arg2 with
     * it before showing the success alert.
     */
    private static final int EVT_USER_SIGNIN = 1;
    private SlidingDrawer slidingDrawer;
    /**
     * Built in onCreateOptionsMenu and shown from onOptionsItemSelected; it stays null until the
     * menu has been created.
     */
    private AlertDialog signoutDialog = null;

    private MovieAdGallery movieGallery;

    /**
     * Handles the responses of the user SSO login.
     */
    private final Handler ssoHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            MsvLog.v("MSV", " >>>> SSO HANDLER. Response MSG ="
                    + msg.arg1 + "/" + msg.arg2);
            // msg.obj is used as error text only when it is a String; otherwise the value is null.
            final String errorMessageFromRequest = (msg.obj != null && msg.obj instanceof String) ? (String) msg.obj
                    : null;
            // After SSO login success
            if ((msg.arg1 == 0)
                    && (FVApplication.GetMsvAppData().getLoginStatus())) {

                if (msg.arg2 == EVT_USER_SIGNIN) {
                    AlertUtil alert = new AlertUtil();
                    alert.showAlert("Sign In Successful", MainActivity.this);
                }
            }
            else if (msg.arg1 == 565) {
                // Show the message returned by the request
                AlertUtil alert = new AlertUtil();
                alert.showAlert(errorMessageFromRequest, MainActivity.this);
            }
            else if (msg.arg1 == 567) {
                // Jump to 'Decline Activity'
                finish();
                // Starting the decline screen after finish() still works, because finishing takes
                // effect only after this handler returns.
                Intent i = new Intent(getApplicationContext(),
                        EulaDeclineActivity.class);
                // setFlags replaces all existing flags, leaving only NO_ANIMATION on this intent.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        }

    };

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_mainactivity);
        movieGallery = (MovieAdGallery) findViewById(R.id.promo);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);

        // On Kindle the drawer is made INVISIBLE, so it still takes its layout space.
        if (FVApplication.isKindle()) {
            slidingDrawer.setVisibility(View.INVISIBLE);
        }
    }

    /** CLick method for sliding drawer */
    public void click(View v) {
        // Each drawer item must carry its URL as a String tag; a tag of another type fails this
        // cast.
        String url = (String) v.getTag();

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // ACTION_VIEW lets the system choose any app that handles the URL; if none does,
        // startActivity throws ActivityNotFoundException.
        startActivity(i);
    }

    /** Signs the user out */
    private void logout() {
        // The menu items are updated the next time the menu is prepared, since
        // onPrepareOptionsMenu checks the SSO login state each time.
        FVApplication.userSignOut(getApplicationContext(), true);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        // Non-cancelable, so Back does not dismiss it; Yes signs out and No cancels. It is rebuilt
        // each time the options menu is created and replaces the stored dialog.
        final AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(
                this);
        logoutDialogBuilder
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("Alert")
                .setView(
                        AlertUtil
                                .getDialogView(this,
                                        "Are you sure you want to sign out?"))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.logout();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        signoutDialog = logoutDialogBuilder.create();
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The two items swap visibility by login state. When signed in, the sign-out title carries
        // the user name, so a user name of u1 gives "Sign Out (u1)"; the "Sign In" title set while
        // logged out is not seen because that item is hidden.
        if (!SsoService.isLoggedIn(this)) {
            menu.findItem(R.id.menuSignout).setVisible(false);
            menu.findItem(R.id.menuSignin).setVisible(true);
            menu.findItem(R.id.menuSignout).setTitle("Sign In");
        } else {
            menu.findItem(R.id.menuSignout).setVisible(true);
            menu.findItem(R.id.menuSignin).setVisible(false);
            menu.findItem(R.id.menuSignout).setTitle(
                    String.format("Sign Out (%s)", SsoService.getUserName(this)));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is started by an implicit action string, sign in passes ssoHandler and
        // EVT_USER_SIGNIN to the SSO helper, and sign out only opens the confirmation dialog.
        if (item.getItemId() == R.id.menuSettings) {
            startActivity(new Intent("com.pelvatix.mediamanager.preferences"));
        }
        else if (item.getItemId() == R.id.menuSignin) {
            ((FVApplication) getApplication()).getSSOWebUtils().prepareSSO(
                    ssoHandler, (FVApplication) getApplication(), MainActivity.this, true, EVT_USER_SIGNIN);
        }
        else if (item.getItemId() == R.id.menuSignout) {
            signoutDialog.show();
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gallery is released only when the layout supplied it, guarding against a null
        // lookup.
        FVApplication.clearAppCache(this);
        if (movieGallery != null) {
            movieGallery.release();
        }
    }
}
