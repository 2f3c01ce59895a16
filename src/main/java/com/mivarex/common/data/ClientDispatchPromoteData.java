package com.mivarex.common.data;

import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.common.utils.StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents information regarding a depot's dispatch promote queries.
 * 
 */
public class ClientDispatchPromoteData
{
	// the depot name
	protected String   depotName = "";
	// the current user data
	protected UserData userData = null;
	// is the trigger enabled?
	protected boolean enabled = false;
	// is date query? i.e. CUR_DATE
	protected boolean queryContainsCurrentDate = false;
	// the accuWork issue query path
	protected String accuWorkIssueQueryPath = null;
	// the columns to display on the dialog
	protected List columnNames = new ArrayList();
	
	// queries tag and attribute names
	protected static final String queriesKey      = "queries";
	protected static final String fieldKey        = "field";
	protected static final String issueNumberKey  = "issueNum";
	protected static final String queryIssueKey   = "queryIssue";
	protected static final String setAsDefaultKey = "setAsDefault";
	
	
	/*
	 *  C O N S T R U C T O R S
	 */
	
	
	/**
	 * Creates the depot dispatch promotion queries
	 */
	public ClientDispatchPromoteData(String depotName, UserData userData)
	{
		this.depotName = depotName;
		this.userData = userData;
		
		// Enabled comes only from the depot trigger, independent of whether a default query
		// exists.
		enabled = TriggerData.isClientDispatchTriggerEnabled(depotName);
		// Without a user no query is read, so the path stays null and isQueryValid returns false.
		if (userData == null)   return;
		StreamProcess process = new StreamProcess();
		List tList = process.runGetConfigUserQuery(depotName, userData.getName());
		extractDefaultQueryInformation(tList);
	}
	
	
	/**
	 * Returns the depot name that this clientDispatchPromoteData represents.
	 * 
	 * @return the depot name.
	 */
	public String getDepotName()
	{
		return this.depotName;
	}
	
	
	/**
	 * Indicates if the client dispatch trigger is enabled for the depot.
	 * 
	 * @return the enabled flag.
	 */
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	
   /**
    * Returns the column names for the query.
    * 
    * @return the column names.
    */
   public List getColumnNames()
   {
      return this.columnNames;
   }

	
	/**
	 * Indicates if the query contains a current date.
	
	 * @return true, if a query was successfully created and contains CUR_DATE.
	 */
	public boolean getQueryContainsCurrentDate()
	{
		return queryContainsCurrentDate;
	}
	
	
	/**
	 * Returns the accuWork query file path.
	 * 
	 * @return the file path.
	 */
	public String getAccuWorkIssueQueryPath()
	{
		return accuWorkIssueQueryPath;
	}
	
	
	/**
	 * Indicates if the query file was found.
	 * 
	 * @return if a valid query file was found.
	 */
	public boolean isQueryValid()
	{
		return (accuWorkIssueQueryPath != null);
	}
	
	
	/**
	 * Extracts the default query information from the user query configuration and converts it to
	 * the correct data structure.
	 * 
	 * @param tagList - the list of tag objects containing the queries XML
	 */
	protected void extractDefaultQueryInformation(List tagList)
	{
		// check if list has any data
		if (tagList == null || tagList.size() == 0)
			return;
		XMLTag queriesTag = (XMLTag)tagList.get(0);
		if (!queriesTag.getName().equalsIgnoreCase(queriesKey))
			return;
		List qtList = queriesTag.getTags();
		XMLTag dTag = null;
		// The first child whose setAsDefault is "true", ignoring case, is used. Later defaults are
		// ignored.
		for (int findx = 0; findx < qtList.size() && dTag == null; findx++)
		{
			XMLTag tag = (XMLTag)qtList.get(findx);
			String defaultValue = tag.getAttributeValue(setAsDefaultKey);
			if (defaultValue != null && defaultValue.equalsIgnoreCase("true"))
				dTag = tag;
		}
		
		// check that we have a default tag
		if (dTag == null)
			return;
		XMLTag queryIssueTag = dTag.getTag(queryIssueKey);
		if (queryIssueTag == null)
			return;
		
		// extract the issue query (<queryIssue> tag)
		String xmlBuffer = queryIssueTag.toXML();
		// CUR_USER is replaced by the user number before the CUR_DATE check.
		xmlBuffer = StringUtilities.replaceAll(xmlBuffer, "CUR_USER", userData.getNumber());
		queryContainsCurrentDate = (xmlBuffer.indexOf("CUR_DATE") >= 0);
		accuWorkIssueQueryPath = FileUtilities.createTemporaryFile(xmlBuffer);
		
		// get field data (column names)
		List ftList = dTag.getTags(fieldKey);
		if (ftList.size() > 0)
			columnNames.addAll(FieldData.getColumnInformation(ftList, depotName));
		
		// check if we must add issueNum to columnNames
		checkForQueryColumns();
	}
	
	
   /**
    * Adds issueNum to the columns if the trigger is enabled and no columns are defined.
    *
    */
   protected void checkForQueryColumns()
   {
      if (isEnabled() && columnNames.size() == 0 )
      {
         FieldData fData = new FieldData();
         fData.setFieldName(issueNumberKey);
         fData.setColumnName(issueNumberKey);
         columnNames.add(fData);
         FieldData.getColumnLabels(columnNames, depotName);
      }
   }
	

}
