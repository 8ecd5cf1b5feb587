// Stand-in for the maker's licence server (reached by VerifyService), which can't be had:
// it makes no network call and refuses every account, licence and device.
package com.evvilin.Verify;

class LicenceServer {

	static boolean verify(String account, String mode, String deviceId) {
		return false;
	}
}
