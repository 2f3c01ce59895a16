/*
 * Collects one FieldData per field element of the change package field list, taking its name and
 * width attributes as strings. Apart from the base class's message handling, other elements are
 * ignored.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.data.FieldData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser for the change package fields of cpk_fields.xml.
 */
public class CPKFieldParser extends MivaRexHandler
{
	/** One FieldData per field tag, in document order. */
	private List fields = new ArrayList();

	protected static final String FIELD_NAME = "field";
	protected static final String NAME_TAG = "name";
	protected static final String WIDTH_TAG = "width";

	public CPKFieldParser()
	{
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		if ((attributes != null) && name.equalsIgnoreCase(FIELD_NAME))
		{
			FieldData fData = new FieldData();
			fData.setFieldName(attributes.getValue(NAME_TAG));
			// The same name attribute fills both the field name and the column name.
			fData.setColumnName(attributes.getValue(NAME_TAG));
			fData.setWidth(attributes.getValue(WIDTH_TAG));
			fields.add(fData);
		}
	}

	public List getFields()
	{
		return fields;
	}
}
