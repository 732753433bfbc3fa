package com.pelvatix.ams.tesla;

import com.pelvatix.ams.tesla.database.MSVDatabase;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.userrating.UserRatingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A test of the app on a device that is online, with the local server running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startDevice() {
		Harness.server();
		// Each test has new app folders and web threads, while statics outlive it: forget the
		// database opened in the last test's folder and the ratings manager bound to its web
		// threads, and make the web cache's folder again (a device makes it once).
		ReflectionHelpers.setStaticField(MSVDatabase.class, "msvDatabaseSingleTonObject", null);
		ReflectionHelpers.setStaticField(MSVDatabaseAccessLayer.class, "msvDatabaseLayerSingleTonObject", null);
		ReflectionHelpers.setStaticField(UserRatingManager.class, "instance", null);
		ReflectionHelpers.callStaticMethod(WebCacheManager.class, "checkCacheDirExist");
	}

	@After
	public void stopServices() {
		Harness.stopServices();
	}
}
