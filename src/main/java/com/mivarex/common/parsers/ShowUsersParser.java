package com.mivarex.common.parsers;

import com.mivarex.common.data.UserData;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 *  
 *  This is the parser for the show users command response provided by MivaRex.
 *  
 */

public class ShowUsersParser extends MivaRexHandler
{
	/**
	 * One UserData per Element tag, in document order. Kept across documents parsed with the same
	 * instance.
	 */
	private Vector userDataCollection = new Vector();

	protected static final String ELEMENT_NAME = "Element";		
	protected static final String NAME_TAG = "Name";				
	protected static final String NUMBER_TAG = "Number";		
	protected static final String KIND_TAG = "Kind";					
    
	// ------------------------------------------------------------

    public ShowUsersParser( )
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

       if( attributes != null )
	   {
		   // The tag matches in any case. Number and Kind are passed as raw attribute strings,
		   // null when absent.
		   if( name.equalsIgnoreCase(ELEMENT_NAME) )
		   {
				// Create and save the User data container
				UserData uData = new UserData();
				uData.setName(attributes.getValue(NAME_TAG));
				uData.setNumber(attributes.getValue(NUMBER_TAG));
				uData.setKind(attributes.getValue(KIND_TAG));
				userDataCollection.add(uData);
		   }
	   }
   }
	// ------------------------------------------------------------
   public Vector getUserDataCollection()
   {
		// Returns the live collection, so caller changes show up here.
		return userDataCollection;
   }

}
