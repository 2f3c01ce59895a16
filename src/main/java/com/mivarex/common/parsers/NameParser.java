package com.mivarex.common.parsers;

import com.mivarex.common.data.NameData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 *  This is the parser for the element, location response provided by MivaRex.
 *  
 */

public class NameParser extends MivaRexHandler
{
	/**
	 * Must name a NameData type with an accessible no-argument constructor, or getDataContainer
	 * falls back to plain NameData.
	 */
	protected Class containerClass = NameData.class;
    private NameData rData;

    protected static final String PARENT_ID = "parent_id";
    protected static final String LOCATION = "location";
    protected static final String LINK_TARGET = "link_target";
    protected static final String ELEMENT = "element";
    
	// ------------------------------------------------------------

    public NameParser() 
    {
    }

    /**
     * 
     * Constructor that takes the NameData implementing class
     * as an argument
     * 
     * @param containerClass
     */
    public NameParser(Class containerClass) 
    {
    	this.containerClass = containerClass;
    }
	// ------------------------------------------------------------

    /**
     * This method receives the information on MivaRex entities
     * @param uri
     * @param localName
     * @param name
     * @param attributes
     * @throws SAXException
     */
    public void startElement( String uri, String localName, 
							  String name, Attributes attributes )
						  throws SAXException
   {
       super.startElement( uri, localName, name, attributes );

	   if( attributes != null )
	   {
			if( name.equalsIgnoreCase(ELEMENT) )
		   {
				// Each element tag replaces the previous result, so getNameData returns the last
				// element read, or null if there was none.
				rData = getDataContainer();
				rData.setParentID( attributes.getValue(PARENT_ID));
				rData.setLocation( attributes.getValue(LOCATION) );
				rData.setLinkTarget (attributes.getValue(LINK_TARGET) );
		   }
	   }
   }

   public NameData getNameData()
   {
		return rData;
   }
   
	// ------------------------------------------------------------
   	 /**
   	  * Returns a data container for use by the parser
   	  * 
   	  * @return NameData
   	  */
   	protected NameData getDataContainer( )
   	{
		NameData rData = null;
		try
		{
			// Any failure here, including a class that is not a NameData, falls back to NameData
			// instead of stopping the parse.
			rData = (NameData)containerClass.newInstance();
		}
		catch(Exception ex)
		{
			rData = new NameData();
		}
		
		return rData;
   	}
	// ------------------------------------------------------------
	
}
