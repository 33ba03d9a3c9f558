package com.tellalix.cardeasemobile;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//ApplicationEntry.java 
//stores information about an application such as the application name and the various tag information required during the
//processing of a transaction

class ApplicationEntry implements Comparable
{

    //the application identifier
    private String identifier;
    private boolean rid;
    
    //the name of the application
    private String name;

    //the hash of tags related to the application
    private HashMap tags;


    public ApplicationEntry(String identifier, String name, boolean isRid)
    {
        this.tags = new HashMap();
        
        setIdentifier(identifier);
        setName(name);
        setRid(isRid);
    }

    public String getIdentifier()
    {
        return identifier;
    }

    
    //gets the tag value from the list, or null if it is not present
    public String getTag(String tagName)
    {
        // Tag keys are stored in lower case, so the lookup ignores case.
        String tag = tagName.toLowerCase(Locale.ENGLISH);
        
        return (String)tags.get(tag);
    }

    private void setIdentifier(String value)
    {
        identifier = value.toLowerCase(Locale.ENGLISH);
    }

    private void setName(String value)
    {
        name = value.toLowerCase(Locale.ENGLISH);
    }

    private void setRid(boolean value)
    {
        rid = value;
    }

    
    public boolean isRid()
    {
        return rid;
    }

    public int compareTo(Object that)
    {
        return compareByLength((ApplicationEntry)that);
    }

    /**
     * This sorts in descending order of length. For example, an identifier of 14 characters sorts
     * before one of 10, because 10 - 14 is negative.
     */
    public int compareByLength(ApplicationEntry that)
    {
        return that.identifier.length() - this.identifier.length();
    }

    //Parses the xml file for application entries
    protected boolean parseApplication(XmlPullParser reader)
    {
        try
        {
            //read through the tag information and store it as a string kvp in the tags
        	int eventType = reader.getEventType();
        	if (!reader.getName().equalsIgnoreCase("Application"))
        		return false;
        	
            // Reaching the end of the document without a closing tag ends up in the
            // XmlPullParserException handler, which returns false.
            while (true)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                	readTag(reader);
                }
                //reached the end tag of the application entry
                else if (eventType == XmlPullParser.END_TAG && 
                		reader.getName().equalsIgnoreCase ("Application"))
                	return true;
                
                //advance to the next event
                eventType = reader.next();
            }
        }
        catch (XmlPullParserException ex)
        {
            return false;
        } 
        catch (IOException e) 
        {
        	return false;
		}
    }

    protected HashMap readAttributes(XmlPullParser reader)
    {
    	HashMap map = new HashMap();

        for (int pos = 0; pos < reader.getAttributeCount(); pos++)
        {
            map.put(reader.getAttributeName(pos), 
            		reader.getAttributeValue(pos));
        }

        return map;
    }
    

    //reads the tag information from the xml file
    protected void readTag(XmlPullParser reader) throws IOException, XmlPullParserException
    {
        //only Tag elements with attributes are stored
        if (reader.getAttributeCount() > 0)
        {
        	HashMap attributeMap = readAttributes(reader);
        	
        	// The attributes are read before the name is checked, but anything other than a Tag
        	// element is ignored.
        	if (!reader.getName().equalsIgnoreCase("Tag"))
        		return;
        	
        	String value = reader.nextText();
        	// A Tag with attributes but no id attribute throws NullPointerException here. This
        	// call uses the default locale, unlike the others.
        	String key = ((String)attributeMap.get("id")).toLowerCase();
            	
            // Both the values and the keys are stored in lower case, so the original case of tag
            // values is lost.
            tags.put(key, value.toLowerCase(Locale.ENGLISH));
        }
    }
    
    public static Comparator comparator = new Comparator()
    {
        public int compare(Object left, Object right)
        {
            return compareEntries((ApplicationEntry)left, (ApplicationEntry)right);
        }
        
        private int compareEntries(ApplicationEntry left, ApplicationEntry right)
        {
            return left.compareByLength(right);
        }
    };
    
}
