package com.mivarex.common.parsers;

import java.util.Vector;

/**
 * XML parser for the element list of an xml stat request.
 */
public class AcResponseParser extends StatusParser
{
	public AcResponseParser(Class containerClass)
	{
		super(containerClass);
	}

	public Vector getAcResponseCollection()
	{
		return getElementStatusCollection();
	}
}
