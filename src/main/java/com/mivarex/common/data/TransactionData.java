/*
 * Holds one transaction's ID, type, time, user and comment together with the VersionData entries
 * it touched, and supports copying through clone.
 */
package com.mivarex.common.data;

import java.util.Vector;

public class TransactionData implements Cloneable {
	// Constructors
	public TransactionData(String tranId, String tranType, String tranTime, String tranUser, String comment) {
		this.tranId = tranId;
		this.tranType = tranType;
		this.tranTime = tranTime;
		this.tranUser = tranUser;
		this.comment = comment;
	}

	public TransactionData() {
	}

	public Object clone() {
		// The copy shares the strings but gets its own Vector, in which each element is replaced
		// by that VersionData's clone. Adding or removing versions on the copy therefore does not
		// affect this object.
		TransactionData data = new TransactionData(tranId, tranType, tranTime, tranUser, comment);
		Vector newVersions = (Vector)versions.clone();
		for (int i = 0; i < versions.size(); i++) {
			newVersions.setElementAt(((VersionData)versions.elementAt(i)).clone(), i);
		}
		data.setVersions(newVersions);
		return data;
	}

	// Accessors
	public void setTranId(String tranId) { this.tranId = tranId;
	}
	public void setTranType(String tranType) { this.tranType = tranType; }
	public void setTranTime(String tranTime) { this.tranTime = tranTime; }
	public void setTranUser(String tranUser) { this.tranUser = tranUser; }
	public void setComment(String comment) { this.comment = comment; }
	public void setFileVersion(VersionData fileVersion) { this.fileVersion = fileVersion; }
	
	public String getTranId() { return tranId; }
	public String getTranType() { return tranType; }
	public String getTranTime() { return tranTime; }
	public String getTranUser() { return tranUser; }
	public String getComment() { return comment; }
	public VersionData getFileVersion() { return fileVersion; }
	/**
	 * Returns the live Vector, so callers that modify it change this transaction's versions.
	 * setVersions replaces the reference without copying.
	 */
	public Vector getVersions() { return versions; }
	public void setVersions(Vector newVersions) { versions = newVersions; }
	public void addVersion(VersionData data) { versions.addElement(data); }

	// Data
	private String tranId = "";
	private String tranType = "";
	private String tranTime = "";
	private String tranUser = "";
	private String comment = "";
	private VersionData fileVersion;
	/**
	 * Starts empty, so addVersion works without a prior setVersions call.
	 */
	private Vector versions = new Vector();
}
