/*
 * Checks what the application does at start-up under Robolectric: its settings point the catalogue
 * service and the base URI at the local server, with a network timeout of 30000, and it starts
 * DownloadService for its syncs.
 */
package com.pelvatix.ams.tesla;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvatix.ams.tesla.service.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FVApplicationTest {

	@Test
	public void startUpReadsTheSettingsAndStartsTheSyncs() {
		Application app = RuntimeEnvironment.getApplication();

		assertEquals("http://localhost:18090/MSVAppServices/Anonymous/POX/CatalogXmlServices.asmx/MSVAppRequest?",
				FVApplication.GetMsvAppData().getEnv().getUrlCatalogSrv());
		assertEquals(30000, FVApplication.getConfigNetworkTimeout());
		assertEquals("http://localhost:18090/", FVApplication.SERVICES_BASE_URI);

		// getNextStartedService removes each intent it returns, so the three calls read the
		// started services in order: the first must be DownloadService, the second carries the
		// full metadata sync action and the third the root categories sync.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("com.pelvatix.ams.tesla.service.download.action_all_metadata_sync",
				shadowOf(app).getNextStartedService().getAction());
		Intent last = shadowOf(app).getNextStartedService();
		assertEquals("com.pelvatix.ams.tesla.service.download.action_root_categories_sync", last.getAction());
	}
}
