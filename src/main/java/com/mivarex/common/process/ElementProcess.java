package com.mivarex.common.process;

import com.mivarex.common.Constants;
import com.mivarex.common.MessageHandler;
import com.mivarex.common.data.AcResponseData;
import com.mivarex.common.parsers.AcResponseParser;
import com.mivarex.common.parsers.AnnotateParser;
import com.mivarex.common.parsers.HistoryParser;
import com.mivarex.common.parsers.StatusParser;
import com.mivarex.common.parsers.StreamDirStructParser;
import com.mivarex.common.process.thread.ProcessStatusListener;
import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.common.utils.StringUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.SAXException;

public class ElementProcess extends RunProcess
{	
	/**
	 * Per-call state of promoteElements. It is set by the two change-package checks and read right
	 * after them.
	 */
	private boolean allFilesHaveCPKGap = false;
	
	private boolean cpkMergeRequired = false;
	
	/**
	 * Set by checkIfFilesHaveCPKGap to one line per affected file, for the confirmation dialog.
	 */
	private String filesWithCPKGap = "";
	
	/**
	 * addToDepot
	 * Adds the elements listed in the given file to the depot.
	 */
	public int addToDepot(String workingDirectory, String elementListPath, String commentPath, ProcessStatusListener listner)
	{	
		String[] commandArray = 
				new String[]{
										mivarexExecutable, 
										"add", 
										"-Z",
										new String("-c@" + commentPath), 
										"-l",
										elementListPath
		};

		return execWithTaskProgressBar(commandArray, "Add to Depot", workingDirectory, listner);
	}
	
	public int anchorElements(String workingDirectory, String elementListPath)
	{
		String[] commandArray = new String[]{mivarexExecutable, "anchor", "-O", "-l", elementListPath};
		
		return exec(commandArray, workingDirectory);
	}
	
	public int annotateFile(String version, String filePath, Collection finalAnnotates)
	{
		String[] cmds = new String[]{mivarexExecutable, "annotate", "-fx", "-v", version, filePath};
		
		AnnotateParser annotateParser = new AnnotateParser();
		
		int commandStatus = exec(cmds, null, annotateParser);
		
		// A null collection discards the parsed results. Otherwise any existing contents are
		// replaced, not appended to.
		if (finalAnnotates != null)
		{
			finalAnnotates.clear();
			
			finalAnnotates.addAll(annotateParser.getFinalAnnotates());
		}
		
        return commandStatus;
	}
	
	public int checkoutElement(String workingDirectory, String streamNumberAndVersion, String elementPath)
	{
		String[] commandArray = new String[]{mivarexExecutable, "co", "-v", streamNumberAndVersion, elementPath};
		
		return exec(commandArray, workingDirectory);
	}
	
	public int defunctElements(String workingDirectory, String elementListPath, String commentPath)
	{		
		String[] commandArray = new String[]{mivarexExecutable, 
				"defunct", 
				"-l",
				elementListPath, 
				new String("-c@" + commentPath)
		};
		
		return exec(commandArray, workingDirectory);
	}//end defunctElements
	
	/**
	 * statusElementsInDirectory
	 * @param String wspaceDir - name of the workspace directory
	 * @param String dirName - name of the directory for which you want the status
	 * @param Class containerClass - type of objects to be contained in the collection
	 * @param Collection statusData - a list to be populated with elementStatusData objects
	 */
	public int statusElementsInDirectory(String wspaceDir, String dirName, 
								Class containerClass, Collection statusData)
	{
		String[] commandArray = new String[]{mivarexExecutable, "files", "-fx", dirName};
		
		StatusParser statusParser = new StatusParser(containerClass); 
		
		int commandStatus = exec(commandArray, wspaceDir, statusParser);
	
		if (statusData != null)
		{
			statusData.clear();
			
			statusData.addAll(statusParser.getElementStatusCollection());
		}
		
		return commandStatus;
	}	
	
	/**
	 * statusElements
	 * @param String wspaceDir - name of the workspace directory
	 * @param String elementListFileName - name of the file containing the list of elements for which you want the status
	 * @param Class containerClass - type of objects to be contained in the collection
	 * @param Collection statusData - a list to be populated with elementStatusData objects
	 */
	public int statusElements(String wspaceDir, String elementListFileName,
									Class containerClass, Collection statusData)
	{
		return statusElements(wspaceDir, elementListFileName, containerClass, statusData, null);
	}
	
