package com.mirivo.tlv;

/**
 * Declaration order follows the BER constructed bit: 0 primitive, 1 constructed.
 */
public enum TagType
{
	/**
	 * The primitive tags have no sub-tags.
	 */
	PRIMITIVE,
	
	/**
	 * The constructed tags have one or more sub-tags nested inside. The sub-tags may
	 * also have constructed bit set and the maximum depth is limited only by available 
	 * resources.
	 */
	CONSTRUCTED
	;
	
    private TagType() {
    }
}
