/*
 * Runs the mivarex command-line tool for workspace, stream, depot, trigger, history and
 * configuration work, building each argument array from the constants declared at the top of the
 * class. Commands that print XML pass a parser to exec and return what that parser collected. The
 * "info", "authmethod"-style text commands are read back from the response text held by
 * RunProcess, with extractFieldValue pulling single "Tag: value" lines out of it. runShowStreams
 * and runShowStreamsType filter the list from runShowAllStreams, while getStreamHierarchy walks
 * basis links through the CacheManager without running any command.
 */
package com.mivarex.common.process;

import com.mivarex.common.CacheManager;
import com.mivarex.common.Constants;
import com.mivarex.common.MessageHandler;
import com.mivarex.common.data.StreamData;
import com.mivarex.common.data.WorkspaceData;
import com.mivarex.common.data.WorkspaceInformation;
import com.mivarex.common.parsers.DepotParser;
import com.mivarex.common.parsers.GenericXMLParser;
import com.mivarex.common.parsers.HistoryParser;
import com.mivarex.common.parsers.ShowStreamsParser;
import com.mivarex.common.parsers.ShowTriggersParser;
import com.mivarex.common.parsers.ShowWorkspaceParser;
import com.mivarex.common.utils.SecurityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Wraps mivarex commands for workspaces, streams, depots, triggers, history and configuration
 * files. Each method builds the argument array and runs it through RunProcess. Most hand the XML
 * output to a parser and return its collection.
 */
public class StreamProcess extends RunProcess
{
	/**
	 * Command verbs, placed right after the executable in each argument array.
	 */
	protected static final String INFORMATION_COMMAND = "info";
	protected static final String SHOW_COMMAND = "show";
	protected static final String GET_CONFIG_COMMAND = "getconfig";
	protected static final String XML_COMMAND = "xml";
	public static final String SYNC_TIME_COMMAND = "synctime";

	/**
	 * Option flags; callers choose "-fix" over "-fx" when they ask to include hidden entries.
	 */
	protected static final String ALL_OPTION = "-a";
	protected static final String FORMAT_XML_OPTION = "-fx";
        protected static final String FORMAT_XML_WITH_HIDDEN_OPTION = "-fix";
	protected static final String LOCATION_OPTION = "-l";
	protected static final String DEPOT_OPTION = "-p";
	protected static final String CONFIGURATION_OPTION = "-r";
	protected static final String STREAM_OPTION = "-s";
	protected static final String USER_OPTION = "-u";

	/**
	 * Configuration file names passed to getconfig after "-r".
	 */
	protected static final String CHANGE_PACKAGE_FIELDS_ATTRIBUTE = "cpk_fields.xml";
	protected static final String CHANGE_PACKAGE_QUERY_ATTRIBUTE = "cpk_promote_queries.xml";
	protected static final String QUERY_XML_ATTRIBUTE = "query.xml";
	protected static final String SCHEMA_XML_ATTRIBUTE = "schema.xml";

	/**
	 * Object kinds that end a "show" command.
	 */
	protected static final String STREAMS_ATTRIBUTE = "streams";
	protected static final String DEPOTS_ATTRIBUTE = "depots";
	protected static final String TRIGGERS_ATTRIBUTE = "triggers";
	protected static final String USERS_ATTRIBUTE = "users";
	protected static final String WORKSPACES_ATTRIBUTE = "wspaces";

	/**
	 * Labels searched for in the "info" output; each keeps its trailing colon so the extracted
	 * value starts right after it.
	 */
	protected static final String WORKSPACE_NAME_TAG = "Workspace/ref:";
	protected static final String BASIS_STREAM_NAME_TAG = "Basis:";
	protected static final String WORKSPACE_DIRECTORY_PATH_TAG = "Top:";
	protected static final String PRINCIPAL_USER_TAG = "Principal:";
	protected static final String DEPOT_NAME_TAG = "Depot:";
	protected static final String MIVAREX_BIN_TAG = "MIVAREX_BIN:";
	protected static final String SERVER_NAME_TAG = "Server name:";
        protected static final String PORT_TAG = "Port:";
	
	public WorkspaceInformation runInfo(String path)
	{
		// Delegates with showError set, so a path outside a workspace also reports the raw info
		// output.
		WorkspaceInformation wspaceData = new WorkspaceInformation(); 
		runInfo(wspaceData, path, true);
		return wspaceData;
	}
	
	public String getMivarexBinPath()
	{
		// Runs info with no working directory and returns only the MIVAREX_BIN line's value, or
		// null when that label is absent.
		String[] commands = { StreamProcess.mivarexExecutable, INFORMATION_COMMAND } ;
		exec(commands, null);
		String infoString = getResponseText().toString();

		return (extractFieldValue(infoString, MIVAREX_BIN_TAG));
	}
	
