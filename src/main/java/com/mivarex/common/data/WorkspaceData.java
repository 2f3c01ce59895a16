package com.mivarex.common.data;

import java.io.File;

/**
 * Contains the data elements that are associated with
 * an MivaRex workspace.
 */
public class WorkspaceData {
	/**
	 * Fields without a setter call keep these "" defaults, but a setter can store null.
	 */
	protected String name = "";
	protected String storagePath = "";
	protected String hostName = "";
	protected String streamNumber = "";
	protected String depotName = "";
	protected String targetTransactionNumber = "";
	protected String transactionNumber = "";
	protected String type = "";
	protected String endOfLineType = "";
	protected String userId = "";
    protected String userName = "";
	/**
	 * Kept as the text "true" or "false" rather than a boolean; setIsHidden keeps it non-null.
	 */
	protected String isHidden = "false";

    /**
     * Unlike the fields above, these four start as null. Their getters return null until set, so
     * callers must check for it.
     */
    private String exclusiveLock = null;
    private String anchorRequired = null;
	private String kind = null;
    /**
     * Starts as "", not null, unlike its neighbours.
     */
    private String basisStreamName = "";
    private String initContents = null;
    
	// Values of endOfLineType
    protected final static String AUTO_EOL_VALUE = "0";
    protected final static String UNIX_EOL_VALUE = "1";
    protected final static String WINDOWS_EOL_VALUE = "2";
	
    /** 
     * Retrieve the name of the workspace associated with 
     * this WorkspaceData object. 
     * 
     * @return Name of workspace. 
     */
    public String getName() {
        return(name);
	}

	/**
	 * Sets the name of the workspace associated with this
	 * WorkspaceData object.
	 * 
	 * @param name Name of workspace.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Retrieve the storage path of this workspace.
	 * The storage path represents the location of the 
	 * workspace on the file system.
	 * 
	 * @return Workspace's location on file system.
	 */
	public String getStoragePath() {
        return(storagePath);
	}

	/**
	 * Sets the storage path for this workspace.
	 * The storage path represents the location of the 
	 * workspace within the file system.
	 * 
	 * @param storagePath The location of the workspace 
     * within the file system.
	 */
	public void setStoragePath(String storagePath) {
		// Turns every '/' into the platform separator: on Windows "C:/ws/src" becomes "C:\ws\src",
		// and on Unix nothing changes. Backslashes are never converted. A null argument is stored
		// as null, so getStoragePath can return null.
		this.storagePath = storagePath == null ? null : storagePath.replace('/', File.separatorChar);
	}

	/**
	 * Retrieve the host name that is associated with
	 * this workspace.  The host name is used by the
	 * MivaRex Client to connect with an MivaRex Server.
	 * 
	 * @return Host name associated with MivaRex Server.
	 */
	public String getHostName() {
        return(hostName);
	}

	/**
	 * Sets the host name associated with this workspace.
	 * The host name is used by the MivaRex Client to 
     * connect with an MivaRex Server.
	 * @param hostName Host name associated with 
     * this workspace.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/** 
     * Retrieve the number associated with the stream this
     * workspace is rooted within.
     * 
     * @return Stream number associated with workspace.
     */
    public String getStreamNumber() {
		return(streamNumber);
	}

	/** 
     * Sets the number associated with the stream this
     * workspace is rooted within.
     * 
     * @param streamNumber Stream number associated with workspace.
     */
	public void setStreamNumber(String streamNumber) {
		this.streamNumber = streamNumber;
	}

	/** 
     * Retrieve the name of the depot associated with 
     * this workspace.  A workspace must be bound to an
     * MivaRex depot.  
     * 
     * @return Name of depot associated with workspace.
     */
    public String getDepotName() {
		return(depotName);
	}

	/**
	 * Sets the name of the depot associated with
	 * this workspace.  A workspace must be bound to an
	 * MivaRex depot.
	 * 
	 * @param depotName Name of depot.
	 */
	public void setDepotName(String depotName) {
		this.depotName = depotName;
	}

	/**
     * Retrieve the target transaction number.  The target
     * transaction number represents the transaction number
     * associated with the last "populate" of the workspace.
     * A populate is when new changes are retrieved from the
     * MivaRex Server for the workspace.
     * 
     * @return Target transaction number of the workspace.
     */
    public String getTargetTransactionNumber() {
		return(targetTransactionNumber);
	}
    
	/**
	 * Sets the target transaction number.
     * A populate is when new changes are retrieved from the
     * MivaRex Server for the workspace.
	 * @param targetTransactionNumber Target transaction number.
	 */
	public void setTargetTransactionNumber(String targetTransactionNumber) {
		this.targetTransactionNumber = targetTransactionNumber;
	}

	/**
     * Retrieve the transaction number that is associated
     * with the last populate of this workspace.  Populates
     * occur when new changes are retrieved from the 
     * MivaRex Server for the workspace.
     * 
     * @return Transaction number associated with workspace.
     */
    public String getTransactionNumber() {
		return(transactionNumber);
	}