	/**
	 * statusElements
	 * @param String wspaceDir - name of the workspace directory
	 * @param String elementListFileName - name of the file containing the list of elements for which you want the status
	 * @param Class containerClass - type of objects to be contained in the collection
	 * @param Collection statusData - a list to be populated with elementStatusData objects
	 */
	public int statusElements(String wspaceDir, String elementListFileName, 
								Class containerClass, Collection statusData, ProcessStatusListener listener)
	{		
		String[] commandArray = new String[]{mivarexExecutable, "stat", "-fex", "-l", elementListFileName};
		
		StatusParser statusParser = new StatusParser(containerClass, listener);
		
		// Output is parsed asynchronously so the listener can follow progress while the stat runs.
		int commandStatus = execWithAsyncParsing(commandArray, wspaceDir, statusParser);

		if (statusData != null)
		{
			statusData.clear();
			
			statusData.addAll(statusParser.getElementStatusCollection());

		}
		
		return commandStatus;
	}
	
	/**
	 * @param workingDirectory - name of the workspace directory
	 * @param searchType - type of status search
	 * @param containerClass - type of objects to be contained in the collection
	 * @param statusData - a list to be populated with elementStatusData objects
	 */
	public int statusElements(String workingDirectory, int searchType, Class containerClass,Collection statusData)
	{
		String[] searchOptions = getSearchStatusOption(searchType);
		List commandList = new ArrayList();
		commandList.add(mivarexExecutable);
		commandList.add("stat");
		commandList.add("-fex");
		for (int i = 0 ; i < searchOptions.length ; i++)
		{
			commandList.add(searchOptions[i]);	
		}
		// Types 11 and 12 are the ones whose options include "-R". Only these get the working
		// directory as an explicit target.
		if ((searchType == Constants.EXTERNAL_RECURSIVE_SEARCH_ID) || 
			(searchType == Constants.RECURSIVE_SEARCH_ID))			
		{
			commandList.add(workingDirectory);
		}
		int size = commandList.size();
		String[] commandArray = new String[size];
		int i = 0;
		Iterator iter = commandList.iterator();
		while (iter.hasNext())
		{
			String element = (String) iter.next();
			commandArray[i] = element;
			i++;
		}
		
		StatusParser statusParser = new StatusParser(containerClass);
		
		int commandStatus = exec(commandArray, workingDirectory, statusParser);

		if (statusData != null)
		{
			statusData.clear();
			
			statusData.addAll(statusParser.getElementStatusCollection());

		}		
		
		return commandStatus;		
	}
	
	/**
	 * elementHistory
	 * @param String wspaceDir - name of the workspace directory
	 * @param String elementName - stream element in which you want the history
	 * @param Collection historyData - a list to be populated with history data objects
	 */
	public int elementHistory(String wspaceDir, String elementName, Collection historyData)
	{
		String[] commandArray = new String[]{mivarexExecutable, "hist", "-fx", elementName};
		
		HistoryParser historyParser = new HistoryParser(); 
		
		int commandStatus = exec(commandArray, wspaceDir, historyParser);

		if (historyData != null)
		{
			historyData.clear();
			
			// Version data is converted only when the caller asked for results, and before they
			// are copied out.
			historyParser.convertVersionData();
			
			historyData.addAll(historyParser.getHistoryDataCollection());
		}
		
		return commandStatus;
	}		

	/**
	 * histTransaction
	 * @param String wspaceDir - name of the workspace directory
	 * @param String depotName - depot in which you want the history
	 * @param String userName - user name filter, ignored when empty
	 * @param String tranNum - transaction number
	 * @param Collection transData - a list to be populated with transactionData objects
	 */
	public int histTransaction(String wspaceDir, String depotName, String userName, String tranNum, 
								boolean showVersions, Collection transData)
	{
		Vector cmdVector = new Vector();
		cmdVector.add(mivarexExecutable);
		cmdVector.add("hist");				
		// "-fx" includes versions and "-fxt" omits them. The same flag choice is made in
		// parseHistFile.
		cmdVector.add(showVersions ? "-fx" : "-fxt");
		if (!"".equals(userName))
		 {
			 cmdVector.add("-u");
			 cmdVector.add(userName);
		 }
		cmdVector.add("-t");
		cmdVector.add(tranNum);
		cmdVector.add("-p");
		cmdVector.add(depotName);
		
		String[] commandArray = (String[]) cmdVector.toArray(new String[0]);
	
		HistoryParser historyParser = new HistoryParser();
		
		int commandStatus = exec(commandArray, wspaceDir, historyParser);

		if (transData != null)
		{
			transData.clear();
			
			transData.addAll(historyParser.getHistoryDataCollection());
		}
		
		return commandStatus;
	}

