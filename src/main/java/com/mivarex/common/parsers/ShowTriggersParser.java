package com.mivarex.common.parsers;

import com.mivarex.common.data.TriggerData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 *  This is the parser for the show triggers command response provided by MivaRex.
 *  
 */

public class ShowTriggersParser extends MivaRexHandler
{
	/**
	 * One TriggerData per Element tag, in document order. Never cleared between documents parsed
	 * with the same instance.
	 */
	protected List triggerData = new ArrayList();

	protected static final String ELEMENT_NAME = "Element";		
	protected static final String NAME_TAG = "Name";				
	protected static final String TYPE_TAG = "Type";					

    
	// ------------------------------------------------------------

    public ShowTriggersParser( )
    {
    }

	// ------------------------------------------------------------
	/**
     * This method receives the information on selected MivaRex entity properties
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

       if(attributes != null )
	   {
		   // The tag matches in any case, but getValue needs the attribute names exactly as
		   // written, "Name" and "Type". A missing one is passed as null.
		   if( name.equalsIgnoreCase(ELEMENT_NAME) )
		   {
				TriggerData tData = new TriggerData();
				tData.setName(attributes.getValue(NAME_TAG));
				tData.setType(attributes.getValue(TYPE_TAG));
				triggerData.add(tData);
		   }
	   }
   }
	// ------------------------------------------------------------
	public List getTriggerData()
   {
		return triggerData;
   }

}
