/*
 * Reads an issue's change package as status entries. IssueCPKElementData is used as the container
 * class, so each entry also holds the change package values: the basis version, its named form,
 * and whether the element is missing.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.data.IssueCPKElementData;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser for the elements of an issue's change package.
 */
public class IssueCPKParser extends StatusParser
{
	protected static final String BASIS_VERSION_TAG = "basisVersion";
	protected static final String NAMED_BASIS_VERSION_TAG = "namedBasisVersion";
	protected static final String MISSING_TAG = "missing";

	public IssueCPKParser()
	{
		super(IssueCPKElementData.class);
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		// Comparing the size before and after the parent runs shows whether it added an entry for
		// this element.
		int count = elementStatusCollection.size();
		super.startElement(uri, localName, name, attributes);
		// The status parser added a container for this Element; fill in the change package values.
		if (elementStatusCollection.size() > count)
		{
			// The new entry is the last one in the collection, and only that entry is filled.
			IssueCPKElementData cpkData = (IssueCPKElementData)elementStatusCollection.lastElement();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				if (attributes.getQName(i).equalsIgnoreCase(BASIS_VERSION_TAG))
				{
					cpkData.setBasisVersion(attributes.getValue(i));
				}
				else if (attributes.getQName(i).equalsIgnoreCase(NAMED_BASIS_VERSION_TAG))
				{
					cpkData.setNamedBasisVersion(attributes.getValue(i));
				}
				else if (attributes.getQName(i).equalsIgnoreCase(MISSING_TAG))
				{
					// Only the value true, in any case, marks the element missing.
					cpkData.setMissing(attributes.getValue(i).equalsIgnoreCase("true"));
				}
			}
		}
	}

	public Vector getIssueCPK()
	{
		return getElementStatusCollection();
	}
}
