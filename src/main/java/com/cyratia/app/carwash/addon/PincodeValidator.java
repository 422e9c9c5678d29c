package com.cyratia.app.carwash.addon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks that a pincode matches a fixed six-digit pattern.
 */
public class PincodeValidator {

	private Pattern pattern;
	private Matcher matcher;

	/**
	 * Exactly six digits starting with 56: "560001" passes, while "56001" and "5600012" fail.
	 */
	private static final String PINCODE_PATTERN = "^56[0-9]{4}$";

	public PincodeValidator() {
		pattern = Pattern.compile(PINCODE_PATTERN);
	}

	/**
	 * Validate pincode with regular expression
	 * 
	 * @param pincode
	 *            pincode for validation
	 * @return true valid pincode, false invalid pincode
	 */
	public boolean validate(String pincode) {
		matcher = pattern.matcher(pincode);
		return matcher.matches();
	}
}
