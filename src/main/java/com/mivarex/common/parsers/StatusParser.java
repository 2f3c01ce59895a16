package com.mivarex.common.parsers;

import com.mivarex.common.data.ElementStatusData;
import com.mivarex.common.process.thread.ProcessStatusListener;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser to build status list data
 */
public class StatusParser extends MivaRexHandler
  {
	/**
	 * Holds one container per Element tag, in document order. It is never cleared, so reusing a
	 * parser appends to earlier results.
	 */
	protected Vector elementStatusCollection = new Vector();
	/**
	 * Defaults to ElementStatusData so the protected no-arg constructor still yields usable
	 * containers.
	 */
	protected Class containerClass = ElementStatusData.class;

	protected static final String ELEMENT_NAME = "Element";

	protected static final String LOCATION_TAG = "location";
	protected static final String STATUS_TAG = "status";
	protected static final String IS_DIRECTORY_TAG = "dir";
	protected static final String NAMED_VERSION_TAG = "namedVersion";
	protected static final String VIRTUAL_VERSION_TAG = "Virtual";
	protected static final String REAL_VERSION_TAG = "Real";
	protected static final String ELEMENT_TYPE_TAG = "elemType";
	protected static final String ELEMENT_ID_TAG = "id";
	protected static final String OVERLAP_STREAM_TAG = "overlapStream";
	protected static final String TARGET_LOCATION_TAG = "targetLocation";
	protected static final String PARENT_EID_TAG = "parentEid";

	private ProcessStatusListener progressListener = null;

	/**
	 * Protected constructor
	 */
	protected StatusParser()
	  {
	  }

	/**
	 * Constructor
	 * @param containerClass the class of the objects used as containers in the status collection
	 * @param listener Object which will listen as process files
	 */
	public StatusParser(Class containerClass, ProcessStatusListener listener)
	  {
	  	// Chains to the one-argument constructor so containerClass is set before the listener is
	  	// stored.
	  	this(containerClass);
	  	progressListener = listener;
	  }

	/**
	* Constructor
	* @param containerClass the class of the objects used as containers in the status collection
	*/
	public StatusParser(Class containerClass)
	  {
	  	this.containerClass	= containerClass;
	  }

	/**
	 * Override of SAX parser method
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	  {
		super.startElement(uri, localName, name, attributes);

		// Only tags named Element, matched case-insensitively, produce a container; all other tags
		// go only to the superclass.
		if ((attributes != null) && (name.equalsIgnoreCase(ELEMENT_NAME)))
		  {
			ElementStatusData esData = this.getStatusContainer();

			// Attribute names match case-insensitively. Unknown attributes are ignored, absent
			// ones leave the container's own defaults, and a repeated attribute keeps its last
			// value.
			for(int i=0; i<attributes.getLength(); i++)
			  {
				if (attributes.getQName(i).equalsIgnoreCase(LOCATION_TAG))
				  {
					esData.setRelativePath(attributes.getValue(i));
		  		}

				else if (attributes.getQName(i).equalsIgnoreCase(STATUS_TAG))
				  {
					esData.setStatus(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(IS_DIRECTORY_TAG))
				  {
					esData.setIsDirectory(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(NAMED_VERSION_TAG))
				  {
					esData.setNamedVersion(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(VIRTUAL_VERSION_TAG))
				  {
					esData.setVirtual(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(REAL_VERSION_TAG))
				  {
					esData.setReal(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(ELEMENT_TYPE_TAG))
				  {
					esData.setElementType(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(ELEMENT_ID_TAG))
				  {
					esData.setElementId(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(OVERLAP_STREAM_TAG))
				  {
            esData.setOverlapStream(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(TARGET_LOCATION_TAG))
				  {
					 esData.setTargetLocation(attributes.getValue(i));
				  }

				else if (attributes.getQName(i).equalsIgnoreCase(PARENT_EID_TAG))
				  {
					 esData.setParentEID(attributes.getValue(i));
				 }
			  }

			// Added even when none of the recognised attributes were present.
			elementStatusCollection.add(esData);

			if (this.progressListener != null)
			  {
				// Each Element reports a fixed step of 1.0, whatever the total count.
				this.progressListener.notifyProgressUpdate (1.0);
				this.progressListener.notifyElementProcessed(esData.getRelativePath());
			  }
		  }

	  }

	/**
	 * Return collection of elements parsed
	 * @return Vector which contains ElementStatusData elements
	 */
	public Vector getElementStatusCollection()
	  {
		// Returns the live Vector, not a copy, so callers see later additions and can change its
		// contents.
		return elementStatusCollection;
	  }

	  /*
	   * Instantiete the object which will store data associated to the element
	   * @return ElementStatusData or one of its subclasses
	   */
	  protected ElementStatusData getStatusContainer()
		{
		  ElementStatusData esData = null;

		  try
		    {
			  // Needs a no-arg constructor on a subclass of ElementStatusData. Any failure,
			  // including a null or unrelated class, falls back to a plain ElementStatusData.
			  esData = (ElementStatusData) this.containerClass.newInstance();
		    }
		  catch(Exception e)
		    {
			  // just handle it as a normal ElementStatusData
			  esData = new ElementStatusData();
		    }

		  return esData;
		}
  }