	public void runInfo(WorkspaceInformation wInformation, String path, boolean showError)
	{
		String[] commands = { StreamProcess.mivarexExecutable, INFORMATION_COMMAND } ;
		// On success all eight fields are parsed; on failure only the principal user and bin path
		// are read, so the other fields keep whatever the object already held.
		if (exec(commands, path, true) == ERR_SUCCESS)
		{

			String infoString = getResponseText().toString();

			wInformation.setPrincipalUserName(extractFieldValue(infoString, PRINCIPAL_USER_TAG));
			wInformation.setDepotName(extractFieldValue(infoString, DEPOT_NAME_TAG));
			wInformation.setWorkspaceName(extractFieldValue(infoString, WORKSPACE_NAME_TAG));
			wInformation.setBasisStreamName(extractFieldValue(infoString, BASIS_STREAM_NAME_TAG));
			wInformation.setWorkspaceDirectoryPath(extractFieldValue(infoString, WORKSPACE_DIRECTORY_PATH_TAG));
			wInformation.setMivaRexPath(extractFieldValue(infoString, MIVAREX_BIN_TAG));
			wInformation.setServerName(extractFieldValue(infoString, SERVER_NAME_TAG));
                        wInformation.setPort(extractFieldValue(infoString, PORT_TAG));

		}
		else
		{
			String infoString = getResponseText().toString();
			
			wInformation.setPrincipalUserName(extractFieldValue(infoString, PRINCIPAL_USER_TAG));
			wInformation.setMivaRexPath(extractFieldValue(infoString, MIVAREX_BIN_TAG));
		}
		
		// Publishes the bin path in a static field of SecurityUtils, and does so even after a
		// failed info command.
		SecurityUtils.binPath = wInformation.getMivarexBinPath();
		
		// Validity is decided by WorkspaceInformation; response and error text are each shown only
		// when non-empty.
		if (showError && !wInformation.isValid())
		{
			MessageHandler.showSuccessMessage("The path is not associated with an MivaRex Workspace: " + path);
                        MessageHandler.showSuccessMessage("The results of the MivaRex 'info' command is below:");

			if (getResponseText().length() > 0)
	    	{
				MessageHandler.showSuccessMessage(getResponseText().toString() + "\n");
			}
			if (getErrorText().length() > 0)
			{
				MessageHandler.showSuccessMessage(getErrorText().toString() + "\n");
			}
		}
	}

	public Vector runShowWorkspaces(boolean showAll, boolean showHidden)
	{
		// The array holds 5 slots when "-a" is added and 4 otherwise; for example showAll=false,
		// showHidden=true gives [exe, show, -fix, wspaces].
		String[] commands = new String[showAll ? 5 : 4];
		int index = 0;
		
		commands[index++] = StreamProcess.mivarexExecutable;
		commands[index++] = SHOW_COMMAND;
		commands[index++] = (showHidden ? FORMAT_XML_WITH_HIDDEN_OPTION : FORMAT_XML_OPTION);

		if (showAll)
			commands[index++] = ALL_OPTION;
		
		commands[index++] = WORKSPACES_ATTRIBUTE;
				
		ShowWorkspaceParser swParser = new ShowWorkspaceParser();
		exec(commands, null, swParser);
		
		return swParser.getWorkspaceShowCollection();
	}
	
	public List runGetConfigChangePackage(String depotName)
	{
		String[] commands = { StreamProcess.mivarexExecutable, GET_CONFIG_COMMAND, 
			DEPOT_OPTION, depotName, CONFIGURATION_OPTION, CHANGE_PACKAGE_QUERY_ATTRIBUTE };
		
		GenericXMLParser parser = new GenericXMLParser();
		exec(commands, null, parser);
		
		return parser.getTagList();
	}

	public Vector runShowAllStreams(String depotName) {
		return getStreams (depotName, false);
	}

	public Vector getStreams(String depotName, boolean includeHidden)
	{
		String format = FORMAT_XML_OPTION;
		if (includeHidden)
		{
			format = FORMAT_XML_WITH_HIDDEN_OPTION;
		}
	  // For depot "D" with includeHidden false this runs: exe show -fx -p D streams.
	  String[] as = {
	    mivarexExecutable, SHOW_COMMAND,
	    format,
	    DEPOT_OPTION,
	    depotName, STREAMS_ATTRIBUTE
	  };

	  ShowStreamsParser streamParser = new ShowStreamsParser();
	  exec(as, null, streamParser);

	  // The streams are copied into a new Vector before endDocument is called, so the returned
	  // list does not share the parser's own collection.
	  Vector collection = new Vector ();
	  collection.addAll(streamParser.getStreamInformationCollection());
	  try {
	    streamParser.endDocument();
	  } catch (SAXException ex) {
	    ex.printStackTrace();
	  }
	    return collection;
	}