	/**
	 * parseHistFile
	 * @param String wspaceDir - name of the workspace directory
	 * @param String depotName - depot in which you want the history
	 * @param String filePath - element path
	 * @param String fileEID - file EID
	 * @param String userName - user name
	 * @param String from,to,step - parameters for -t<from>-<to>.<step>
	 * @param String commentFilter - comment filter for history
	 * @param Collection transData - a list to be populated with transactionData objects
	 */
	public int parseHistFile(String wspaceDir,
				                         String depotName,
				                         String filePath,
				                         String fileEID,
				                         String userName,
				                         String from,
				                         String to,
				                         String step,
				                         String commentFilter,
				                         boolean showVersions,
				                         Collection transData){
		
		Vector cmdVector = new Vector();
		cmdVector.add(mivarexExecutable);
		cmdVector.add("hist");				
		cmdVector.add(showVersions ? "-fx" : "-fxt");
		// An empty filter string leaves the option out. Only "" is checked for.
		if (!"".equals(commentFilter)) {
			 cmdVector.add("-c");
			 cmdVector.add(commentFilter);
		}
		if (!"".equals(userName))
		 {
			 cmdVector.add("-u");
			 cmdVector.add(userName);
		 }
		// The transaction range is formatted as -t<from>-<to>[.<step>]. For example, from "10", to
		// "20", step "2" gives "-t10-20.2", and an empty step gives "-t10-20". step must not be
		// null.
		cmdVector.add("-t" + from + "-" + to + (step.equals("") ? "" : ("." + step)));
		cmdVector.add("-p");
		cmdVector.add(depotName);
		cmdVector.add("-e");
		cmdVector.add(fileEID);
		
		String[] commandArray = (String[]) cmdVector.toArray(new String[0]);
	
		HistoryParser historyParser = new HistoryParser();
		
		int commandStatus = exec(commandArray, null, historyParser);

		if (transData != null)
		{
			transData.clear();
			
			transData.addAll(historyParser.getHistoryDataCollection());
		}		
		
		return commandStatus;
	}		

	/**
	 * keepElements
	 * Keeps the elements listed in the given file, using the comment stored in the comment file.
	 */
	public int keepElements(String workingDirectory, String elementListPath, String commentPath)
	{
		String[] commandArray = 
			new String[]{mivarexExecutable, "keep", new String("-c@" + commentPath), "-l", elementListPath};
		
		return exec(commandArray, workingDirectory);
	}//end keepElements
	
	/**
	 * populateElements
	 */
	public int populateElements(String workingDirectory, String elementListPath, 
										boolean recursiveOption, boolean overwriteOption)
	{
		Vector commandCollection = new Vector();
		
		commandCollection.add(mivarexExecutable);
		
		commandCollection.add("pop");
		
		if (recursiveOption)
		{
			commandCollection.add("-R");
		}
		
		if (overwriteOption)
		{
			commandCollection.add("-O");
		}
		
		commandCollection.add("-l");
		
		commandCollection.add(elementListPath);
		
		String[] commandArray = new String[commandCollection.size()];
		
		commandCollection.toArray(commandArray);
		
		return exec(commandArray, workingDirectory);
	}
	
