/*
 * Collects issue records from a SAX stream into maps of element name to text, grouped by issues
 * block. At each issue element, startElement opens a new map, and for most other elements it
 * resets the shared text buffer; characters appends to that buffer. endElement stores the buffer
 * under the closing element's name in the current issue map, then files each finished issue into
 * both a list and a map keyed by its issueNum entry. At its end, an issues block marked parent or
 * child is copied into slot 0 or 1 of relationshipIssues, which startDocument must fill first. The
 * getters return the live collections for the last issues block parsed.
 */
package com.mivarex.common.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IssueParser extends MivaRexHandler
{
	/**
	 * Entries for the issue being parsed: keys are child element names plus ANCESTRY_KEY, and
	 * values are text strings or an attachments Vector.
	 */
	private Map issue = new HashMap();
	private List issues = new ArrayList();
	private Map issuesMap = new HashMap();
	/**
	 * Holds two slots after startDocument: index 0 keeps the last parent issues list and index 1
	 * the last child list, and a block with neither relationship leaves both untouched.
	 */
	private Vector relationshipIssues = new Vector(2);
	private String taskID;
	private boolean parentsParsing = false;
	private boolean childrenParsing = false;
	private boolean issueConflict = false;
	private String attachment;
	private Vector attachments;

	/**
	 * Shared text buffer: characters appends to it and endElement reads it, so it holds only the
	 * text received since the most recent reset in startElement.
	 */
	private StringBuffer value = new StringBuffer();
	private int issuesProcessed = 0;
	
	// This is not a real field - it is the key under which the issue's 
	// "ancestry" attribute is stored
	public static final String ANCESTRY_KEY = "(ancestry)";
	
	// ------------------------------------------------------------

   	public void startDocument() throws SAXException
   	{
		super.startDocument();
		
		// Initialize the vector holding the parent/child issue lists. The first 
		// position is the parent issue list, the second is the child issue list
		relationshipIssues.add(new Vector());		//Parent Issues
		relationshipIssues.add(new Vector());		//Child Issues
   	}
	// ------------------------------------------------------------

   public void startElement( String uri, String localName,
			                 String name, Attributes attrs)
                             throws SAXException
	{
		super.startElement( uri, localName, name, attrs );

		if( attrs != null )
		{
			if( name.equalsIgnoreCase("acResponse") )
			{
				// Store the TaskId returned by MivaRex
				taskID = attrs.getValue("TaskId");
			}
			else if( name.equalsIgnoreCase("issues") )
			{
				// Each issues block gets new collections instead of cleared ones, so a list
				// already placed in relationshipIssues keeps its contents when the next block
				// begins.
				issuesMap = new HashMap();
				issues = new ArrayList();
				issuesProcessed = 0;

				// The relationship value is compared case-sensitively, so "Parent" sets neither
				// flag and that block's issues are not copied into relationshipIssues.
				if (attrs.getValue("relationship") != null && attrs.getValue("relationship").equals("parent"))
				{
					parentsParsing = true;
					childrenParsing = false;
				}
				else if( (attrs.getValue("relationship") != null) && attrs.getValue("relationship").equals("child"))
				{
					parentsParsing = false;
					childrenParsing = true;
				}
			}
			else if( name.equalsIgnoreCase("issue") )
			{
				issue = new HashMap();

				// Check if this issue has an ancestry to store
				if (attrs.getValue("ancestry") != null)
				{
					issue.put(ANCESTRY_KEY, attrs.getValue("ancestry"));
				}
			}
			else if( name.equalsIgnoreCase("attachment") && attrs.getValue("fid") == null)
			{
				// If we don't have a Vector for the Issue's attachments 
				// make one.
				if ( attachments == null )
				{
					// One vector is reused until an element end stores it into the issue and nulls
					// this field.
					attachments = new Vector();
				}

				attachment = null;
			}
			else if( name.equalsIgnoreCase("storageId") && attachment != null )
			{
				value = new StringBuffer();
			}
			else if( name.equalsIgnoreCase("name") && attachment != null )
			{
				value = new StringBuffer();
			}
			else if( name.equalsIgnoreCase("userNum") && attachment != null )
			{
				value = new StringBuffer();
			}
			else if( name.equalsIgnoreCase("date") && attachment != null )
			{
				value = new StringBuffer();
			}
			else if( name.equalsIgnoreCase("fileSize") && attachment != null )
			{
				value = new StringBuffer();
			}
			else if( name.equalsIgnoreCase("originalFileName") && attachment != null )
			{
				value = new StringBuffer();
			}
			else if( name.equalsIgnoreCase("comment") && attachment != null )
			{
				value = new StringBuffer();
			}
			else
			{
				// Any element not matched above, including issue fields such as issueNum, starts
				// collecting its text from an empty buffer.
				value = new StringBuffer();
			}
		}
	}

   public void endElement(
	      					String uri, String localName, String name
	                     )
                         throws SAXException
	 
	{
       	super.endElement( uri, localName, name );
       	
		// The root acResponse close is skipped so it is not stored as a field of the last issue.
		if( !name.equalsIgnoreCase("acResponse") )
       	{
       		if( name.equalsIgnoreCase("issues") )
       		{
    			if( parentsParsing )
    			{	
					// The list reference is stored, not a copy; because the next issues start
					// assigns a new list to the field, this slot keeps its contents.
					relationshipIssues.set(0, issues);
    			}
    			else if( childrenParsing )
    			{
					relationshipIssues.set(1, issues);
    			}
        		parentsParsing = false;
        		childrenParsing = false;
       		}
       		else if( name.equalsIgnoreCase("issue") )
       		{
       			// Issue processing is completed. Add it to the issuesMap
       			issuesMap.put(issue.get("issueNum"), issue);
       			
       			issues.add(issue);
       			issuesProcessed++;
       		}
       		else
       		{
       			// A pending attachments vector is stored in place of text at the next element end
       			// that reaches here, and clearing it lets a later attachment element start a new
       			// one.
       			if( attachments != null )
       			{
       				issue.put(name, attachments);
       				attachments = null;
       			}
   				else
   				{
   					// Example: <title>Crash</title> inside an issue resets the buffer at its
   					// start, appends "Crash", and ends with issue.put("title", "Crash").
   					issue.put(name, value.toString());
   				}
       		}
       	}		
	}

	public void characters( char[] ch, int start, int length)
	                      throws SAXException
	{
		super.characters(ch, start, length);

		value.append(ch, start, length);
	}

   public List getIssues()
   {
		return issues;
   }

	public Map getIssuesMap()
	{
		return issuesMap;
	}
	
   public Vector getRelationshipIssues()
   {
		return relationshipIssues;
   }

   public String getTaskID()
   {
		return taskID;
   }

   public boolean getIssueConflict()
   {
		return issueConflict;
   }
}
