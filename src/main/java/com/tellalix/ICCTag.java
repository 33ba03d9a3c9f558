package com.tellalix;

import java.io.Serializable;

/**
 * Class representing an ICC Tag. Used to store the value of a particular ICC tag.
 */
public class ICCTag implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String id = null;
	/**
	 * Defaults to AsciiHex, which the two-argument constructor also uses. A setter or the
	 * constructor can set it to null.
	 */
	public ICCTagValueType type = ICCTagValueType.AsciiHex;
	public String value = null;

	/**
	 * Constructs an ICC Tag with the specified values
	 *
	 * @param id ICC tag id
	 * @param value ICC tag value
	 */
	public ICCTag(String id, String value)
	{
		this(id, ICCTagValueType.AsciiHex, value);
	}

	/**
	 * Constructs an ICC Tag with the specified values
	 *
	 * @param id ICC tag id
	 * @param type ICC tag value type
	 * @param value ICC tag value
	 */
	public ICCTag(String id, ICCTagValueType type, String value)
	{
		this.id = id;
		this.type = type;
		this.value = value;
	}

	/**
	 * Returns the id of this ICC Tag
	 *
	 * @return tag id
	 */
	public String getID()
	{
		return id;
	}

	/**
	 * Returns the value type of this ICC Tag
	 *
	 * @return tag value type
	 */
	public ICCTagValueType getType()
	{
		return type;
	}

	/**
	 * Returns the value of this ICC Tag
	 *
	 * @return tag value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the id of this ICC Tag
	 *
	 * @param id tag id
	 */
	public void setID(String id)
	{
		this.id = id;
	}

	/**
	 * Sets the value type of this ICC Tag
	 *
	 * @param type tag value type
	 */
	public void setType(ICCTagValueType type)
	{
		this.type = type;
	}

	/**
	 * Sets the value of this ICC Tag
	 *
	 * @param value tag value
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	
	/**
	 * This method will return values as ID:Type:Value
	 * 
	 * @return tag as ID:Type:Value
	 */
	@Override
        public String toString()
	{
		// Null fields print as "null". For example, id "9F02", default type and value "01" give
		// "9F02:AsciiHex:01".
		return id + ":" + type + ":" + value;
	}
}