	/**
	 * promoteElements
	 * Promotes the elements listed in the given file. Prompts from the command for an
	 * issue number are answered through the MessageHandler.
	 */
	public int promoteElements(String workingDirectory, String elementListPath, 
								String commentPath, String issueNumber)
	{
		Vector commandCollection = new Vector();
		commandCollection.add(mivarexExecutable);
		commandCollection.add("promote");
		
		String issues = "";
		// Issue numbers are split on whitespace, and a leading minus is dropped. For example, "12
		// -7" becomes "12 7 " with a trailing space. A token that is not an integer throws
		// NumberFormatException out of this method, because parsing happens before the try block.
		if(issueNumber != null && issueNumber.length() > 0){
			StringTokenizer tokenizer = new StringTokenizer(issueNumber);
			while(tokenizer.hasMoreElements()){
				String issue = tokenizer.nextToken();
				int issueNum = Integer.parseInt(issue);
				if(issueNum < 0)
					issueNum = issueNum * -1;
				
				issues += (issueNum+ " ");
			}
			commandCollection.add("-I");
			commandCollection.add(issues);
		}
		
		commandCollection.add(new String("-c@" + commentPath));
		
		commandCollection.add("-l");
		commandCollection.add(elementListPath);
		
		//casting each element to String and saving in an String array.
		String[] commandArray = new String[commandCollection.size()];
		commandCollection.toArray(commandArray);		
		
		int commandStatus = 0;
		try{
			commandStatus = execNoWait(commandArray, workingDirectory);
			
			StringBuffer errorString = new StringBuffer();
			
			InputStreamReaderThread errorThread = new InputStreamReaderThread(this, error, errorString);
			
			errorThread.start();
	
			PrintStream outputStream = new PrintStream(output);
		   
			 byte[] buffer = new byte[Constants.READ_BUFFER_SIZE];
		     StringBuffer inputBuffer = new StringBuffer();        
			 int bytesRead;
			 while( (bytesRead = input.read(buffer)) > 0 )
	         {
				 String inputText = StringUtilities.getString(buffer, bytesRead);
				 // A "?" anywhere in the chunk just read is treated as the command prompting for
				 // an issue number. The prompt text is whatever was buffered since the last answer
				 // plus this chunk up to the "?".
				 if (inputText.indexOf("?") != -1)
				 {
					 int index = inputText.indexOf("?");
					 
					 String message = inputBuffer + inputText.substring(0, index);
					 
					 issueNumber = MessageHandler.getIssueNumber(message);
					 
					 if (issueNumber == null)
					 {
						 // Declining the prompt stops the promote. The process is destroyed, and
						 // ERR_FAILURE is returned without reading its exit code or error output.
						 runProcess.destroy();
						 
						 return ERR_FAILURE;
					 }
					 // The answer goes to the process's standard input. The flush is needed so the
					 // command receives it while it is still waiting.
					 outputStream.println(issueNumber);
					 
					 outputStream.flush();
					 
					 // Text after the "?" starts the buffer for the next prompt or for the final
					 // output. That output is shown to the user, or searched for error text when
					 // the exit code is non-zero.
					 inputBuffer = new StringBuffer(inputText.substring(index+1));
				 }
				 else
				 {
					 inputBuffer.append(inputText);
				 }
	         }
			 // Closing standard input tells the command that no more answers will come.
			 outputStream.close();
			 
			 // The error reader is joined before the exit code is read, so errorString holds the
			 // full stderr when the messages below are checked.
			 errorThread.join();
		
			runProcess.waitFor();		     
		
			commandStatus = runProcess.exitValue();
			
			if (commandStatus != ERR_SUCCESS)
			{
				if (inputBuffer.length() + errorString.length() > 0)
				{					
					String commandErrorMessage = inputBuffer.toString() + errorString.toString();
					
					boolean authenticated = SecurityUtils.isUserAuthenticated(commandErrorMessage);
					
					if (!authenticated)
					{
						// The status codes here match the ones used in execWithTaskProgressBar.
						commandStatus = ERR_NOT_AUTHENTICATED;
						
						MessageHandler.showErrorMessage(errorString.toString());
						
						return commandStatus;
					}
					
					// check for network error
					int index = commandErrorMessage.indexOf("network error");	
					
					if (index != -1)
					{
						commandStatus = ERR_CONNECTING_SERVER;

						MessageHandler.showErrorMessage(errorString.toString());
						
						return commandStatus;
						
					}				
					
					// Both flags are reset so results from an earlier promote on this instance
					// cannot affect this one.
					allFilesHaveCPKGap = false;
					
					cpkMergeRequired = false;
					
					checkIfFilesHaveCPKGap(commandErrorMessage);
					
					if (allFilesHaveCPKGap)
					{
						String cpkGapMessage = new StringBuffer()
						.append("The following files have missing versions in the Change Package:\n")
						.append(filesWithCPKGap).append("\n \n")						
						.append("Would you like MivaRex to automatically add these versions and proceed with promote?").append("\n \n")
						.append("Click 'Yes' to proceed, 'No' to cancel the promote operation").toString();
						
						boolean proceed = MessageHandler.showUserYesNoDialog(cpkGapMessage, "Promote", "Error");
						
						if (proceed)
						{
							// Retry the same command with "-g" inserted right after "promote" and
							// every later argument shifted one place. For example, [exe, promote,
							// -c@f, -l, list] becomes [exe, promote, -g, -c@f, -l, list].
							String[] newCmdArray = new String[commandArray.length + 1];
							
							newCmdArray[0] = commandArray[0];
							
							newCmdArray[1] = commandArray[1];
							
							newCmdArray[2] = "-g";
							
							for (int i = 2; i < commandArray.length; i++)
							{
								newCmdArray[i+1] = commandArray[i];
							}
							
							// The retry's exit code replaces the original one, so a successful
							// retry makes this method return 0.
							commandStatus = exec(newCmdArray, workingDirectory);
						}
					}
					
					// The merge check runs when there was no all-gap case or when the "-g" retry
					// still failed. It uses the first run's error text, not the retry's.
					if ((commandStatus != ERR_SUCCESS) || (!allFilesHaveCPKGap))
					{
						checkIfFilesRequireCPKMerge(commandErrorMessage);						
					}				
					
					if (cpkMergeRequired)
					{
						String cpkMergeMessage = "For one or more of the versions to be promoted, an entry already exists \n" +
						"in the specified change package. Moreover, the version to be promoted needs \n" +
						"to be merged with the version in the existing entry. \n \n" +
						"Click 'No' to cancel the Promote command now. \n \n" +
						"Click 'Yes' to proceed with the Promote command. It will succeed only if \n" + 
						"the changes to be promoted already include the current change package entry. \n \n" + 
						"In either case, the change package will not be modified.\n"; 							 
							 
						
						boolean proceed = MessageHandler.showUserYesNoDialog(cpkMergeMessage, "Promote", "Error");
						
						if (proceed)
						{
							String[] newCmdArray = new String[commandArray.length + 1];
							
							newCmdArray[0] = commandArray[0];
							
							newCmdArray[1] = commandArray[1];
							
							// Same insertion as the "-g" retry, but with "-N". The merge dialog
							// says the change package is left unchanged on this path.
							newCmdArray[2] = "-N";
							
							for (int i = 2; i < commandArray.length; i++)
							{
								newCmdArray[i+1] = commandArray[i];
							}
							
							commandStatus = exec(newCmdArray, workingDirectory);
							
							// The retried command line is rebuilt here because it is shown to the
							// user below.
							String cmd = "";
							for(int i =0;i<newCmdArray.length;i++){
								cmd += newCmdArray[i] + " ";
							}
							
							MessageHandler.showSuccessMessage(cmd);
						}	
						
						// Once a merge was reported, this returns whether or not the user chose to
						// retry.
						return commandStatus;
					}
					
					
					// The raw error text is shown only when neither change-package case was
					// recognised. This avoids a second dialog after the specific ones.
					if ((!allFilesHaveCPKGap) && (!cpkMergeRequired))
					{
						MessageHandler.showErrorMessage(commandErrorMessage);
					}}
				
			}
			else //Promote Successfull
			{				
				MessageHandler.showSuccessMessage(inputBuffer.toString());			
			}
		
		}catch (IOException ioe){ commandStatus = ERR_PROCESS_RUN;}
		catch (Exception e){ commandStatus = ERR_PROCESS_NON_SPECIFIC; }
        
		return commandStatus;
	}
	
