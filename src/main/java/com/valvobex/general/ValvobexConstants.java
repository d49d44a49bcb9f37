/*
 * Holds the shared logging, server and owner-id constants, plus one mutable server address read
 * through getServerAddress. That address starts as the base address with the command query prefix
 * added, and setServerAddress can replace it.
 */
package com.valvobex.general;

/**
 * General constants for valvobex.
 */
public class ValvobexConstants {
	public static final String LOG_TAG = "Valvobex";
	
	public static final String SERVER_ADDRESS = "https://srv1.backend.example/Server2/api";
	private static String serverAddress = SERVER_ADDRESS + "?command=";
	
	public static final String API_PREFIX = "https://srv1.backend.example/Server2/api?command=";
	/**
	 * Valvobex Owner User Id (_OWNER)
	 */
	public static final String VALVOBEX_OWNER_USER_ID = "_OWNER";
	
	public static final String VALVOBEX_BUILD = "2.5.4";
	
	public static String getServerAddress() {
		return serverAddress;
	}
	
	public static void setServerAddress(String newServerAddress) {
		serverAddress = newServerAddress;
	}
}
