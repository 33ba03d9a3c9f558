package com.tellalix.cardeasemobile;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//ApplicationListParser.java
//Parses the list of valid application identifiers used in matching RIDs and AIDs
//received from the EMV card and terminal devices.

class ApplicationListParser
{
    /**
     * The list holds ApplicationEntry objects and is sorted longest identifier first, so a prefix
     * search finds the most specific match.
     */
    private ArrayList applications = new <ApplicationEntry>ArrayList();

    private ApplicationListParser()
    {
    }

    //create a ApplicationListParser object an checks to see if the application load properly
    public static ApplicationListParser Parse(String xml)
    {
        ApplicationListParser list = new ApplicationListParser();
        if (list.parseApplications(xml))
            return list;
        return null;
    }

    public String findTagValue(String aid, String tagName, boolean allowRid)
    {
        //iterate the array and find the first application matching the aid prefix
        //we assume that the applications are sorted by decending length
        for (Object s : this.applications)
        {
        	ApplicationEntry app = (ApplicationEntry)s;
        	
            //look for the first entry that matches
            if (aid.toLowerCase(Locale.ENGLISH).startsWith(app.getIdentifier().toLowerCase(Locale.ENGLISH)) &&
                (allowRid || app.isRid() == false)) //rids are skipped unless allow rids is set
            {
                //get the tag
                return app.getTag(tagName);
            }
        }

        return null;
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

    protected boolean parseApplications(String xml)
    {
        try
        {
            applications = new ArrayList();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
        	
        	XmlPullParser reader = factory.newPullParser();
        	
        	reader.setInput(new StringReader(xml));
            
            for (int eventType = reader.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = reader.next())
            {
            	if (eventType != XmlPullParser.START_TAG)
                    continue;

                //if application tag found, read it and populate the identifier list
                if (reader.getName().equalsIgnoreCase("Application"))
                {
                	HashMap attributeMap = readAttributes(reader);
                	
                	String identifier = null;
                	boolean isRid = false;
                	
                    //get the aid tag (also look for the rid)
                	Object value = attributeMap.get("aid");
                	// When an element has both attributes, aid wins, and the entry is not marked
                	// as a rid.
                	if (value != null)
                	{
                		identifier = (String)value; 
                	}
                	else
                	{
                    	value = attributeMap.get("rid");
                    	if (value != null)
                    	{
                    		identifier = (String)value; 
                    		isRid = true;
                    	}
                	}
                    

                    //skip tag element if there is no aid or rid attribute
                    if (identifier == null)
                        continue;
                    
                    value = attributeMap.get("name");
                    
                    // Elements without a name are skipped, not rejected.
                    if (value == null)
                    	continue;

                    String name = (String)value;
                   
                    //create a application entry
                    ApplicationEntry appEntry = new ApplicationEntry(identifier, name, isRid);
                    
                    // The pull parser is left at the Application end tag, so the outer loop goes
                    // on from there.
                    if (appEntry.parseApplication(reader) == false)
                        return false;
                    
                    applications.add(appEntry);
                    
                }
            }

            // The sort is stable, so entries with identifiers of equal length keep their document
            // order.
            if (applications.isEmpty() == false)
            {
            	Collections.sort(this.applications, ApplicationEntry.comparator);
            }
            

            return true;
        }

        //just return false there is a parsing error
        catch (XmlPullParserException ex)
        {
            return false;
        } 
        catch (IOException e) 
        {
        	return false;
		}
    }
}
