package com.mivarex.common.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of every parser. It gathers the text of each message element, one message a line, and
 * stops the parse once interrupt() has been called.
 */
public class MivaRexHandler extends DefaultHandler
{
	protected static final String MESSAGE_TAG = "message";

	/** Text of the messages seen so far; null until the first one */
	private StringBuffer messageData = null;

	/** The message being read, null outside a message element */
	private StringBuffer currentMessage = null;

	private volatile boolean interrupted = false;

	public MivaRexHandler()
	{
	}

	/**
	 * Asks the running parse to stop at the next element or text it receives.
	 */
	public void interrupt()
	{
		interrupted = true;
	}

	/**
	 * Returns the messages of the parsed output, one a line, or null when there were none.
	 */
	public String getMessageData()
	{
		return messageData == null ? null : messageData.toString();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		checkInterrupted();
		if (name.equalsIgnoreCase(MESSAGE_TAG))
		{
			currentMessage = new StringBuffer();
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException
	{
		checkInterrupted();
		if (name.equalsIgnoreCase(MESSAGE_TAG) && currentMessage != null)
		{
			if (messageData == null)
			{
				messageData = new StringBuffer();
			}
			messageData.append(currentMessage.toString().trim()).append('\n');
			currentMessage = null;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		checkInterrupted();
		if (currentMessage != null)
		{
			currentMessage.append(ch, start, length);
		}
	}

	private void checkInterrupted() throws SAXException
	{
		if (interrupted)
		{
			throw new SAXException("Parsing interrupted");
		}
	}
}
