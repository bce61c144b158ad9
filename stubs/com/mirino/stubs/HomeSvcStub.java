/*
 * Stand-in for the home service that HomeSvcClient binds to by the action "com.mirino.home.svc":
 * ping answers "pong", downloadUpdates answers a status naming the bundles it was given.
 */
package com.mirino.stubs;

import com.mirino.svc.ISvcController;

public class HomeSvcStub extends ISvcController.Stub {
	@Override
	public String ping() {
		return "pong";
	}

	@Override
	public String downloadUpdates(String[] bundles) {
		return "queued " + bundles.length + ": " + String.join(",", bundles);
	}
}