	/**
	 * Returns the name of the first stream parsed for the id given with "-s", or null when the
	 * output held no stream.
	 */
	public String runShowStream(String depotName, String streamId)
	{
	  String streamName = null;
	  String[] as = {
	    mivarexExecutable, SHOW_COMMAND,
	    FORMAT_XML_OPTION,
	    DEPOT_OPTION,
	    depotName,
	    STREAM_OPTION,
	    streamId,
	    STREAMS_ATTRIBUTE
	  };
	  ShowStreamsParser streamParser = new ShowStreamsParser();
	  exec(as, null, streamParser);
	  Vector collection = streamParser.getStreamInformationCollection();
	  StreamData sData = collection.isEmpty() ? null : (StreamData)collection.get(0);
	  if (sData != null) {
	    streamName = sData.getName();
	  }
	  return streamName;
	}

  /**
   * Same query without a depot option; yields null when the parser's collection is null or empty.
   */
  public StreamData getStreamDetails (String streamName) {
    ShowStreamsParser streamParser = new ShowStreamsParser();
    String[] as = {
      mivarexExecutable, SHOW_COMMAND, FORMAT_XML_OPTION,
      STREAM_OPTION, streamName, STREAMS_ATTRIBUTE
    };
    exec(as, null, streamParser);
    Vector collection = streamParser.getStreamInformationCollection();
    StreamData sData = null;
    if ((collection != null) && (collection.size() > 0)) {
      sData = (StreamData)collection.get(0) ;
    }
    return sData;
  }

  public Vector runShowDepots() {
    String[] as = {
       mivarexExecutable, SHOW_COMMAND, FORMAT_XML_OPTION, DEPOTS_ATTRIBUTE
    };
    DepotParser depotParser = new DepotParser();
    exec(as, null, depotParser);
    // Copied before endDocument for the same reason as in getStreams.
    Vector collection = new Vector ();
      collection.addAll(depotParser.getDepotInformationCollection());
    try {
      depotParser.endDocument();
    } catch (SAXException ex) {
      ex.printStackTrace();
    }
    return collection;
  }

	// returns the stream with the given name; the last stream of the depot if none matches
	public StreamData runShowStreams(String depotName, String streamName)
	{
		// Keeps the last stream read when no name matches: for streams A, B, C, asking for "b"
		// returns B (case is ignored), asking for "x" returns C, and an empty depot returns a
		// fresh empty StreamData.
		Vector streamCollection= runShowAllStreams(depotName);
		StreamData sData = new StreamData();
		
		for (int i = 0; i < streamCollection.size(); i++)
		{
		  sData = (StreamData) streamCollection.get(i);
			if (sData.getName().equalsIgnoreCase(streamName)) {
				break;
			}
		}
		
		return sData;
	}
	
	public Vector runShowStreamsType(String depotName, int streamType)
	{
		Vector streamNames = runShowAllStreams(depotName);
		Vector streams = new Vector();
		
		for (int i = 0; i < streamNames.size(); i++)
		{
			StreamData information = (StreamData) streamNames.get(i);
			 
			// The id is turned into a type string by getStreamType; an unknown id maps to "",
			// which matches only streams whose type is "".
			if (information.getType().equals(getStreamType(streamType))) {
        streams.add(information); 
			}
		}
		
		return streams;
	}

	public List runGetConfigSchema(String depotName)
	{
		String[] commands = { StreamProcess.mivarexExecutable, GET_CONFIG_COMMAND, 
			DEPOT_OPTION, depotName, CONFIGURATION_OPTION, SCHEMA_XML_ATTRIBUTE };
		
		GenericXMLParser parser = new GenericXMLParser();
		exec(commands, null, parser);
		
		return parser.getTagList();
	}
	
	public List runShowTriggers(String depotName)
	{
		String[] commands = { StreamProcess.mivarexExecutable, SHOW_COMMAND, 
			FORMAT_XML_OPTION, DEPOT_OPTION, depotName, TRIGGERS_ATTRIBUTE };
		ShowTriggersParser parser = new ShowTriggersParser();
		exec(commands, null, parser);
		return parser.getTriggerData();
	}
	
