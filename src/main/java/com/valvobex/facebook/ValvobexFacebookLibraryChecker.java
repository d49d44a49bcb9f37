package com.valvobex.facebook;

import com.valvobex.Valvobex;

public class ValvobexFacebookLibraryChecker {

	private static boolean isChecked = false;
	private static boolean isValidValue = false;

	/** If the current application has the facebook session class
	 * 
	 * @return true if the facebook session class exists in the classloader, false otherwise
	 */
	public static boolean isValid() {
		boolean returnBool = false;

		if (isChecked) {
			returnBool = isValidValue;
		} else {
			isChecked = true;
			try {
				Class.forName("com.facebook.Session", false, Valvobex.class.getClassLoader());
				isValidValue = true;
			} catch (ClassNotFoundException e) {
			}

			returnBool = isValidValue;
		}

		return returnBool;
	}
}
