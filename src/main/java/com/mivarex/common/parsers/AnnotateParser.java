/*
 * Turns an annotate response into one AnnotateData per line element. The element's attributes give
 * the line number, transaction, user and time, and the text inside it becomes the line's content.
 * Each handler calls the base class first, which gathers message text and stops the parse after
 * interrupt(). The list is read with getFinalAnnotates once parsing ends.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.data.AnnotateData;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *  This is the parser for the annotate command response provided by MivaRex.
 */
public class AnnotateParser extends MivaRexHandler
{
	/** One AnnotateData per line tag, in document order. */
	private Vector finalAnnotates = new Vector();

	/** The line being read, null outside a line tag */
	private AnnotateData currentLine = null;

	/**
	 * Created fresh at each line start, so text never carries over from one line to the next.
	 */
	private StringBuffer content = null;

	protected static final String LINE_NAME = "line";
	protected static final String NUMBER_TAG = "number";
	protected static final String TRANSACTION_TAG = "trans";
	protected static final String USER_TAG = "user";
	protected static final String TIME_TAG = "time";

	public AnnotateParser()
	{
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);

		if ((attributes != null) && name.equalsIgnoreCase(LINE_NAME))
		{
			currentLine = new AnnotateData();
			String number = attributes.getValue(NUMBER_TAG);
			if (number != null)
			{
				// An absent number attribute leaves the line number at its default; a non-numeric
				// one throws NumberFormatException out of the parse.
				currentLine.setLineNumber(Long.parseLong(number));
			}
			currentLine.setTranNumber(attributes.getValue(TRANSACTION_TAG));
			currentLine.setTranUserName(attributes.getValue(USER_TAG));
			currentLine.setTranTime(attributes.getValue(TIME_TAG));
			content = new StringBuffer();
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		if (name.equalsIgnoreCase(LINE_NAME) && currentLine != null)
		{
			currentLine.setContent(content.toString());
			finalAnnotates.add(currentLine);
			currentLine = null;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		if (currentLine != null)
		{
			// A SAX parser may deliver one line's text in several calls, so the pieces are
			// appended.
			content.append(ch, start, length);
		}
	}

	public Vector getFinalAnnotates()
	{
		return finalAnnotates;
	}
}
