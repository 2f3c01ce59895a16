package com.mivarex.common.process;

import com.mivarex.common.parsers.CPKFieldParser;
import com.mivarex.common.parsers.IssueCPKParser;
import com.mivarex.common.parsers.IssueParser;
import com.mivarex.common.parsers.SchemaParser;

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
 * Extension of RunProcess to allow subclasses to interact with the Issue Tracking API
 * also known as 'Work' in MivaRex.
 */
public class AccuWorkProcess extends RunProcess {

    /** Return a Map of schema field description. \param depotName the depot to get the schema from */
    public Map getSchemaFields (String depotName)
    {
      // Reads the depot's schema.xml configuration and returns what SchemaParser collected.
      String [] commands = {mivarexExecutable, "getConfig", "-p" , depotName, "-r" , "schema.xml"};

      SchemaParser schemaParser = new SchemaParser();
      this.exec (commands, null, schemaParser);

      return schemaParser.getSchemaFields();
    }

	/** Return a list of cpk fields from MivaRex \param depotName the depot to get cpk fields from */
    public List getChangePackageFields (String depotName)
    {
      String [] commands = {mivarexExecutable, "getconfig" , "-p" , depotName,
                            "-r" , "cpk_fields.xml"};

      CPKFieldParser parser = new CPKFieldParser();
      this.exec (commands, null, parser);

      return parser.getFields();
    }

    /** Return a list of issues from the server using parameters specified as parameters \param depotName the depot
        to get the issues information about. \param userName the userName that is to be used to get the current
        issue information. \param streamName the stream to get the issues from. \param showActive return displayed
        issues on displayed list. \param showMissing return missing issues from the displayed list. \param recursive
        check for issues in parent streams */
    public List getStreamIssues (String depotName, String userName, String streamName,
                                 boolean showActive, boolean showMissing, boolean recursive)
    {
      File queryFile = null;
      PrintStream out = null;

      try
        {
          // Requests go through a temporary file passed to "xml -l". deleteOnExit covers runs
          // where the explicit delete below is not reached.
          queryFile = File.createTempFile ("query", null);
          queryFile.deleteOnExit();
          out = new PrintStream (new FileOutputStream (queryFile));
        }
      catch(FileNotFoundException e)
        {
          return new ArrayList();
        }
      catch(IOException e)
        {
          return new ArrayList();
        }


      // Each optional attribute is written only when its flag is true. With all three false, the
      // tag is a bare <issuelist >.
      out.println ("<acRequest> <issuelist " + (showActive == true ? "show_active = \"true\"" : "")
         + (recursive == true ? " recursive = \"true\"" : "")
         + (showMissing == true ? " show_missing = \"true\"" : "") + ">");
      // Values are concatenated verbatim, so callers must pass text that is valid inside XML
      // element content.
      out.println("<user>" + userName + "</user>");
      out.println("<depot>" + depotName + "</depot>");
      out.println("<stream1>" + streamName + "</stream1>");
      // Left empty here. getIssuesDetails fills the same element with issueNum entries.
      out.println("<issues>");
      out.println("</issues>");
      out.println("</issuelist> </acRequest>");
      // The file must be complete and closed before exec hands its path to the command.
      out.flush();
      out.close();

	  String [] cmds = {mivarexExecutable, "xml", "-l", queryFile.getAbsolutePath()};
	  IssueParser issueParser = new IssueParser();
      this.exec (cmds, null, issueParser);
      // Removes the request file as soon as the command has run.
      queryFile.delete();
      return issueParser.getIssues();
    }

    /** Return a list of issues from one stream that is not present on another stream \param depotName the depot
        to look for issues in. \param userName the user to print issues of \param srcStreamName the stream
        to look for issues on. \param destStreamName the stream that will be checked to see if it has issues */
    public List getStreamDiffIssues (String depotName, String userName, String srcStreamName, String destStreamName)
    {
      File queryFile = null;
      PrintStream out = null;

      try
        {
          queryFile = File.createTempFile ("query", null);
          queryFile.deleteOnExit();
          out = new PrintStream (new FileOutputStream (queryFile));
        }
      catch(FileNotFoundException e)
        {
          return new ArrayList();
        }
      catch(IOException e)
        {
          return new ArrayList();
        }


      // stream1 is the source stream and stream2 the stream checked against it.
      out.println ("<acRequest> <issuediff>");
      out.println ("<user>" + userName + "</user>");
      out.println ("<depot>" + depotName + "</depot>");
      out.println ("<stream1>" + srcStreamName + "</stream1>");
      out.println ("<stream2>" + destStreamName + "</stream2>");
      out.println ("<issues>");
      out.println ("</issues>");
      out.println ("</issuediff> </acRequest>");
      out.flush();
      out.close();

	  String [] cmds = {mivarexExecutable, "xml", "-l", queryFile.getAbsolutePath()};
	  IssueParser issueParser = new IssueParser();
      this.exec (cmds, null, issueParser);
      queryFile.delete();
      return issueParser.getIssues();

    }