	public List runGetConfigUserQuery(String depotName, String userName)
	{
		String[] commands = { StreamProcess.mivarexExecutable, GET_CONFIG_COMMAND, 
			DEPOT_OPTION, depotName, USER_OPTION, userName, CONFIGURATION_OPTION, QUERY_XML_ATTRIBUTE };

		GenericXMLParser parser = new GenericXMLParser();
		exec(commands, null, parser);
		
		return parser.getTagList();
	}
	
	public List runXML(String fileName)
	{	
		String[] commands = { StreamProcess.mivarexExecutable, XML_COMMAND, 
			LOCATION_OPTION, fileName };
		
		// retrieve the data
		GenericXMLParser parser = new GenericXMLParser();
		exec(commands, null, parser);
		
		return parser.getTagList();
	}
	
	public void runSyncTime()
	{	
		String[] commands = { StreamProcess.mivarexExecutable, SYNC_TIME_COMMAND };
		exec(commands, null);
	}
	
	public int createNewWorkspace(WorkspaceData workspaceInfo)
	{
		return createNewWorkspace(workspaceInfo, false);
	}
	
	/**
	 * For name "ws1", basis "main" and storage "/w" this builds: exe mkws -w ws1 -b main [kind]
	 * [eol] -l /w/ws1, with "-i" inserted after mkws when pickAndChoose is set.
	 */
	public int createNewWorkspace(WorkspaceData workspaceInfo, boolean pickAndChoose)
	{
		ArrayList commandToExecute = new ArrayList();

		commandToExecute.add(StreamProcess.mivarexExecutable);
		commandToExecute.add("mkws");
		if (pickAndChoose)
		{
			commandToExecute.add("-i");
		}
		
		// set the name
		commandToExecute.add("-w");
		commandToExecute.add(workspaceInfo.getName());
		// set the basis
		commandToExecute.add("-b");
		commandToExecute.add(workspaceInfo.getBasisStreamName());
		
		// Kind and end-of-line type are each appended as one argument with no flag of their own,
		// and only when non-null.
		if (workspaceInfo.getKind() != null)
		{
			commandToExecute.add(workspaceInfo.getKind());
		}
		if (workspaceInfo.getEndOfLineType() != null)
		{
			commandToExecute.add(workspaceInfo.getEndOfLineType());
		}
		
		commandToExecute.add("-l");
		commandToExecute.add(workspaceInfo.getStoragePath() + "/" + workspaceInfo.getName());
		
		// Copies the list into a String array in order, the same result as toArray.
		Iterator iter = commandToExecute.iterator();
		String[] commandArray = new String[commandToExecute.size()];
		
		int asCount = 0;
		while (iter.hasNext())
		{
			commandArray[asCount++] = (String) iter.next();
		}
		
		return exec(commandArray, null, false);
	}
	
	public int createNewStream(StreamData streamData, boolean nowTimeBase, String tranNumber)
	{
		ArrayList commandToExecute = new ArrayList();

		commandToExecute.add(StreamProcess.mivarexExecutable);
		// The "snapshot" type uses mksnap; every other type uses mkstream, and "passthrough" also
		// adds "-kp".
		commandToExecute.add(streamData.getType().equals("snapshot") ? "mksnap" : "mkstream");
		
		commandToExecute.add("-s");
		commandToExecute.add(streamData.getName());
		commandToExecute.add("-b");
		commandToExecute.add(streamData.getBasisName());
		
		// add the passthrough option for the stream
		if (streamData.getType().equals("passthrough"))
		{
			commandToExecute.add("-kp");
		}
		
		// stream time
		if (nowTimeBase)
		{
			commandToExecute.add("-t");
			commandToExecute.add("now");
		}
		else if ((tranNumber != null) && (! tranNumber.equals("")))
		{
			commandToExecute.add("-t");
			commandToExecute.add(tranNumber);
		}
		else if (! streamData.getBasisStreamTime().equals(""))
		{
			commandToExecute.add("-t");
			commandToExecute.add(streamData.getBasisStreamTime());
		}
		
		String[] commandArray = (String[]) commandToExecute.toArray(new String[0]);
		return exec(commandArray, null, false);
	}
	
	public int removeStream(String streamName)
	{
		List commandToExecute = new ArrayList();
		commandToExecute.add(StreamProcess.mivarexExecutable);
		commandToExecute.add("remove");
		commandToExecute.add("stream");
		commandToExecute.add(streamName);
		String[] commandArray = (String[]) commandToExecute.toArray(new String[0]);
		return exec(commandArray, null, false);
	}

