/*
 * Reads a show workspace response, turning each Element start tag into a WorkspaceData filled from
 * that tag's attributes and appended to a Vector in document order. Text content and end tags are
 * not examined. The collection is never cleared, so reusing one instance across parses accumulates
 * records.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.data.WorkspaceData;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 *  
 *  This is the parser for the show workspace command response provided by MivaRex.
 *  
 */

public class ShowWorkspaceParser extends MivaRexHandler
{
	/**
	 * The getWorkspaceShowCollection getter hands back this live collection, with entries in the
	 * order their tags were read.
	 */
	private Vector workspaceShowCollection = new Vector();

	/**
	 * The element name is compared with equalsIgnoreCase, so element or ELEMENT also match.
	 */
	protected static final String ELEMENT_NAME = "Element";
	protected static final String NAME_TAG = "Name";	 			
	
	/**
	 * These attribute names are passed to getValue exactly as spelled, mixing lowercase and
	 * capitalized forms.
	 */
	protected static final String USER_ID_TAG = "user_id";
	protected static final String USER_NAME_TAG = "user_name";
	protected static final String HIDDEN_TAG = "hidden";
	protected static final String STORAGE_TAG = "Storage";		
	protected static final String HOST_TAG = "Host";
	protected static final String STREAM_TAG = "Stream";
	protected static final String TARGET_TRANSACTION_TAG = "Target_trans";	
	protected static final String TRANSACTION_TAG = "Trans";
	protected static final String TYPE_TAG = "Type";
	protected static final String END_OF_LINE_TAG = "EOL";
	protected static final String DEPOT_TAG = "depot";
    
	// ------------------------------------------------------------

    public ShowWorkspaceParser( )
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
		   if( name.equalsIgnoreCase(ELEMENT_NAME) )
		   {
			   	// A new container for each tag leaves the earlier entries in the Vector unchanged.
			   	WorkspaceData wsData = new WorkspaceData();
				
				// Any attribute missing from the tag reaches its setter as null.
				wsData.setName(attributes.getValue(NAME_TAG));
				wsData.setStoragePath(attributes.getValue(STORAGE_TAG));
				wsData.setHostName(attributes.getValue(HOST_TAG));
				wsData.setStreamNumber(attributes.getValue(STREAM_TAG));
				wsData.setDepotName(attributes.getValue(DEPOT_TAG));
				wsData.setTargetTransactionNumber(attributes.getValue(TARGET_TRANSACTION_TAG));
				wsData.setTransactionNumber(attributes.getValue(TRANSACTION_TAG));
				wsData.setType(attributes.getValue(TYPE_TAG));
				wsData.setEndOfLineType(attributes.getValue(END_OF_LINE_TAG));
				wsData.setUserId(attributes.getValue(USER_ID_TAG));
				wsData.setUserName(attributes.getValue(USER_NAME_TAG));
				// The hidden flag is passed on as its raw string, with no boolean conversion done
				// here.
				wsData.setIsHidden(attributes.getValue(HIDDEN_TAG));
				workspaceShowCollection.add(wsData);
		   }
	   }
   }
	// ------------------------------------------------------------
   /**
    * This method return the parser's response container
    * @return workspaceShowCollection
    */
   public Vector getWorkspaceShowCollection()
   {
		return workspaceShowCollection;
   }
}
