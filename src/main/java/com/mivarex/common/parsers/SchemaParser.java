/*
 * Turns schema XML into a map of FieldData keyed by field name. The attributes of each field
 * element fill a new FieldData, and value elements inside it gather text into a list that is
 * attached when the field closes; the map entry is made only at that point. When the template
 * element closes, one field in the map is flagged as the lookup field: the one whose fid matches
 * the lookupField element's fid or, if none was given, the fid of the field named issueNum.
 * Element names are matched case-sensitively here.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.data.FieldData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is the parser for Schema information
 */
public class SchemaParser extends MivaRexHandler
{
	/**
	 * Text of the current value element; it is reset only when a value element starts and grows
	 * with each characters call.
	 */
	private String value;
	/**
	 * Values of the field now being parsed; the list is handed to that field at its end and then
	 * replaced with a new one.
	 */
	private List fieldValues = new ArrayList();
	private Map fieldMap = new HashMap();
	private FieldData data;
	private String defaultLookup = null;
	private String lookup = null;

	// ------------------------------------------------------------

   	public void startDocument() throws SAXException
   	{
		super.startDocument();
   	}
	// ------------------------------------------------------------

    public void startElement
    (
	    String uri, String localName,
        String name, Attributes attrs
	)
        throws SAXException
	{
		super.startElement(uri, localName, name, attrs);

		if (attrs != null)
		{
			if (name.equals("value"))
			{
		    	value = "";
		    }
		    else if (name.equals("lookupField"))
		    {
		    	lookup = attrs.getValue("fid");	
		    }
		    else if (name.equals("field"))
		    {
		    	data = new FieldData();
		    	data.setFieldName(attrs.getValue("name"));
		    	data.setDataType(attrs.getValue("type"));
				data.setFid(attrs.getValue("fid"));
				
				if(data.getFieldName().equals("issueNum"))
				{
					// Store the issueNum field's fid, in case we 
					// find no lookup field is defined
					defaultLookup = attrs.getValue("fid");			
				}				
				
				data.setLabel(attrs.getValue("label"));
				data.setReportWidth(attrs.getValue("reportWidth"));
				// A missing granularity defaults to "second".
				data.setGranularity((attrs.getValue("granularity") == null) ? "second" : 
					                 attrs.getValue("granularity"));
				data.setTimespanUnit(attrs.getValue("timespanUnit"));
				// An absent prependLogMode counts as true, while a present value is true only when
				// it is exactly "true", so "TRUE" gives false.
				data.setPrependLogMode(  (attrs.getValue("prependLogMode") == null) || 
						(attrs.getValue("prependLogMode").equals("true"))
					);
				data.setListName(attrs.getValue("listName"));
				if( attrs.getValue("relationshipType") != null )
				{
					// A non-numeric relationshipType makes Integer.parseInt throw
					// NumberFormatException out of startElement.
					data.setRelationshipType( Integer.parseInt(attrs.getValue("relationshipType")) );
				}
				data.setHeight(  (attrs.getValue("height") == null ) ? "" :
					              attrs.getValue("height")  );
				data.setWidth( attrs.getValue("width") );
				// Boolean.valueOf ignores case, so isHidden="TRUE" hides the field, while any
				// other text such as "yes" does not.
				data.setHidden( attrs.getValue("isHidden") == null ?
						false : Boolean.valueOf(attrs.getValue("isHidden")).booleanValue());
			}
		}
	}
	// ------------------------------------------------------------

	public void endElement(String uri, String localName, String name)
		throws SAXException
	{
		super.endElement(uri, localName, name);
		
		if(name.equals("value"))
		{
		    fieldValues.add(value);
		}
		else if(name.equals("template"))
		{
			// Check whether a lookup field was defined 
			if( lookup == null )
			{
				// None was defined, fall back to the issueNum field
				lookup = defaultLookup;
			}
			// At the end of the template tag, 
			// iterate through the map to find the lookup field
			
			for(Iterator it = fieldMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				FieldData fieldData = (FieldData)entry.getValue();

				// Only fields that have already closed are in the map, so the template must end
				// after its fields; the first match is flagged and the loop stops there.
				if( fieldData.getFid().equals(lookup) )
				{
					// The default case is false, so we only need to set 
					// 'true' if this is a lookup field
					fieldData.setLookupField(true);
					break;
				}
			}
		}
		else if(name.equals("field"))
		{
		    data.setFieldValues(fieldValues);
		    fieldValues = new ArrayList();
		    // A second field with the same name replaces the first in the map.
		    fieldMap.put(data.getFieldName(), data);
		    data = null;
		}
	}
	// ------------------------------------------------------------

    public void characters(
	                        char[] ch, int start, int length
	                      )
      						throws SAXException
{
		super.characters(ch, start, length);
		value += new String(ch, start, length);
	}
	// ------------------------------------------------------------

    public Map getSchemaFields()
    {
		return fieldMap;
   }
}
