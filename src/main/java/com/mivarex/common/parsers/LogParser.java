package com.mivarex.common.parsers;

import com.mivarex.common.Constants;
import com.mivarex.common.process.thread.ProcessStatusListener;
import com.mivarex.common.utils.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** 
 *  This class is the parser for operation logs.
 *  
 */
public class LogParser extends MivaRexHandler
{
	private File logFile = null;
	private ByteArrayOutputStream logBuffer = null;
	/**
	 * Log destination: a temp file when logToFile is set, otherwise an in-memory buffer read back
	 * through getLogBuffer.
	 */
	private PrintStream out = null;
	private String messageString = "";
	private boolean isErrorMessage;
	private StringBuffer errorMessageText = new StringBuffer();

	private String phaseName = "";
	private String progressText = "";
	private int elemCount = 0;
	private int elemIncrement = 0;
	private int elemProcessed = 0;
	private boolean elementTagFound = false;
	
	private ProcessStatusListener progressListener = null;
	private boolean logToFile = false;
	private String operationName = ""; 
	
	// ------------------------------------------------------------
	/**
	 *
	 * Constructor
	 * @param operationName
	 * @param listener
	 * @param logToFile
	 */
	public LogParser
	(
		String operationName, ProcessStatusListener listener, boolean logToFile		
	)
	{
		this.operationName = operationName;
		this.progressListener 	= listener;
		this.logToFile = logToFile;
	}
	// ------------------------------------------------------------
	/**
	 * Receive notification of the beginning of the document.
	 */
	public void startDocument()
	        				throws SAXException
	{
		super.startDocument();
		
		try
		{
	        if (logToFile)
	        {
				logFile = File.createTempFile("log", null);
				// The temp file is deleted when the JVM exits, so a caller needing it longer must
				// copy it.
				logFile.deleteOnExit();
				out = new PrintStream(new FileOutputStream(logFile));
	        }
	        else
	        {
	        	logBuffer = new ByteArrayOutputStream();
	        	out = new PrintStream(logBuffer);
	        }
		}
		catch(FileNotFoundException ex)
		{
			throw new SAXException(ex);
		}
		catch(IOException ex)
		{
			throw new SAXException(ex);
		}
		
		out.println(operationName + " started");
	}

	// ------------------------------------------------------------
	/**
	 * Receive notification of the end of the log DoM
	 */
	public void endDocument()
	        				throws SAXException
	{
		super.endDocument();
		
		// One error message anywhere marks the whole operation as failed, even if later messages
		// were not errors.
		if(errorMessageText.length() > 0)
		{
			out.println	(
							"*** " + operationName + " failed. See message above. ***"
						);
		}
		else
		{
			out.println(operationName + " complete.");
		}
		
		// Closed before listeners are told, so the file passed to notifyParsingComplete is
		// complete.
		out.flush();
		out.close();

		if(errorMessageText.length() > 0 && progressListener != null )
		{
			progressListener.notifyErrorMessage(errorMessageText.toString());
		}
		if( progressListener != null )
		{
			// Called on success and failure alike; an empty string means no error was seen.
			// logFile is null when logging to memory.
			progressListener.notifyParsingComplete( errorMessageText.toString(), logFile );
		}
	}

	// ------------------------------------------------------------

