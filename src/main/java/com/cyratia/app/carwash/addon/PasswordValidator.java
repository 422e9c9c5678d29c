package com.cyratia.app.carwash.addon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks a password against a fixed pattern. Each validate call replaces the stored matcher.
 */
public class PasswordValidator {

	private Pattern pattern;
	private Matcher matcher;

	/**
	 * Accepts 8 to 99 characters, each a letter, digit, underscore or hyphen; "abc_1234" passes.
	 */
	private static final String PASSWORD_PATTERN = "^([a-zA-Z0-9_-]){8,99}$";

	public PasswordValidator() {
		pattern = Pattern.compile(PASSWORD_PATTERN);
	}

	/**
	 * Validate password with regular expression
	 * 
	 * @param password
	 *            password for validation
	 * @return true valid password, false invalid password
	 */
	public boolean validate(String password) {
		matcher = pattern.matcher(password);
		return matcher.matches();
	}
}