	public int reactivateStream(String streamName)
	{
		List commandToExecute = new ArrayList();
		commandToExecute.add(StreamProcess.mivarexExecutable);
		commandToExecute.add("reactivate");
		commandToExecute.add("stream");
		commandToExecute.add(streamName);
		String[] commandArray = (String[]) commandToExecute.toArray(new String[0]);
		return exec(commandArray, null, false);
	}

	public int getStreamHistory(String workingDirectory, String streamName,
		String userName, String from, String to, String step,
		String commentFilter, boolean showVersions, Collection transData)
	{
		// add the path
		Vector cmdVector = new Vector();
		cmdVector.add(mivarexExecutable);
		cmdVector.add("hist");
		// "-fx" is used when versions are wanted and "-fxt" otherwise.
		cmdVector.add(showVersions ? "-fx" : "-fxt");
		// Comment and user filters are left out when equal to "".
		if(!"".equals(commentFilter))
		{
			cmdVector.add("-c");
			cmdVector.add(commentFilter);
		}
		if(!"".equals(userName))
		{
			cmdVector.add("-u");
			cmdVector.add(userName);
		}
		// The range is packed into one argument: from "10", to "20" and step "" give "-t10-20";
		// step "5" gives "-t10-20.5".
		cmdVector.add("-t" + from + "-" + to
			+ (step.equals("") ? "" : "." + step));
		cmdVector.add("-a");
		cmdVector.add("-s");
		cmdVector.add(streamName);
		
		String[] commandArray = (String[]) cmdVector.toArray(new String[0]);

		HistoryParser historyParser = new HistoryParser();
		// Runs in workingDirectory; transData is cleared and refilled only when it is non-null,
		// and the exec status is returned either way.
		int commandStatus = exec(commandArray, workingDirectory, historyParser);
		
		if(transData != null)
		{
			transData.clear();
			transData.addAll(historyParser.getHistoryDataCollection());
		}
		
		return commandStatus;
	}	

	/**
	 * Maps Constants type ids to the type strings compared against StreamData.getType; any other
	 * id gives "".
	 */
	public String getStreamType(int streamType)
	{
		String streamOption = "";
		switch (streamType)
		{
			case Constants.WSPACE_TYPE_ID:
				streamOption = "workspace";
				break;
			case Constants.SNAPSHOT_TYPE_ID:
				streamOption = "snapshot";
				break;
			case Constants.STREAM_TYPE_ID:
				streamOption = "normal";
				break;
			case Constants.PASS_THROUGH_TYPE_ID:
				streamOption = "passthrough";
				break;
					default:
				break;
		}
		return streamOption;
	}
	
	public String getWorkspaceDir(String wspaceName)
	{
		String dirString = "";
		// Asks mivarex to run "pwd" in the named workspace; the output's slashes are turned into
		// the platform separator and trimmed, and "" comes back when the command fails.
		String[] cmds = { mivarexExecutable, "start", "-c", "pwd", "-r", wspaceName };
		if (exec(cmds, null) == ERR_SUCCESS)
		{
			dirString = getResponseText().toString();
			dirString = dirString.replace('/', File.separatorChar);
		}
		return dirString.trim();
	}	
	
	/**
	 * Finds the first occurrence of fieldTag and returns the rest of that line, trimmed: for
	 * "Principal:  user1\nDepot: d1\n" and "Depot:" it returns "d1". It returns null when the tag
	 * is absent and takes the rest of the buffer when no newline follows.
	 */
	public static final String extractFieldValue(String buffer, String fieldTag)
	{
		String fieldValue = null;
		
		int index = buffer.indexOf(fieldTag);
		
		if (index >= 0)
		{
			fieldValue = buffer.substring(index + fieldTag.length());
			index = fieldValue.indexOf('\n');
			
			if (index >= 0)
			{
				fieldValue = fieldValue.substring(0, index);
			}
			
			fieldValue = fieldValue.trim();
		}
		
		return fieldValue;
	}

	/**
	 * Follows basis names through the cache from streamName upward: if s3 has basis s2, s2 has
	 * basis s1, and s1 has basis "", the result is [s3, s2, s1]. The walk stops at an empty or
	 * null basis or at a stream the cache does not hold.
	 */
	public List getStreamHierarchy(String depotName, String streamName) {
		List hierarchyList = new ArrayList();
                String currentBasis = streamName;
		if(hierarchyList.size() > 0)
			return hierarchyList;

		while(currentBasis != null && currentBasis.length() > 0)
		{
			StreamData lStream = CacheManager.getInstance().getStreamDataByName(depotName, currentBasis);
			if(lStream == null)
				break;
			hierarchyList.add(lStream);
			currentBasis = lStream.getBasisName();
		}

		return hierarchyList;

	}

}
