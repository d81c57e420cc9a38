package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad service's request, so that the app's code runs without the service. It
 * only keeps the test devices it is given; no ad is ever fetched.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";
	private final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