    /** Return the details of a list of issues as a Map of hashmaps \param depotName the name of the depot
      to list the issues details in. \param userName the user name to use to return the issues details with.
      \param issues the list of simpleissue data */
    public Map getIssuesDetails (String depotName, String userName, List issues)
    {

      File queryFile = null;
      PrintStream out = null;

      try
        {
          queryFile = File.createTempFile ("query", null);
          queryFile.deleteOnExit();
          out = new PrintStream (new FileOutputStream (queryFile));
        }
      catch(FileNotFoundException e)
        {
          return new HashMap();
        }
      catch(IOException e)
        {
          return new HashMap();
        }


      out.println ("<acRequest> <issuelist>");
      out.println("<user>" + userName + "</user>");
      out.println("<depot>" + depotName + "</depot>");
      out.println("<issues>");

      // One issueNum per list entry, written in its string form. An empty list gives an empty
      // issues element.
      for(int i = 0; i < issues.size(); i++)
        out.println ("<issueNum>" + issues.get(i) + "</issueNum>");

      out.println("</issues>");
      out.println("</issuelist> </acRequest>");
      out.flush();
      out.close();

	  String [] cmds = {mivarexExecutable, "xml", "-l", queryFile.getAbsolutePath()};
	  IssueParser issueParser = new IssueParser();
      this.exec (cmds, null, issueParser);
      queryFile.delete();

      // Returns the map form of the parsed issues rather than the list.
      return issueParser.getIssuesMap();
    }

    /** Return a List of detailed cpk information \param depotName the depot to find the CPK on \param userName the
        user \param streamName the streamName to base the request on. \param issueNum the issueNumber to request data for
        \param transNum the transaction number to use when searching for cpk */
    public List getIssueChangePackage (String depotName, String userName, String streamName, String issueNum, String transNum)
    {

      File queryFile = null;
      PrintStream out = null;

      try
        {
          queryFile = File.createTempFile ("issuecpk", null);
          queryFile.deleteOnExit();
          out = new PrintStream (new FileOutputStream (queryFile));
        }
      catch(FileNotFoundException e)
        {
          return new ArrayList();
        }
      catch(IOException e)
        {
          return new ArrayList();
        }


      out.println ("<acRequest> <cpkdescribe>");
      out.println("<user>" + userName + "</user>");
      out.println("<depot>" + depotName + "</depot>");

      // stream1 and transaction are optional and are omitted when null.
      if (streamName != null)
        out.println("<stream1>" + streamName + "</stream1>");

      if (transNum != null)
        out.println ("<transaction>" + transNum + "</transaction>");

      out.println("<issues>");
      out.println("<issueNum>" + issueNum + "</issueNum>");
      out.println("</issues>");
      out.println("</cpkdescribe> </acRequest>");


      out.flush();
      out.close();

	  String [] cmds = {mivarexExecutable, "xml", "-l", queryFile.getAbsolutePath()};

	  IssueCPKParser issueCPKParser = new IssueCPKParser();
      this.exec (cmds, null, issueCPKParser);
      queryFile.delete();

      return issueCPKParser.getIssueCPK();

    }


     /** Update MivaRex server configuration
      */
      public int putConfig (String depotName, String xmlFileName, String filePath)
      {
        // Passes a null user, so the command carries no -u option.
        return this.putConfig (depotName, null, xmlFileName, filePath);
      }

      /** Update MivaRex server configuration
      * @param depotName the depot name
      * @param xmlFileName configuration's file name without path
      * @param filePath path where the configuration file to be updated is located
      * @return (int) exex return status
      */
      public int putConfig (String depotName, String userName, String xmlFileName, String filePath)
      {
        int retValue = ERR_FAILURE;

        // The two command forms differ only in the -u option.
        if (userName == null)
          {
            String [] cmds = {mivarexExecutable, "putconfig", "-p", depotName, "-r", xmlFileName, "-l", filePath};
            retValue = this.exec(cmds, null);
          }
        else
          {
            String [] cmds = {mivarexExecutable, "putconfig", "-u", userName, "-p", depotName, "-r", xmlFileName, "-l", filePath};
            retValue = this.exec(cmds, null);
          }

        return retValue;
      }

    /**
     * Run MivaRex commands from the Java object <code>String</code>
     *
     * @param xmlString (String)
     * @return int
     */
    public int runXML (String xmlString)
    {
	  int retValue = ERR_FAILURE;

      File xmlFile = null;
      PrintStream out = null;

      try
        {
          xmlFile = File.createTempFile ("xml", null);
          xmlFile.deleteOnExit();
          out = new PrintStream (new FileOutputStream (xmlFile));
        }
      catch(FileNotFoundException e)
        {
          return retValue;
        }
      catch(IOException e)
        {
          return retValue;
        }

      // Written as given plus a line separator, so the caller supplies the whole request document.
      out.println(xmlString);

      out.flush();
      out.close();



      String [] cmds = {mivarexExecutable, "xml", "-l", xmlFile.getAbsolutePath()};
	  IssueParser issueParser = new IssueParser();
      // Returns exec's status. The parser's results are not exposed.
      retValue = this.exec (cmds, null, issueParser);
      xmlFile.delete();
      return retValue;

    }


}