	/**
	 * checkIfFilesHaveCPKGap
	 * @param commandErrorMessage
	 */
	private void checkIfFilesHaveCPKGap(String commandErrorMessage)
	{
		// True only when the text reports a gap and reports no merge. Mixed output is left to the
		// merge check.
		allFilesHaveCPKGap = 
			((commandErrorMessage.indexOf("Change package gap:") != -1) && (commandErrorMessage.indexOf("Change package merge required:") == -1));
		
		if (allFilesHaveCPKGap)
		{
			filesWithCPKGap = "";
			
			// Each colon in the message starts an entry that runs to the next newline. For
			// example, "Change package gap: a.c\n" adds " a.c\n". Every colon counts, including
			// those in the heading text.
			while(commandErrorMessage.indexOf(":") != -1)
			{
				commandErrorMessage = commandErrorMessage.substring(commandErrorMessage.indexOf(":") + 1);
				
				filesWithCPKGap += commandErrorMessage.substring(0, commandErrorMessage.indexOf("\n")) + "\n";
			}
		}
	}
	
	private void checkIfFilesRequireCPKMerge(String commandErrorMessage)
	{
		cpkMergeRequired = (commandErrorMessage.indexOf("Change package merge required:") != -1);		
	}
	
	
	/**
	 * purgeElements
	 */
	public int purgeElements(String workingDirectory, String elementListPath)
	{
		String[] commandArray = new String[]{mivarexExecutable, "purge", "-l", elementListPath};
		
		return exec(commandArray, workingDirectory);
	}
	
	/**
	 * moveElement
	 */
	public int moveElement(String workingDirectory, String oldPath, String newPath)
	{
		String[] commandArray = new String[]{mivarexExecutable, "move", oldPath, newPath};
		
		return exec(commandArray, workingDirectory);
	}
	
	public int updateWorkspace(String wspaceDir, boolean isPreview)
	{
		String[] commandArray;
		
		if (isPreview)
		{
			commandArray = new String[] {mivarexExecutable, "update", "-i"};
		}
		else
		{
			commandArray = new String[] {mivarexExecutable, "update", "-fx", "-Z"};
		}
		
		int retValue = exec(commandArray, wspaceDir, true);
		
		// An error dialog is shown for every failure except ERR_PROCESS_RUN and
		// ERR_NOT_AUTHENTICATED.
		if((retValue != ERR_SUCCESS) && (retValue!=ERR_PROCESS_RUN) && (retValue!=ERR_NOT_AUTHENTICATED))
		{
			MessageHandler.showErrorMessage(errorText.toString());
		}
		
		return retValue;
	}
	
	/**
	 * diffTwoFiles
	 */
	public int diffTwoFiles(String elementPath1, String elementPath2, 
								String title1, String title2)
	{
		String[] commandArray = new String[] {diffExecutable, elementPath1, elementPath2, "-M", elementPath2, 
												"--title1", title1, "--title2", title2};
		
		// The diff tool is started without waiting, so the result reflects only the launch.
		return execNoWait(commandArray, null);
	}
	
