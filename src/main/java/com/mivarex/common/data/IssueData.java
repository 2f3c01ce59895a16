/*
 * Loads issues from an XML issue query and holds each one as a table of field values keyed by tag
 * name. getIssueData picks the query settings, runs the query through StreamProcess and passes the
 * returned tags to extractIssueData. extractIssueData builds one IssueData for each issue tag that
 * has an issue number.
 */
package com.mivarex.common.data;

import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.FileUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class IssueData {
	// Constructor
	public IssueData(String issueNumber) {
		this.issueNumber = issueNumber;
		// Also stores the number under issueNum, so getFieldValue("issueNum") returns it even
		// before any other field is set.
		fields.put(issueNumberKey, issueNumber);
	}
	
	// Accessors
	public String getIssueNumber() {
		return issueNumber;
	}
	
	public String getFieldValue(String name) {
		return (name == null) ? null : (String)fields.get(name);
	}
	
	public void setField(String name, String value) {
		// Null names or values are ignored, since Hashtable accepts neither.
		if ((name != null) && (value != null)) {
			fields.put(name, value);
		}
	}
	
	public Hashtable getFields() {
		return fields;
	}

	// Helper Routines
	public static List getIssueData(ChangePackageData cpData, ClientDispatchPromoteData cdpData) {
		if (!(cpData.isEnabled() || cdpData.isEnabled())) {
			return new ArrayList();
		}
		
		String queryPath = cpData.getAccuWorkIssueQueryPath();
		boolean replaceDate = cpData.getQueryContainsCurrentDate();
		// The change-package settings win when both are enabled. The client-dispatch settings are
		// used only when the change package is disabled.
		if (!cpData.isEnabled()) {
			queryPath = cdpData.getAccuWorkIssueQueryPath();
			replaceDate = cdpData.getQueryContainsCurrentDate();
		}

		if (queryPath == null) {
			return new ArrayList();
		}
		if (replaceDate) {
			queryPath = FileUtilities.replaceCurrentDate(queryPath);
		}
		StreamProcess process = new StreamProcess();
		List tagList = process.runXML(queryPath);
		if (replaceDate && (queryPath != null)) {
			// The file at the path returned by replaceCurrentDate is deleted once runXML returns.
			File lFile = new File(queryPath);
			lFile.delete();
		}
		return extractIssueData(tagList);
	}
	
	// Data
	protected String issueNumber;
	protected Hashtable fields = new Hashtable();
	
	// Constants
	private static final String issueKey = "issue";
	private static final String issuesKey = "issues";
	private static final String issueNumberKey = "issueNum";
	
	// Helper Routines
	protected static List extractIssueData(List tagList) {
		List issuesList = new ArrayList();
		if (tagList.size() <= 0) {
			return issuesList;
		}
		XMLTag issuesTag = (XMLTag)tagList.get(0);
		if (!issuesTag.getName().equalsIgnoreCase(issuesKey)) {
			return issuesList;
		}
		List itList = issuesTag.getTags();
		for (int findx = 0; findx < itList.size(); findx++) {
			XMLTag issueTag = (XMLTag)itList.get(findx);
			if (!issueTag.getName().equalsIgnoreCase(issueKey)) {
				continue;
			}
			// Issue tags without an issueNum child are skipped. For the rest, each child tag with
			// non-empty content becomes a field, and a later tag with the same name overwrites an
			// earlier one.
			XMLTag issueNumber = issueTag.getTag(issueNumberKey);
			if (issueNumber != null) {
				IssueData issueData = new IssueData(issueNumber.getContent());
				issuesList.add(issueData);
				List ltList = issueTag.getTags();
				for (int tIndex = 0; tIndex < ltList.size(); tIndex++) {
					XMLTag lTag = (XMLTag)ltList.get(tIndex);
					String content = lTag.getContent();
					if (content.length() > 0) {
						issueData.setField(lTag.getName(), content);
					}
				}
			}
		}
		return issuesList;
	}
}
