/*
 * Completes Robolectric's ContextImpl shadow (the host here stands in for a phone): the phones this app was written
 * for carry Google's C2DM service, which takes the implicit "com.google.android.c2dm.intent.REGISTER" service intent
 * the app starts to ask for a push token. Robolectric refuses every implicit service intent; this shadow lets that
 * one through, so it is recorded as started (ShadowApplication.getNextStartedService()), as any other service is.
 * The service itself is not rebuilt: a test plays it by sending the REGISTRATION broadcast. Registered in
 * src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContextImplWithC2dm extends ShadowContextImpl {

	public static final String C2DM_REGISTER = "com.google.android.c2dm.intent.REGISTER";

	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
		if (!C2DM_REGISTER.equals(service.getAction()))
			super.validateServiceIntent(service);
	}
}
