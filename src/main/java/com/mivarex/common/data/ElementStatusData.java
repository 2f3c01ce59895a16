/*
 * Wraps one line of element status output as strings plus a directory flag, and works out which
 * actions that element allows. Status tests search the status text for a keyword, type tests
 * search the element type text, and each allow method combines those tests, so results depend only
 * on the fields set through constructors or setters.
 */
package com.mivarex.common.data;

import com.mivarex.common.Constants;

import java.io.File;

/**
 * Contains 0 or 1 mivarex stat -alff output (a single line)
 *
 */
public class ElementStatusData
{
	/**
	 * Fields start as empty strings rather than null, so the status and type tests work on an
	 * object made by the empty constructor.
	 */
	protected String relativePath = "";
	protected String status       = "";
	protected String namedVersion = "";
	protected String virtual      = "";
	protected String real         = "";
	protected String elementType  = "";
	protected String elementId    = "";
	protected String targetLocation  = "";
	protected String overlapStream    = "";
	protected String parentEID        = "";
	protected boolean isDirectory     = false;
	
	/**
	 * Creates an empty element status.
	 */
	public ElementStatusData()
	{
	}
	
	
	/**
	 * Creates an element status from its fields.
	 * 
	 * @param relativePath - the element relative path
	 * @param status - the element status (member, kept, etc.)
	 * @param namedVersion - the element named version (if any)
	 * @param virtual - the element virtual version number (if any)
	 * @param real - the element real version number (if any)
	 * @param elementType - the element type (text, binary, etc. )
	 * @param elementId - ther element id number
	 * @param overlapStream - the element overlap stream (if any)
	 * @param isDirectory - indicates if element is a directory
	 */
	public ElementStatusData(String relativePath, String status, String namedVersion, String virtual, String real, 
			                   String elementType, String elementId, String overlapStream, boolean isDirectory)
	{
		// Goes through the setters so the relative path gets the same null and prefix handling;
		// target location and parent EID keep their empty defaults.
		setRelativePath(relativePath);
		setStatus(status);
		setNamedVersion(namedVersion);
		setVirtual(virtual);
		setReal(real);
		setElementType(elementType);
		setElementId(elementId);
		setOverlapStream(overlapStream);
		this.isDirectory = isDirectory;
	}
	
   /**
    * Copy constructor
    * 
    * @param data - the element status to copy
    */
	public ElementStatusData(ElementStatusData data)
	{
	   // Unlike the field constructor, this also copies target location and parent EID, and
	   // assigns the relative path directly without repeating the prefix step.
	   this.relativePath  = data.relativePath;
	   this.status        = data.status      ;
	   this.namedVersion  = data.namedVersion;
	   this.virtual       = data.virtual     ;
	   this.real          = data.real        ;
	   this.elementType   = data.elementType ;
	   this.elementId     = data.elementId   ;
	   this.overlapStream = data.overlapStream;
	   this.targetLocation = data.targetLocation;
	   this.parentEID     = data.parentEID;
	   this.isDirectory   = data.isDirectory;
	}

	
	public String getTargetLocation()
	{
	   return targetLocation;
	}
	
	
	public void setTargetLocation(String targetLocation)
	{
	   this.targetLocation = targetLocation;
	}


	public void setRelativePath(String relativePath)
	{
		// A null path becomes empty; a path beginning with the two-character prefix gets the
		// platform file separator put in front of it.
		this.relativePath = (relativePath == null ? "" : relativePath);
		if (this.relativePath.startsWith(Constants.TWO_CHARACTER_RELATIVE_PATH_PREFIX))
		   this.relativePath = new StringBuffer().append(File.separator).append(this.relativePath).toString();
	}
	
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	
	public void setNamedVersion(String namedVersion)
	{
		this.namedVersion = namedVersion;
	}
	
	
	public void setVirtual(String virtual)
	{
		this.virtual = virtual;
	}
	
	
	public void setReal(String real)
	{
		this.real = real;
	}
	
	
	public void setElementType(String elementType)
	{
		this.elementType = elementType;
	}
	
	
	public void setElementId(String elementId)
	{
		this.elementId = elementId;
	}
	
	
	public void setOverlapStream(String overlapStream)
	{
		this.overlapStream = overlapStream;
	}
	
	
	public void setIsDirectory(String isDirectory)
	{
		// Only the text yes, in any letter case, sets the flag; null or any other text clears it.
		this.isDirectory = (isDirectory == null ? false : isDirectory.equalsIgnoreCase("yes"));
	}
	
	
	public String getRelativePath()
	{
		return relativePath;
	}
	
	
	public String getStatus()
	{
		return status;
	}
	
	
	public String getNamedVersion()
	{
		return namedVersion;
	}
	
	
	public String getVirtual()
	{
		return virtual;
	}
	
	
	public String getReal()
	{
		return real;
	}
	
	
	public String getElementType()
	{
		return elementType;
	}
	
	
	public String getElementId()
	{
		return elementId;
	}
	
	
	public String getOverlapStream()
	{
		return overlapStream;
	}

	public String getParentEID()
	{
	   return parentEID;
	}

	public void setParentEID(String parentEID)
	{
	   this.parentEID = parentEID;
	}

