/*
 * Reports whether the Google Play Services class can be loaded, caching the answer in two static
 * fields so only the first call does the lookup.
 */
package com.valvobex.features.radar;

import com.valvobex.Valvobex;

public class ValvobexGooglePlayServicesChecker {
	private static boolean isChecked = false;
	private static boolean isValidValue = false; 

	public static boolean isValid() {
		if (isChecked)
			return isValidValue;
		
		isChecked = true;
		
		try {
			Class.forName("com.google.android.gms.common.GooglePlayServicesUtil", false, Valvobex.class.getClassLoader());
			isValidValue = true;
		}
		catch (ClassNotFoundException ex) {
		}
		
		return isValidValue;
	}
}
