package org.welroria;

/**
 * How a field is stored in its column. Enums are stored by name (ENUM_STRING).
 */
public enum WelroRiaDataType {
	DEFAULT,
	ENUM_STRING,
	ENUM_INTEGER
}