	public boolean isDirectory()
	{
		return isDirectory;
	}
   
   
   /**
    * An empty status counts as no status, and allowAnchor and allowDefunct both refuse such an
    * element.
    */
   public boolean hasAnyStatus()
   {
   	return (status.length() > 0);
   }
	
	
   /**
    * Each status test is a substring search, so a status text holding several keywords, such as
    * kept and overlap, makes several tests true at once.
    */
   public boolean isNotExists()
	{
		return (status.indexOf("no such elem") >= 0);
	}
   
   
	public boolean isMember()
	{
		return (status.indexOf("member") >= 0);
	}
	
   
   public boolean isBacked()
	{
		return (status.indexOf("backed") >= 0);
	}
	
   
	public boolean isModified()
	{
		return (status.indexOf("modified") >= 0);
	}
	
   
	public boolean isKept()
	{
		return (status.indexOf("kept") >= 0);
	}
	
   
	public boolean isStale()
	{
		return (status.indexOf("stale") >= 0);
	}
	
   
	public boolean isOverlap()
	{
		return (status.indexOf("overlap") >= 0);
	}
	
   
	public boolean isExternal()
	{
		return (status.indexOf("external") >= 0);
	}
	
	public boolean isMissing()
	{
		return (status.indexOf("missing") >= 0);
	}
	public boolean isDefunct()
	{
		return (status.indexOf("defunct") >= 0);
	}
	
	/**
	 * Type tests match a substring of the element type and answer false for a directory whatever
	 * its type text says.
	 */
	public boolean isTextFile()
	{
		return (!isDirectory() && elementType.indexOf("text") >= 0);
	}
	
	public boolean isLinkFile()
	{
		return (!isDirectory() && elementType.indexOf("link") >= 0);
	}
	
	public boolean isBinaryFile()
	{
		return (!isDirectory() && elementType.indexOf("binary") >= 0);
	}
	
	
	/**
	 * Returns the element name
	 */
	public String getName()
	{
		// Takes the text after the last separator; with none, lastIndexOf gives -1 so the whole
		// path comes back, e.g. a/b/c.txt with separator / gives c.txt.
		return relativePath.substring(relativePath.lastIndexOf(File.separator) + 1);
	}
	
	
	/**
	 * Returns the absolute path. 
	 */
	public String getAbsolutePath(String wsPath)
	{
	   // Drops the first two characters, so the relative path must be at least two long; on
	   // Windows, C:\ws plus a remainder of \src\a.txt gives C:/ws/src/a.txt.
	   String aPath = new StringBuffer().append(wsPath).append(relativePath.substring(2)).toString();
      return aPath.replace(File.separatorChar, '/');
	}
	
	
	/**
	 * Returns a human readable version of the object.
	 */
	public String toString()
	{
		// Target location and parent EID are left out of this text.
		return new StringBuffer().
			append("Relative Path: ").append(relativePath).append(", ").
			append("Status: ").append(status).append(", ").
			append("Named Version: ").append(namedVersion).append(", ").
			append("Virtual: ").append(virtual).append(", ").
			append("Real: ").append(real).append(", ").
			append("Elememt Type: ").append(elementType).append(", ").
			append("Element Id: ").append(elementId).append(", ").
			append("Overlap Stream: ").append(overlapStream).append(", ").
			append("Is Directory: ").append(isDirectory).toString();
	}
	
	
	/**
	 * below allowXXXXX indicates what action is allowed based on stat -alfff output
	 */
   public boolean allowAddToDepot()
	{
		return (isExternal());
	}
	
	
	public boolean allowAnchor()
	{
		// Needs some status that is not member, external or stale, and never applies to a
		// directory.
		return (!isMember() && !isExternal() && !isDirectory() && hasAnyStatus() && !isStale());
	}
	
	
	public boolean allowDefunct()
	{
		return (!isDefunct() && !isExternal() && hasAnyStatus());
	}
	
	
	public boolean allowDiffBacked()
	{
		// The backed, most recent and basis diff checks share this condition: a text or link file
		// that is modified, kept, member or backed.
		return ((isModified() || isKept() || isBacked() || isMember()) && (isTextFile() || isLinkFile()));
	}
	
	
	public boolean allowDiffMostRecent()
	{
		return ((isModified() || isKept() || isMember() || isBacked()) && (isTextFile() || isLinkFile()));
	}
	
	public boolean allowDiffBasis()
	{
		return ((isModified() || isKept() || isMember() || isBacked()) && (isTextFile() || isLinkFile()));
	}
	
	public boolean allowDiffFileOnDisk()
	{
		// External elements may be compared with the disk copy whatever their type, and so may a
		// missing text or link file.
		return (isExternal()) || ((isModified() || isKept() || isMember() || isBacked() || isMissing()) && (isTextFile() || isLinkFile()));
	}
	
	
	public boolean allowKeep()
	{
		// A modified element counts only when not external; directories never qualify.
		return ((isModified() && !isExternal())|| isBacked() || isKept() || isMember()) && !isDirectory;
	}
	
	
	public boolean allowPopulate()
	{
		return (!isExternal());
	}
	
	
	public boolean allowPromote()
	{
		// The second part is false only when the element is both member and overlap, so a kept
		// member that is not overlap may still be promoted.
		return ((isKept() || isModified()) && (!isMember() || !isOverlap()));
	}
	

	public boolean allowKeepAndPromote()
	{
		return ((allowKeep() || allowPromote()) && !isOverlap() && !isDirectory());
	}
	
	
	public boolean allowRevertToBacked()
	{
		return (isMember() || isModified() || isMissing() || isDefunct());
	}
	
	
	public boolean allowRevertToMostRecent()
	{
		// Also true for an element with no status at all, as long as it is not a directory or link
		// file.
		return (!isExternal() && !isBacked() && !isDirectory() && !isLinkFile());
	}

}
