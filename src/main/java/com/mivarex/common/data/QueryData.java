package com.mivarex.common.data;

import java.util.List;

/**
 * One saved issue query: its name and owner, whether it is the default and public, its report
 * fields, the issue ranking and the query XML.
 */
public class QueryData {
	// Accessors
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public boolean isDefault() { return isDefault; }
	public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
	public boolean isPublic() { return isPublic; }
	public void setPublic(boolean isPublic) { this.isPublic = isPublic; }
	public String getOwnerID() { return ownerID; }
	public void setOwnerID(String ownerID) { this.ownerID = ownerID; }
	/**
	 * A List of FieldData, in report order.
	 */
	public List getFields() { return fields; }
	public void setFields(List fields) { this.fields = fields; }
	/**
	 * A List of issue numbers, highest ranked first.
	 */
	public List getIssueRanking() { return issueRanking; }
	public void setIssueRanking(List issueRanking) { this.issueRanking = issueRanking; }
	public String getQueryXML() { return queryXML; }
	public void setQueryXML(String queryXML) { this.queryXML = queryXML; }

	// Data
	private String name = "";
	private boolean isDefault = false;
	private boolean isPublic = false;
	private String ownerID = "";
	private List fields;
	private List issueRanking;
	private String queryXML = "";
}
