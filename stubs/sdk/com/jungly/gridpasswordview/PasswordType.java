package com.jungly.gridpasswordview;

/**
 * Stand-in for the GridPasswordView library's PasswordType (the library is not available here).
 * Only the type RegisterCodeActivity asks for: digits only.
 */
public enum PasswordType {
	NUMBER
}