	/**
     * Sets the transaction number that is associated
     * with the last populate of this workspace.  Populates
     * occur when new changes are retrieved from the 
     * MivaRex Server for the workspace.
     * 
     * @param transactionNumber Transaction number associated 
     * with workspace.
	 */
	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	/** 
     * Retrieve the type of workspace.	
     * 
     * Valid values include:
     *    regular 
     *    dispatch
     * 
     * @return Workspace type.
     */
    public String getType() {
		return(type);
	}

	/**
     * Sets the type of workspace.	
     * 
     * Valid values include:
     *    regular 
     *    dispatch
	 * @param type Workspace type.
	 */
	public void setType(String type) {
		// The value is stored as given; it is not checked against the listed types.
		this.type = type;
	}

	/**
     * Retrieve the end of line type for this workspace.	
     * 
     * Valid values include:
     *             0 - Automatic
     *             1 - Unix
     *             2 - Windows
     * 
     * @return End of line type.
     */
    public String getEndOfLineType() {
		return(endOfLineType);
	}

	/**
     * Sets the end of line type for this workspace.	
     * 
     * Valid values include:
     *             0 - Automatic
     *             1 - Unix
     *             2 - Windows
     * 
     * @param endOfLineType Applied end of line type.
     */
    public void setEndOfLineType(String endOfLineType) {
		// Stored as given; it is not checked against AUTO_EOL_VALUE, UNIX_EOL_VALUE or
		// WINDOWS_EOL_VALUE.
		this.endOfLineType = endOfLineType;
	}

	/**
     * Retrieve the user id associated with this workspace.
     * 
     * @return User id associated with workspace.
     */
    public String getUserId() {
		return(userId);
	}

	/**
     * Sets the user id associated with this workspace.
     * 
     * @param userId User id associated with workspace.
     */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Retrieve the user name associated with this workspace.
	 * 
	 * @return User name associated with workspace.
	 */
	public String getUserName() {
		return(userName);
	}

	/**
	 * Sets the user name associated with this workspace.
	 * 
	 * @param userName User name associated with workspace.
	 */
	public void setUserName(String userName) {
	    this.userName = userName;
	}
	
	/**
     * Retrieve an indication of whether or not the 
     * workspace is hidden.  Valid values are:
     *       true 
     *       false
     * 
     * @return Flag indicating whether or not workspace is hidden.
     */
    public String getIsHidden() {
		return(isHidden);
	}

	/**
     * Sets the hidden property of the workspace.  
     * Valid values are:
     *       "true", "false"
     *       null
     * @param isHidden Flag indicating whether or not workspace 
     * is hidden.
	 */
	public void setIsHidden(String isHidden) {
		// null becomes "false", so getIsHidden never returns null. Any other text is stored
		// unchecked.
		this.isHidden = isHidden == null ? "false" : isHidden;
	}

	/**
	 * Retrieve an indication of whether or not the
	 * workspace requires anchors.  Valid values
	 * are:
	 *   yes
	 *   sometimes
	 *   no
	 * @return Flag indicating whether or not workspace
     * requires anchors.
	 */
	public String getAnchorRequired() {
        return(anchorRequired);
	}

	/**
	 * Sets an indication of whether or not the
	 * workspace requires anchors.  Valid values
	 * are:
	 *   yes
	 *   sometimes
	 *   no
	 * @param anchorRequired Flag indicating whether or not workspace
     * requires anchors.
	 */
	public void setAnchorRequired(String anchorRequired) {
		// Stored as given; it is not checked against yes, sometimes or no.
		this.anchorRequired = anchorRequired;
	}

    /**
     * Retrieve an indication of whether or not the
     * workspace holds an exclusive lock on all files.
     * 
     * @return Whether or not the workspace holds an exclusive 
     * lock on all files.
     */
    public String getExclusiveLock() {
        return(exclusiveLock);
    }
    
    /**
     * Sets whether or not the workspace holds an exclusive lock
     * on all files.
     * @param exclusiveLock Whether or not the workspace acquires 
     * an exclusive lock.
     */
    public void setExclusiveLock(String exclusiveLock) {
        this.exclusiveLock = exclusiveLock;
    }
    
	/**
     * Sets the kind of workspace (directed, or work).
     * 
     * Valid values include:
     *        d - directed
     *        w - work
     * 
     * @param kind The kind of workspace (directed, or work).
     */
    public void setKind(String kind)
    {
        // Stored as given; it is not checked against "d" or "w".
        this.kind = kind;
    }

    /**
     * Retrieves the kind of workspace (directed, or work).
     *             
     * @return Workspace kind.
     */
    public String getKind()
    {
        return kind;
    }

    /**
     * Returns the basis stream name for the stream that this
     * workspace is associated with.
     */
    public String getBasisStreamName() {
        return basisStreamName;
    }

    /** 
     * Sets the basis stream name for the stream that this
     * workspace is associated with. 
     */
    public void setBasisStreamName(String basisStreamName) {
        this.basisStreamName = basisStreamName;
    }

    /**
     * Returns the initial contents reported for this
     * workspace.  A valid value of this property is:
     *        empty 
     */
    public String getInitContents() {
        return initContents;
    }

    /**
     * Sets the initial contents attribute of this workspace.
     * 
     * @param initContents Valid values include:
     *         empty
     */
    public void setInitContents(String initContents) {
        this.initContents = initContents;
    }

    
}
