package com.mirino.svc;

interface ISvcController {
	String ping();
	String downloadUpdates(in String[] bundles);
}
