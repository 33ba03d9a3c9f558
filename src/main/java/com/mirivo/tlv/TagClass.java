package com.mirivo.tlv;

/**
 * Declaration order follows the two class bits of a BER tag, 00 to 11.
 */
public enum TagClass {
	/**
	 * The universal tag class are defined in ISO8824 and have a unique tag
	 * numbers.
	 */
	UNIVERSAL,

	/**
	 * The application specified tag class indicate tags from specific generic
	 * object type. Tag number for APPLICATION tags must be unique in that type.
	 */
	APPLICATION,

	/**
	 * The CONTEXT_SPECIFIC tag class indicate tags from specific object or
	 * context. CONTEXT_SPECIFIC tags are unique within an object.
	 */
	CONTEXT_SPECIFIC,

	/**
	 * The private tag class are specified per company and
	 * are not defined in any general standard.
	 */
	PRIVATE
	;
	
	private TagClass() 
	{
	}
}
