/*
 * Each public method builds a mivarex command, runs it through exec with a parser that collects
 * the XML reply, and then converts the parsed tag tree into plain lists and maps. Both query-list
 * methods share retrieveQueryList, which takes the first parsed tag as the root and passes each
 * query child to setQueryData to fill in its fields, ranking and embedded query XML. runQuery
 * instead feeds its command an XML file and keeps its IssueParser in a field.
 */
package com.mivarex.common.process;

import com.mivarex.common.data.FieldData;
import com.mivarex.common.data.QueryData;
import com.mivarex.common.data.XMLTag;
import com.mivarex.common.parsers.GenericXMLParser;
import com.mivarex.common.parsers.IssueParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs mivarex getconfig and xml commands and turns their XML replies into QueryData lists and
 * issue maps.
 */
public class QueryProcess extends RunProcess
{
	/**
	 * Replaced on every runQuery call, so it holds the parser from the most recent query run.
	 */
	private IssueParser issueParser;

    public QueryProcess()
	{
		super();
	}

    /**
     * get the list of user queries that are defined for this user/depot
     * 
     * @param depotName String name of the depot
     * @param userName String name of the user
     * @return List of QueryData objects - returns an empty list if user defined no queries
     */
    public List getUserQueries(String depotName, String userName)
    {
    	String[] cmds = {mivarexExecutable, "getconfig", "-u", userName, "-p", depotName, "-r", "query.xml"};
		GenericXMLParser parser = new GenericXMLParser();
		// The exit status is ignored; a failed command that yields no tags makes the method return
		// the empty list below.
		exec(cmds, null, parser);
		List queries = new ArrayList();
		if(parser.getTagList() != null &&
			parser.getTagList().size() > 0)
		{
			queries = retrieveQueryList(parser.getTagList());
		}
		
		return queries;
    }
    
    public List getPublicQueries(String depotName)
    {
    	String[] cmds = {mivarexExecutable, "getconfig", "-p", depotName, "-r", "publicQuery.xml"};
		GenericXMLParser parser = new GenericXMLParser();
		// As in getUserQueries, only the parsed tags decide the result, not the exit status.
		exec(cmds, null, parser);
		List queries = new ArrayList();

		if (parser.getTagList() != null && parser.getTagList().size() > 0) 
		{
			queries = retrieveQueryList(parser.getTagList());
		}

		return queries;
    }

    /**
     * The query XML goes to a temporary file because mivarex xml -l reads its input from a file
     * path. The file is deleted after the command returns, with deleteOnExit covering an early
     * exit.
     */
    public Map runQuery(String queryXML) 
	{
		File queryFile = null;
		PrintStream out = null;
		try 
		{
			queryFile = File.createTempFile("query", null);
			queryFile.deleteOnExit();
			out = new PrintStream(new FileOutputStream(queryFile));
		} 
		catch (FileNotFoundException fnfe) 
		{
			// FileNotFoundException is an IOException, so both branches behave alike: an empty map
			// rather than null.
			return new HashMap();
		} 
		catch (IOException ioe) 
		{
			return new HashMap();
		}

		// The stream is flushed and closed before the command runs, so the file is complete when
		// mivarex reads it.
		out.println(queryXML);
		out.flush();
		out.close();

		String[] cmds = { mivarexExecutable, "xml", "-l", queryFile.getAbsolutePath() };
		issueParser = new IssueParser();
		// The returned map is whatever the parser collected, even when the command fails.
		exec(cmds, null, issueParser);
		queryFile.delete();
		return issueParser.getIssuesMap();
	}

    private List retrieveQueryList(List tagList) 
	{
		// Callers pass a non-empty list; only the first top-level tag is scanned, and only its
		// direct children.
		XMLTag root = (XMLTag)tagList.get(0);
		List tList = root.getTags();
		List queries = new ArrayList();
		for (int i = 0; i < tList.size(); i++) 
		{
			XMLTag queryTag = (XMLTag)tList.get(i);
			// This match is case-sensitive, unlike the child-tag matches in setQueryData.
			if (queryTag.getName().equals("query")) 
			{
				QueryData queryData = new QueryData();
				queryData.setName(queryTag.getAttributeValue("name"));
				// Boolean.valueOf gives true only for "true" in any case; any other string gives
				// false.
				queryData.setDefault(Boolean.valueOf(queryTag.getAttributeValue("setAsDefault")));
				queryData.setPublic(Boolean.valueOf(queryTag.getAttributeValue("isPublic")));
				queryData.setOwnerID(queryTag.getAttributeValue("ownerID"));

				setQueryData(queryTag, queryData);
				
				queries.add(queryData);
			}
		}
		return queries;
	}

	private void setQueryData(XMLTag queryTag, QueryData queryData) 
	{
		List itList = queryTag.getTags();
		List fields = new ArrayList();
		// If several ranking or queryIssue tags appear, the last one of each kind overwrites the
		// earlier ones.
		for (int i = 0; i < itList.size(); i++) 
		{
			XMLTag tag = (XMLTag)itList.get(i);
			if (tag.getName().equalsIgnoreCase("field")) 
			{
				FieldData fData = new FieldData();
				fData.setFieldName(tag.getAttributeValue("name"));
				fData.setWidth(tag.getAttributeValue("width"));
				fData.setSortOrder(tag.getAttributeValue("sort"));
				fData.setSortSeqNum(tag.getAttributeValue("sortSeqNum"));
				fields.add(fData);
			} 
			else 
			if (tag.getName().equalsIgnoreCase("ranking")) 
			{
				List issueTags = tag.getTags();
				List issues = new ArrayList();
				for (int j = 0; j < issueTags.size(); j++) 
				{
					XMLTag issueTag = (XMLTag)issueTags.get(j);
					issues.add(issueTag.getContent());
				}
				queryData.setIssueRanking(issues);
			} 
			else 
			if (tag.getName().equalsIgnoreCase("queryIssue")) 
			{
				queryData.setQueryXML(tag.toXML());
			}
		}
		// Set even when no field tags were found, so the query gets an empty list.
		queryData.setFields(fields);
	}
	

	public Map getIssueRankingListMap(String depotName, String userName)
	{
		String[] cmds = {mivarexExecutable, "getconfig", "-u", userName, "-p", depotName, "-r", "issue_ranking.xml"};
		GenericXMLParser parser = new GenericXMLParser();
		exec(cmds, null, parser);
		Map map = new HashMap();
		// An empty or unparsable reply leaves the map empty.
		if(parser.getTagList() != null &&
			parser.getTagList().size() > 0)
		{
			map = retrieveIssueRankingListMap(parser.getTagList());
			
		}
		return map;
	}

	private Map retrieveIssueRankingListMap(List tagList)
	{
		// Example: a child list named A holding issue tags with ids 5 and 7 maps A to the list of
		// 5 and 7; a later list with the same name replaces an earlier one.
		XMLTag root = (XMLTag)tagList.get(0);
		List listTags = root.getTags();
		Map listMap = new HashMap();
		for (int i = 0; i < listTags.size(); i++) 
		{
			XMLTag listTag = (XMLTag)listTags.get(i);
			List issueTagList = listTag.getTags();
			List issues = new ArrayList();
			for (int j = 0; j < issueTagList.size(); j++) 
			{
				XMLTag issueTag = (XMLTag)issueTagList.get(j);
				issues.add(issueTag.getAttributeValue("id"));
			}
			listMap.put(listTag.getAttributeValue("name"), issues);
		}
		return listMap;
	}
}
