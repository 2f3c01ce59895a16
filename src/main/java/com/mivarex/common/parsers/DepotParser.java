/*
 * Reads a show depots response into one DepotData per Element element, in document order. Six
 * attributes are copied as strings, and message elements and the interrupt check are left to the
 * base class.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.data.DepotData;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *  This is the parser for the show depots command response provided by MivaRex.
 */
public class DepotParser extends MivaRexHandler
{
	/** One DepotData per Element tag, in document order. */
	private Vector depotInformationCollection = new Vector();

	protected static final String ELEMENT_NAME = "Element";
	protected static final String NAME_TAG = "Name";
	protected static final String NUMBER_TAG = "Number";
	protected static final String SLICE_TAG = "Slice";
	protected static final String EXCLUSIVE_LOCKING_TAG = "exclusiveLocking";
	protected static final String CASE_TAG = "case";
	protected static final String LOC_WIDTH_TAG = "locWidth";

	public DepotParser()
	{
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);

		// The tag name is compared ignoring case, so ELEMENT also matches. Attributes are looked
		// up by name through getValue, and an absent one gives null to the setter.
		if ((attributes != null) && name.equalsIgnoreCase(ELEMENT_NAME))
		{
			DepotData dData = new DepotData();
			dData.setName(attributes.getValue(NAME_TAG));
			dData.setNumber(attributes.getValue(NUMBER_TAG));
			dData.setSlice(attributes.getValue(SLICE_TAG));
			dData.setExclusiveLocking(attributes.getValue(EXCLUSIVE_LOCKING_TAG));
			dData.setLetterCase(attributes.getValue(CASE_TAG));
			dData.setLocWidth(attributes.getValue(LOC_WIDTH_TAG));
			depotInformationCollection.add(dData);
		}
	}

	public Vector getDepotInformationCollection()
	{
		return depotInformationCollection;
	}
}