	public int elementStreamHistory(String wspaceDir, String elementName, String streamName, Collection historyData)
	{
		String[] commandArray = new String[]{RunProcess.mivarexExecutable, "hist", "-fx", "-s", streamName, elementName};
		
		HistoryParser historyParser = new HistoryParser(); 
		
		int commandStatus = exec(commandArray, wspaceDir, historyParser);

		if (historyData != null)
		{
			historyData.clear();
			
			historyData.addAll(historyParser.getHistoryDataCollection());

		}
		
		// endDocument runs after the results have been copied. A SAXException turns the status
		// into ERR_FAILURE, but historyData is already filled.
		try
		{
			historyParser.endDocument();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			
			commandStatus = ERR_FAILURE;
		}
		
		return commandStatus;	
	}
	
	public int elementDepotHistory(String wspaceDir, String elementName, String depotName, Collection historyData)
	{
		String[] commandArray = new String[]{RunProcess.mivarexExecutable, "hist", "-fx", "-p", depotName,
				elementName};

		HistoryParser historyParser = new HistoryParser();

		int commandStatus = exec(commandArray, wspaceDir, historyParser);

		if (historyData != null)
		{
			historyData.clear();

			historyData.addAll(historyParser.getHistoryDataCollection());

		}

		try
		{
			historyParser.endDocument();
		}
		catch (SAXException e)
		{
			e.printStackTrace();

			commandStatus = ERR_FAILURE;
		}

		return commandStatus;
	}
	
	/**
	 * Sends a stat request as an XML file and returns the virtual version of the first response
	 * entry. Any failure, including an empty response, is swallowed, and "" is returned.
	 */
	public String getStreamVersion(String wspaceDir, String depotName, String streamName, String fileEID)
	{
		String retValue = "";
		try {
		
		File queryFile = null;
		PrintStream out = null;
		try {
		    // Create temp file.
			queryFile = File.createTempFile("query",null);//$NON-NLS-1$

			// Delete temp file when program exits.
			queryFile.deleteOnExit();

			out =new PrintStream(new FileOutputStream(queryFile));
		} catch (FileNotFoundException e) {}
		  catch (IOException e){}	

		// If the temp file could not be created or opened, out is null here. The
		// NullPointerException that follows is caught by the outer handler.
		out.println("<acRequest> <stat>"); //$NON-NLS-1$

		 out.println("<depot>" + escapeXml(depotName) + "</depot>");
		out.println("<ver_spec1>" + escapeXml(streamName) + "</ver_spec1>");
		out.println("<elements>");
		 out.println("<e eid=\""+ escapeXml(fileEID) + "\"></e>");
		 
		 
		out.println("</elements>");
		out.println("</stat> </acRequest>");
		
		 out.flush();
		 out.close();

		 
		 String[] cmds = new String[] { mivarexExecutable, "xml",//$NON-NLS-1$
		"-l", queryFile.getAbsolutePath()}; //$NON-NLS-1$
		
		AcResponseParser acParser = new AcResponseParser(AcResponseData.class); 
		
		exec(cmds, wspaceDir, acParser);
		
		Vector acData = new Vector();
		acData.addAll(acParser.getAcResponseCollection());
		
		AcResponseData firstElementData = (AcResponseData)acData.get(0);
		retValue = firstElementData.getVirtual(); 
		// The explicit delete removes the file right away on success. deleteOnExit covers the
		// paths that throw before this line.
		queryFile.delete();
		}catch(Exception ex){}
		
		return retValue;
	}
	
