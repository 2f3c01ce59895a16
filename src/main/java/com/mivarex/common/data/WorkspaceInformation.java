/*
 * Describes one workspace for the client (user, name, depot, basis stream, directory, binary path,
 * server and port) and lazily derives UserData, ChangePackageData and ClientDispatchPromoteData
 * from those values. Identity is the workspace name: equals and hashCode use only that name, and
 * isValid (a non-empty name) gates every lazy lookup. getIssues builds a table of issue rows,
 * using the columns of the active integration. Set the fields before the first derived getter
 * runs, because the cached objects are never rebuilt when the depot, stream or user changes later.
 */
package com.mivarex.common.data;

import com.mivarex.common.utils.FileUtilities;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceInformation
{
	public WorkspaceInformation()
	{
		
	}
	
	public void setPrincipalUserName(String puName)
	{
		principalUserName = puName;
	}
	
	public void setWorkspaceName(String wsName)
	{
		workspaceName = wsName;
	}
	
	public void setDepotName(String dName)
	{
		depotName = dName;
	}
	
	public void setBasisStreamName(String bsName)
	{
		basisStreamName = bsName;
	}
	
	public void setWorkspaceDirectoryPath(String wdPath)
	{
		workspaceDirectoryPath = wdPath;
	}
	
    public void setMivaRexPath(String path)
    {
        mivarexBinPath = path;
    }
    
	public String getPrincipalUserName()
	{
		return principalUserName;
	}
	
	public String getWorkspaceName()
	{
		return workspaceName;
	}
	
	public String getDepotName()
	{
		return depotName;
	}
	
	public String getBasisStreamName()
	{
		return basisStreamName;
	}
	
	public String getWorkspaceDirectoryPath()
	{
		return workspaceDirectoryPath;
	}
    
    public String getMivarexBinPath()
    {
        return mivarexBinPath;
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    /**
     * Uses getClass() rather than instanceof, so an instance of a subclass never equals a plain
     * WorkspaceInformation. setWorkspaceName(null) makes equals and hashCode throw
     * NullPointerException.
     */
    public boolean equals(Object wsiData)
	{
		// Compare by workspace name
		boolean result = false;
		
		if (wsiData != null)
		{
			if (wsiData.getClass() == getClass())
			{
				result = workspaceName.equals(((WorkspaceInformation)wsiData).workspaceName);
			}
		}
		
		return result;
	}
	
	public int hashCode()
	{
		return workspaceName.hashCode();
	}
	
	public String toString()
	{
		// The last two lines call the lazy getters only when isValid(), since they return null
		// otherwise; without a workspace name both integrations read as disabled.
		return new StringBuffer( "User Name:  ").append(principalUserName).
								 append( "\nWorkspace:  ").append(workspaceName).
								 append( "\nDepot:  ").append(depotName).
								 append( "\nBasis Stream:  ").append(basisStreamName).
								 append( "\nWorkspace Path:  ").append(workspaceDirectoryPath).
								 append( "\nAccuWork integration (change packages):  ").append(isValid() && getChangePackageData().isEnabled() ? "Enabled" : "Disabled").
								 append( "\nAccuWork integration (transactions):  ").append(isValid() && getClientDispatchPromoteData().isEnabled() ? "Enabled" : "Disabled").toString(); 
	}
	
	/**
	 * Caches the first non-null lookup for principalUserName as it is at that moment. A null
	 * result is not cached, so the lookup is tried again on the next call.
	 */
	public UserData getUserData()
	{
		if (isValid() && userData == null)
		{
			userData = UserData.getUserDataByUserName(principalUserName);
			return userData;
		}
		else
		{
			return userData;
		}
	}
	
	/**
	 * Built once from the depot, the basis stream and the user data. Calling getUserData here also
	 * loads and caches the user.
	 */
	public ChangePackageData getChangePackageData()
	{
		if (isValid() && changePackageData == null)
		{
			changePackageData = new ChangePackageData(depotName, basisStreamName, getUserData());
			return changePackageData;
		}
		else
		{
			return changePackageData;
		}
	}

	/**
	 * Cached the same way as the change-package data, but built without the basis stream.
	 */
	public ClientDispatchPromoteData getClientDispatchPromoteData()
	{
		if (isValid() && clientDispatchPromoteData == null)
		{
			clientDispatchPromoteData = new ClientDispatchPromoteData(depotName, getUserData());
			return clientDispatchPromoteData;
		}
		else
		{
			return clientDispatchPromoteData;
		}
	}
	
	public boolean isValid()
	{
	    return workspaceName != null && workspaceName.length() > 0;
	}
	
	public boolean isIssueNumberRequired()
	{
		// Both getters return null when isValid() is false, so without a workspace name no issue
		// number is required.
		return isValid() && (getChangePackageData().isEnabled() || getClientDispatchPromoteData().isEnabled());
	}
	
	public List getColumnNames()
	{
		// Change-package columns win when that integration is enabled; otherwise the
		// dispatch-promote columns are used. Without a workspace name there are none.
		if (!isValid())
			return new ArrayList();
		return getChangePackageData().isEnabled() ? getChangePackageData().getColumnNames() : getClientDispatchPromoteData().getColumnNames();
	}
	
	/**
	 * Each row is a list of strings in the same order as getColumnNames. With columns [issueNum,
	 * status] and an issue that has issueNum "42" but no status, the row is displayValue("42")
	 * followed by "".
	 */
	public List getIssues()
	{
		List listData = new ArrayList();
		
		if (!isIssueNumberRequired())
		{
            // no AccuWork integration enabled
            return listData; 
		}
		
		List columnList = getColumnNames();
		List issuesList = IssueData.getIssueData(getChangePackageData(), getClientDispatchPromoteData());
		for(int i = 0; i < issuesList.size(); i++)
		{
			IssueData issueData = (IssueData) issuesList.get(i);
            List rowList = new ArrayList(columnList.size());
			listData.add(rowList);
            for (int f = 0; f < columnList.size(); f++)
            {
            	FieldData fieldData = (FieldData) columnList.get(f);
                String fieldValue = issueData.getFieldValue(fieldData.getFieldName());
                if (fieldValue == null)
                {
                	rowList.add("");
                }
                else
                {
                	rowList.add(fieldData.displayValue(fieldValue));
                }
            }
		}
		
		return listData;
	}

    /**
     * The workspace directory goes first, as the containing path, and the argument second.
     */
    public boolean pathInWorkspace(String path)
    {
        return FileUtilities.withinPath(workspaceDirectoryPath, path);
    }
    
	private String principalUserName = "";
	private String workspaceName = "";
	private String depotName = "";
	private String basisStreamName = "";
	private String workspaceDirectoryPath = "";
	private UserData userData = null;
	private ChangePackageData changePackageData = null;
	private ClientDispatchPromoteData clientDispatchPromoteData = null;
    /**
     * Unlike the other strings this defaults to null, so getMivarexBinPath returns null until
     * setMivaRexPath is called.
     */
    private String mivarexBinPath = null;
    private String serverName = "";
    private String port = "";
}