	/**
	 * Receive the information on MivaRex entities.
	 * 
	 * @param attrs is used to parse element information
	 */
	public void startElement( String uri, String localName,
	                          String name, Attributes attrs)
	                        throws SAXException
	{
		super.startElement( uri, localName, name, attrs );

		if( attrs != null )
		{
			if( name.equalsIgnoreCase("acResponse") )
			{
				if (progressListener != null )
				{
					// Check for a task id and notify the listener, if present
					String taskID = attrs.getValue("TaskId");
					// taskID is null when acResponse has no TaskId, and the listener receives it
					// as is.
					progressListener.notifyProcessId(taskID);
				}
			}
			else if( name.equalsIgnoreCase("progress") )
			{
				phaseName = attrs.getValue("phase");
				progressText = "";

				String elemCountString = attrs.getValue("number");
				// A missing number means 0 and a missing increment means 1. A non-numeric value
				// throws NumberFormatException. Example: number="200" and increment="10" give 50
				// of 200 after five checkpoints.
				this.elemCount 		= ( elemCountString == null ) ? 
														0 : 
														Integer.parseInt(elemCountString);

				String elemIncrementString = attrs.getValue("increment");
				this.elemIncrement 	= ( elemIncrementString == null ) ? 
														1 : 
														Integer.parseInt(elemIncrementString);
				elemProcessed = 0;

				// Report the phase and max checkpoints (if available)
				if (progressListener != null )
				{
					progressListener.notifyPhaseChange(phaseName);
					progressListener.notifyProcessMaxSize(elemCount);
				}
				
				// If this is the results phase, log the number of 
				// changes being made
				if (phaseName.equals("results"))
				{
					// Log the number of changes being made
					out.println	(
									"Making " + elemCountString 
											  + " changes"
					            );	
				}
				else
				{
					// Log the name of the phase
					out.print(phaseName);
				}
			}
			else if( name.equalsIgnoreCase("checkpoint") )
			{
				// Check for a checkpoint and notify the listener, if present
				elemProcessed += elemIncrement;
				if (progressListener != null )
				{
					progressListener.notifyProgressUpdate(elemProcessed);
				}
				
				// Text gathered since the last checkpoint is dropped so it does not leak into the
				// next message.
				messageString = "";
			}
			else if( name.equalsIgnoreCase("element") )
			{
				elementTagFound = true;
				
				progressText = attrs.getValue("location");
				if (progressListener != null )
				{
					progressListener.notifyElementProcessed(progressText);
				}
			}
			else if( name.equalsIgnoreCase("message") )
			{
				// Only error="true", in any case, marks an error. An absent or different value
				// means a plain message.
				messageString = "";
				// Check for an error
				isErrorMessage = (attrs.getValue("error") == null) ? false :
					attrs.getValue("error").equalsIgnoreCase("true");
			}
		}
	}

	// ------------------------------------------------------------
	/**
	 * Receive the end of the element
	 * 
	 * @param uri
	 * @param localName
	 * @param name
	 * @throws SAXException
	 */
	public void endElement(	String uri, String localName, String name)
	          			throws SAXException
	{
		super.endElement( uri, localName, name );

		// Log the operation activity.
		if(name.equalsIgnoreCase("progress") && !phaseName.equals("results"))
		{
			// Completes the line begun by printing the phase name in startElement.
			out.println(" - ok");
		}
		else if(name.equalsIgnoreCase("message"))
		{
			messageString = messageString.trim();

			if(messageString.equals(""))
			{
				// Whitespace-only messages are neither logged nor counted as errors.
				return;
			}
			
			// Replace any in-line newlines
			messageString = StringUtilities.replaceAll
			(
				messageString, "\n", Constants.LINE_SEPARATOR
			);
			
			// Write the message
			out.println(messageString);
	        
			// If this message's an error 
			// Save it for later display to the user
			if (isErrorMessage)
			{
				// Saved with "\n" on every platform, unlike the logged copy, which uses
				// Constants.LINE_SEPARATOR.
				errorMessageText.append(messageString + "\n");
	        }
		} 
	} 

	// ------------------------------------------------------------
	/**
	 * Handles the character information inside an XML element.
	 * 
	 * @param ch an array of characters
	 * @param start the start position in the array
	 * @param length the number of characters to read from the array
	 * 
	 * @throws SAXException
	 */ 
	public void characters( 
	                        char[] ch, int start, int length
	                      )
	                  throws SAXException
	{
		super.characters(ch, start, length);
		// All character data lands here; message and checkpoint start tags clear it.
		messageString += new String(ch, start, length);
	}

	// ------------------------------------------------------------
	/**
	 * Returns the log file produced as an output from this parsing operation.
	 * 
	 * @return logFile
	 */
	public File getLogFile( )
	{
		return logFile;
	}

	// ------------------------------------------------------------
	/**
	 * Returns the log file buffer from this operation
	 * as a string.
	 * 
	 * @return logBuffer
	 */
	public String getLogBuffer ()
	{
        return logBuffer != null ? logBuffer.toString() : "";
	}
	// ------------------------------------------------------------
	/**
	 * Informs the caller if an element tag was found in the xml
	 * @return elementTagFound
	 */
	public boolean isElementTagFound()
	{
		return elementTagFound;
	}
}