	/**
	 * Escapes the characters that have a special meaning in XML text and attribute values.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		// "&" is replaced first. Otherwise the "&" in entities added by later replacements would
		// be escaped again; for example, "<" would end up as "&amp;lt;". "a<b" becomes "a&lt;b".
		// Null is returned unchanged.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public int undefunctElement(String wspaceDir, String filePath)
	{
		Vector cmdVector = new Vector();
		cmdVector.add(mivarexExecutable);
		cmdVector.add("undefunct");
		cmdVector.add("-L");
		cmdVector.add(wspaceDir);
		cmdVector.add(filePath);
		String[] cmdArray = (String[])cmdVector.toArray(new String[0]);		
		return exec(cmdArray, wspaceDir);
	}
	
	public int purgeElement(String wspaceDir, String eid)
	{
		String[] cmds =
			new String[]{mivarexExecutable, "purge", "-L",wspaceDir ,"-e", eid};		
		
		return exec(cmds, wspaceDir);
	}	
		
	public String getExtraFileStat(String wspaceDir, String filePath)
	{
		String extraStat = "";
		try{
			String[] cmdArray = new String[]{mivarexExecutable, "stat", "-X", "-L", wspaceDir, filePath};

			int retValue = exec(cmdArray, null);

			// The raw response text is returned only when the command exits with 0. Otherwise, or
			// on any exception, "" is returned.
			if (retValue == ERR_SUCCESS)
			{ 
				//Raw output of the extra file stat command
				extraStat = responseText.toString();
			}
		}catch(Exception ex){}
		return extraStat;
	}
	
	/**
	 * statusElementsForStream
	 * @param String streamName - name of the stream you want the status for
	 * @param Class containerClass - type of objects to be returned in the collection
	 * @param Collection statusData - a list to be populated with elementStatusData objects
	 * @param String filePath -name of the file for which you want the status
	 */
	public int statusElementsForStream(String streamName, Class containerClass, Collection statusData, String filePath)
	{
		String[] commandArray = new String[]{mivarexExecutable, "files", "-fx","-s", streamName, filePath};
		
		StatusParser statusParser = new StatusParser(containerClass); 
		
		int commandStatus = exec(commandArray, null, statusParser);
	
		if (statusData != null)
		{
			statusData.clear();
			
			statusData.addAll(statusParser.getElementStatusCollection());
		}
		
		return commandStatus;
	}	
		
	/**
	 * getDirStructForStream
	 * @param String streamName - name of the strem for which you want the directory structure
	 * @return Vector of dirStruct objects
	 */
	public Vector getDirStructForStream(String streamName, String path)
	{			
		Vector cmdVector = new Vector();
		cmdVector.add(mivarexExecutable);
		cmdVector.add("dirstruct");
		cmdVector.add("-fx");				
		cmdVector.add("-s");		
		cmdVector.add(streamName);		
		cmdVector.add(path);
		
		String[] cmds = (String[])cmdVector.toArray(new String[0]);		
		
		StreamDirStructParser streamsDirStructParser = new StreamDirStructParser();
		
		exec(cmds, null, streamsDirStructParser);
		
		return streamsDirStructParser.getDirStruct();
	}	
	
	/**
	 * statusElementsForStream
	 * @param String streamName - name of the stream you want the status for
	 * @param int searchID - type of status search
	 * @param String directoryPath - directory for which you want the status
	 * @param Class containerClass - type of objects to be returned in the collection
	 * @param Collection statusData - a list to be populated with elementStatusData objects
	 */
	public int statusElementsForStream(String streamName, 
									int searchID, String directoryPath, Class containerClass, Collection statusData)
	{
		String[] searchOptions = getSearchStatusOption(searchID);

		List commandList = new ArrayList();
		
		commandList.add(mivarexExecutable);
		commandList.add("stat");
		
		commandList.add("-s");
		commandList.add(streamName);
		
		commandList.add("-fex");
		for (int i = 0 ; i < searchOptions.length ; i++)
		{
			commandList.add(searchOptions[i]);	
		}
		
		// "-R" and the directory are added unless the search is type 14 ("-i") or the path equals
		// the two-character relative prefix. directoryPath must be non-null unless searchID is 14,
		// because equals is called on it.
		if ((searchID != Constants.STRANDED_SEARCH_ID)&&
			(!directoryPath.equals(Constants.TWO_CHARACTER_RELATIVE_PATH_PREFIX)))			
		{
			commandList.add("-R");
			commandList.add(directoryPath);
		}
		
		int size = commandList.size();
		String[] commandArray = new String[size];
		int i = 0;
		Iterator iter = commandList.iterator();
		while (iter.hasNext())
		{
			String element = (String) iter.next();
			commandArray[i] = element;
			i++;
		}
		
		StatusParser statusParser = new StatusParser(containerClass);
		
		int commandStatus = exec(commandArray, null, statusParser);

		if (statusData != null)
		{
			statusData.clear();
			
			statusData.addAll(statusParser.getElementStatusCollection());
		}		
		
		return commandStatus;
	}
	
