package com.mivarex.common.parsers;

import com.mivarex.common.data.XMLTag;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a tree of XMLTag objects from any XML document.
 */
public class GenericXMLParser extends MivaRexHandler
{
	/** The top-level tags, in document order */
	private List tagList = new ArrayList();

	/** The tag whose content is being read, null outside the document */
	private XMLTag currentTag = null;

	public GenericXMLParser()
	{
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		XMLTag tag = new XMLTag(name, currentTag);
		if (attributes != null)
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				tag.addAttribute(attributes.getQName(i), attributes.getValue(i));
			}
		}
		if (currentTag == null)
		{
			tagList.add(tag);
		}
		else
		{
			currentTag.addTag(tag);
		}
		currentTag = tag;
	}

	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		if (currentTag != null)
		{
			currentTag = currentTag.getParent();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		if (currentTag != null)
		{
			currentTag.appendToContent(ch, start, length);
		}
	}

	/**
	 * Returns the top-level tags, an empty list when nothing was parsed.
	 */
	public List getTagList()
	{
		return tagList;
	}
}
