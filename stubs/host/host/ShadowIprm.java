package host;

import com.garnera.iprm.jif.SMVODRules;
import com.garnera.iprm.jif.jAgentHN;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the IPRM native library (libIPRM_*), which the host cannot load: its other
 * natives answer their type's default (robolectric.properties instrumentedPackages). A device's
 * IPRM finds the rules of a title only in a persistent rights object that a granted licence made;
 * no licence is granted here, so no title has rules, where the default 0 would read as found.
 */
@Implements(value = jAgentHN.class, isInAndroidSdk = false)
public class ShadowIprm {

	/** Not found: there is no persistent rights object for any content. */
	@Implementation
	protected int iprmGetSMVODRule(String content, SMVODRules rules) {
		return -1;
	}
}