	/**
	 * Maps a search type to stat options. Types not listed, including 10, give one empty-string
	 * argument. This argument is still passed to the command.
	 */
	protected String[] getSearchStatusOption(int searchType)  
	{
		String[] searchOption = {""};
        switch (searchType)
        {
            case Constants.EXTERNAL_SEARCH_ID:
            	searchOption = new String[] {"-x"}; 
                break;
            case Constants.PENDING_SEARCH_ID:
                searchOption = new String[] {"-p"}; 
                break;
            case Constants.MODIFIED_SEARCH_ID:
                searchOption = new String[] {"-m"}; 
            	break;
            case Constants.KEPT_SEARCH_ID:
                searchOption = new String[] {"-k"}; 
                break;
            case Constants.NON_MEMBER_SEARCH_ID:
                searchOption = new String[] {"-n"}; 
                break;
            case Constants.DEFAULT_GROUP_SEARCH_ID:
                searchOption = new String[] {"-d"}; 
                break;
            case Constants.OVERLAP_SEARCH_ID:
                searchOption = new String[] {"-o"}; 
            	break;                        
            case Constants.MODIFIED_IN_DEFAULT_GROUP_SEARCH_ID:
                searchOption = new String[] {"-md"}; 
                break;
            case Constants.DEFUNCT_SEARCH_ID:
                searchOption = new String[] {"-D"}; 
                break;
            case Constants.ALL_SEARCH_ID:
                searchOption = new String[] {"-a"}; 
                break;
            case Constants.RECURSIVE_SEARCH_ID:
                searchOption = new String[] {"-R"}; 
            	break;
            case Constants.EXTERNAL_RECURSIVE_SEARCH_ID:
                searchOption = new String[] {"-x", "-R"}; 
            	break;
            case Constants.DEEP_OVERLAP_SEARCH_ID:
                searchOption = new String[] {"-B", "-o"}; 
            	break;                         
            case Constants.STRANDED_SEARCH_ID:
                searchOption = new String[] {"-i"}; 
            	break;
            case Constants.MISSING_SEARCH_ID:
                searchOption = new String[] {"-M"}; 
                break;
            case Constants.UNDERLAP_SEARCH_ID:
                searchOption = new String[] {"-U"}; 
                break;
        }
        return searchOption;
	}	
	
	private int execWithTaskProgressBar(String[] cmdArray, String progressTitle, String workingDirectory, ProcessStatusListener listener)
	{
		commandStatus = 0;
		
		// Task progress needs the process started without waiting, so the task ID can be read
		// while it runs.
		execNoWait(cmdArray, workingDirectory);
		String taskID = "0";
		/*
		 * Now read the Task ID
		 */
		try{
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(input));
			String taskLine = "";
			// Output lines are skipped until one starts with "taskid:". For example, "taskid: 42"
			// gives task ID "42". If output ends first, readLine returns null and the exception is
			// swallowed, so the ID stays "0".
			while(true){
				taskLine = inputReader.readLine();
				if(taskLine.startsWith("taskid:")){
					break;
				}else{
					taskLine = "";
				}
			}
			taskID = taskLine.substring("taskid:".length()).trim();
		}catch(Exception ex){}
		
		StringBuffer errorString = new StringBuffer();
		
		ErrorReaderThread errorThread = new ErrorReaderThread(this, errorString);
		
		errorThread.start();
		
		StringBuffer inputString = new StringBuffer();
			
		InputReaderThread inputThread = new InputReaderThread(this, inputString);
		
		inputThread.start();
		
		boolean isProcessComplete = false;
		// Poll for completion up to 10 times, 200 ms apart, which is about 2 seconds. exitValue
		// throws IllegalThreadStateException while the process is still running.
		for(int i = 0; i < 10; i++) {
			try {
				runProcess.exitValue();
				isProcessComplete = true;
				break;
			} catch (IllegalThreadStateException ex) {
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {}
		}
		boolean processDestroyed = false;
		// Only commands still running after the polling window are reported to the listener, first
		// with the task ID and then for initialisation.
		if(!isProcessComplete && listener != null){			
			listener.notifyProcessId(taskID);
			listener.initializeListener();
		}
   		
   		if (!processDestroyed)
   		{	
   			try
   			{
   				// Both reader threads are joined before waitFor, so the output and error buffers
   				// are complete when the exit code is checked.
   				inputThread.join();
   			
   				errorThread.join();
   		
   				runProcess.waitFor();
   			
   				commandStatus = runProcess.exitValue();
   				
   				if (commandStatus != ERR_SUCCESS)
   				{
   					String errorMessageText = errorString.toString();
   					
   					boolean authenticated = SecurityUtils.isUserAuthenticated(errorMessageText);
   					
   					if (!authenticated)
   					{
   						commandStatus = ERR_NOT_AUTHENTICATED;
   					}
   					else
   					{
   						// The parser's message data is added to stderr before looking for "network
   						// error" and showing the dialog.
   						if ((parseHandler != null) && (parseHandler.getMessageData() != null))
   						{
   							errorMessageText += parseHandler.getMessageData();
   						}
   						if (errorMessageText.length() > 0)
   						{
   							// check for network error
   							int index = errorMessageText.indexOf("network error");	
   							if (index != -1)
   							{
   								commandStatus = ERR_CONNECTING_SERVER;
   							}	
   							MessageHandler.showErrorMessage(errorMessageText);
   						}
   					}
   				}
   			}
   			catch (java.lang.InterruptedException e){ commandStatus = ERR_PROCESS_WAIT_TERMINATED; }
   		}
    
		return commandStatus;
	}	

	
}
