package com.pelvatix.ams.tesla;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app on a device that is online, with the local server running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startDevice() {
		Harness.server();
	}

	@After
	public void stopServices() {
		Harness.stopServices();
	}
}
