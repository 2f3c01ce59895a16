/*
 * Builds one StreamData for each stream element of a show streams response, copying its attributes
 * into the record and appending it to a Vector in document order. Only start events are handled,
 * so element text is ignored. The Vector is created once, so a second parse with the same instance
 * appends to the results of the first.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.data.StreamData;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 *  
 *  This is the parser for the show streams command response provided by MivaRex.
 *  
 */

public class ShowStreamsParser extends MivaRexHandler
{
	/**
	 * The getter returns this object itself, so callers see, and can change, the parser's own
	 * list.
	 */
	private Vector streamInformationCollection = new Vector();

	protected static final String STREAM_NAME = "stream";	
	protected static final String NAME_TAG = "name";	
	protected static final String STREAM_NUMBER_TAG = "streamNumber";	
	protected static final String BASIS_TAG = "basis";		
	protected static final String BASIS_STREAM_NUMBER_TAG = "basisStreamNumber";
	protected static final String DEPOT_NAME_TAG = "depotName";
	protected static final String IS_DYNAMIC_TAG = "isDynamic";		
	protected static final String TYPE_TAG = "type";
	protected static final String TIME_TAG = "time";			
	protected static final String HIDDEN_TAG = "hidden";	
    
	// ------------------------------------------------------------

    public ShowStreamsParser( )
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
       super.startElement(uri, localName, name, attributes);

       if(attributes != null )
	   {
		   // The element name is matched ignoring case; other elements, such as a wrapping root,
		   // reach only the superclass.
		   if( name.equalsIgnoreCase(STREAM_NAME) )
		   {
			    // Save the stream element
				StreamData sData = new StreamData();
				
				// An absent attribute reaches its setter as null, since SAX getValue returns null
				// for a name that is not present.
				sData.setName(attributes.getValue(NAME_TAG));
				sData.setNumber(attributes.getValue(STREAM_NUMBER_TAG));
				sData.setBasisName(attributes.getValue(BASIS_TAG));
				sData.setBasisNumber(attributes.getValue(BASIS_STREAM_NUMBER_TAG));
				sData.setDepotName(attributes.getValue(DEPOT_NAME_TAG));
				sData.setIsDynamic(attributes.getValue(IS_DYNAMIC_TAG));
				sData.setType(attributes.getValue(TYPE_TAG));
				sData.setBasisStreamTime(attributes.getValue(TIME_TAG));
				sData.setHidden(attributes.getValue(HIDDEN_TAG));
				// Add the stream element struct
				streamInformationCollection.add(sData);
		   }
	   }
   }
	// ------------------------------------------------------------
   public Vector getStreamInformationCollection()
   {
		return streamInformationCollection;
   }

}
