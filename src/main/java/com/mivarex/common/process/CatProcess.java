package com.mivarex.common.process;

import com.mivarex.common.Constants;
import com.mivarex.common.MessageHandler;
import com.mivarex.common.data.NameData;
import com.mivarex.common.parsers.NameParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Extension of RunProcess to allow subclasses to run commands against the MivaRex Server.
 */
public class CatProcess extends RunProcess
  {

  /**
   * Delegates with isSilent false, so a failing command shows its error text.
   */
  public String catFile (String streamNameVersion, String elementId, String elementName)
    {
      return this.catFile (streamNameVersion, elementId, elementName, false);
    }

  /**
   * Retrieves the specified file
   * @param streamNameVersion (String) stream name / number or (pi)version of file e.g. 100/3
   * @param elementId (String) the element ID of the file
   * @param elementName (String) name of file
   */
  public String catFile (String streamNameVersion, String elementId, String elementName, boolean isSilent)
    {
      File localFile = null;

      try
        {
          // The suffix keeps the element name. For "Foo.java" the file is cat<random
          // digits>Foo.java.
          localFile = File.createTempFile ("cat", elementName);
          localFile.deleteOnExit();
        }
      catch(Exception e)
        {
          return null;
        }

       String [] commandArray = {mivarexExecutable, "cat", "-v", streamNameVersion, "-e", elementId};

       // execNoWait only starts the process. processCatOutput copies stdout into the file and
       // collects the exit status.
       int commandStatus = this.execNoWait(commandArray, null);
       if (commandStatus == ERR_SUCCESS)
         commandStatus = processCatOutput (localFile, isSilent);

       // Any nonzero status, including processCatOutput's negative codes, deletes the file and
       // yields null.
       if (commandStatus != ERR_SUCCESS)
         {
          localFile.delete();
          localFile = null;
         }

       return (localFile == null ? null : localFile.getAbsolutePath());
    }

  public String catFileByPath (String streamNameVersion, String elementPath, String elementName, String depotName, boolean isSilent)
  {
    // Passes a null element id, so the path form of the command is used.
    return catFile (streamNameVersion, null, elementPath, elementName, depotName, isSilent);
  }

  /**
 * Retrieves the specified file
   * @param streamNameVersion (String) stream name / number or (pi)version of file e.g. 100/3
   * @param elementId (String) the element ID of the file
   * @param elementName (String) name of file
   */
  public String catFile (String streamNameVersion, String elementId, String elementName, String depotName, boolean isSilent)
  {
    // Passes a null path, so elementId selects the element.
    return catFile (streamNameVersion, elementId, null, elementName, depotName, isSilent);
  }


  /**
   * Retrieves the specified file
   * @param streamNameVersion (String) stream name / number or (pi)version of file e.g. 100/3
   * @param elementId (String) the element ID of the file
   * @param elementName (String) name of file
   */
  public String catFile (String streamNameVersion, String elementId, String elementPath, String elementName, String depotName, boolean isSilent)
    {
      File localFile = null;

      try
        {
          localFile = File.createTempFile ("cat", elementName);
          localFile.deleteOnExit();
        }
      catch(Exception e)
        {
          return null;
        }

      Vector cmdVector = new Vector();
      cmdVector.add (mivarexExecutable);
      cmdVector.add ("cat");
      cmdVector.add ("-v");
      cmdVector.add (streamNameVersion);
      cmdVector.add("-p");
      cmdVector.add (depotName);

      // An id takes precedence. The path is used only when the id is null or empty.
      if ((elementId != null) && (!elementId.equals("")))
       {
         cmdVector.add("-e");
         cmdVector.add(elementId);
       }
      else
        {
          cmdVector.add(elementPath);
        }

      // A typed array is passed so toArray returns String[] for the cast.
      String [] commandArray = (String[])cmdVector.toArray(new String [0]);

       int commandStatus = this.execNoWait(commandArray, null);
       if (commandStatus == ERR_SUCCESS)
         commandStatus = processCatOutput (localFile, isSilent);

       if (commandStatus != ERR_SUCCESS)
         {
          localFile.delete();
          localFile = null;
         }

       return (localFile == null ? null : localFile.getAbsolutePath());
    }

/**
 * Retrieves the specified file to the specified directory then returns the complete path of the loacal file.
 * @param fileName (String) file name
 * @param fileDirectory (String) path of directory in which to create the file
 * @param versionNumber (String) stream name / number or (pi)version of file e.g. 100/3
 * @return Return null when the process to cat a file in the directory  does not complete successfully, otherwise return complete path of the local file.
 */
public String catFileInDirectory(String fileName, String fileDirectory, String versionNumber){
    //create a temporary file
    File localFile = null;
    try {
        localFile = File.createTempFile("cat",fileName);
        localFile.deleteOnExit();
    }
    catch (Exception e) { return null; }

	   //obtain the file from the specified versionNumber
    String[ ] commandArray = { RunProcess.mivarexExecutable, "cat", "-v", versionNumber, fileName };

    int commandStatus = this.execNoWait(commandArray, fileDirectory);

	   //create stream to read the output from the MivaRex process, and then stream the data in a file
    if (commandStatus == ERR_SUCCESS)
       commandStatus = processCatOutput(localFile,false);

    if (commandStatus != ERR_SUCCESS) {
       localFile.delete();
       localFile = null;
    }
    return ((localFile == null) ? null : localFile.getAbsolutePath());
}


  /**
  * Cat an element onto a file
  */
  protected int processCatOutput (File localFile, boolean isSilent)
    {
      int commandStatus;
      BufferedOutputStream out = null;
      try
        {
          // set up error handler - a thread is used because
          // if the stderr buffer is full it will block the
          // process until it is cleared
          StringBuffer errorString = new StringBuffer();
          // stderr is drained on this thread while stdout is copied below.
          InputStreamReaderThread errorThread = new InputStreamReaderThread
              (this, this.error, errorString);
          errorThread.start();

          out = new BufferedOutputStream (new FileOutputStream (localFile));
          byte [] buffer = new byte [Constants.READ_BUFFER_SIZE];
          int bytesRead = 0;


          // Copies stdout in 1024-byte chunks until read reports end of stream.
          while((bytesRead = this.input.read(buffer)) > 0)
            {
              out.write(buffer, 0, bytesRead);
            }

         if (out != null)
          {
            out.flush();
            out.close();
          }

        // wait for the error reader to finish
        errorThread.join();

        // wait for process to finish
        this.runProcess.waitFor();
        // Read only after waitFor, since exitValue needs a finished process.
        commandStatus = this.runProcess.exitValue();

        if (commandStatus != ERR_SUCCESS)
          {
            String errorMessageText = errorString.toString();
            // Shown only when not silent and stderr had text. A failure with empty stderr shows
            // nothing.
            if ((!isSilent) && (errorMessageText.length() > 0))
               MessageHandler.showErrorMessage (errorMessageText);
          }
      }
    catch(IOException e)
      {
        // ERR_PROCESS_HAS_NO_OUTPUT marks an I/O failure while copying and
        // ERR_PROCESS_WAIT_TERMINATED an interrupted wait. Both are nonzero, so callers delete the file.
        commandStatus = ERR_PROCESS_HAS_NO_OUTPUT;
      }
    catch(InterruptedException e)
      {
        commandStatus = ERR_PROCESS_WAIT_TERMINATED;
      }
    finally
      {
        try
          {
            if (out != null)
              out.close();
          }
        catch(IOException e)
          {
          }
      }

      return commandStatus;

    }


  /**
   * Retrieves the file name corresponding to depotName, streamNumVersion and fileEID.
   * @param depotName (String) the depot  name of element e.g. MyDepot
   * @param streamNumVersion (String) stream name / number or (pi)version of file e.g. 100/3
   * @param fileEID (String) the EID of the element
   * @return null, if the process to get file name does not execute successfully and otherwise returns the file name
   * of the element
   *
   */
  public String getFileName(String depotName, String streamNumVersion, String fileEID) {
      String fileName = "";

      //compose mivarex command and execute process to retrieve file name
      String[ ] cmds = {mivarexExecutable,"name","-e", fileEID,"-p",depotName,"-v", streamNumVersion };
      int commandStatus = this.exec(cmds,null, false);

      if (commandStatus == ERR_SUCCESS) {
      fileName = this.getResponseText().toString();
      // Server paths use '/' and are turned into the local separator, then trimmed of the trailing
      // newline. Example: "src/A.java\n" becomes "src\A.java" on Windows.
      fileName = fileName.replace('/',File.separatorChar);
      return fileName.trim();
    }
      else { return null;} //otherwise return null
}

  public String getFileName (String streamNameVersion, String fileEID)
    {
      String fileName = "";

      // Same as the depot form above, without the -p option.
      String [] cmds = {mivarexExecutable, "name", "-e", fileEID, "-v", streamNameVersion };

      int commandStatus = this.exec (cmds, null, false);

      if (commandStatus == ERR_SUCCESS)
        {
          fileName = this.getResponseText().toString();
          fileName = fileName.replace('/', File.separatorChar);
          return fileName.trim();
        }
      else
        {
          return null;
        }

    }


  /**
   * Retrieves the name data corresponding to the depotName, streamNumVersion and fileEID
 * @param depotName depot  name of element e.g. MyDepot
 * @param streamNumVersion stream name / number or (pi)version of file e.g. 100/3
 * @param fileEID the EID of the element
 * @return <code> NameData </code> or null, if the mivarex name -fx option does not succeed
 */
 public NameData getFileNameData(String depotName, String streamNumVersion, String fileEID) {
    //create mivarex commands -fx option: xml output that contains the name of the file
    String[ ] cmds = {mivarexExecutable,"name","-fx","-e", fileEID,"-p",depotName,"-v",streamNumVersion};
    NameParser nameParser= new NameParser();

    // -fx asks for XML output, which NameParser reads. A nonzero status returns null.
    int commandStatus = this.exec(cmds,null, nameParser); //run process

return ((commandStatus == ERR_SUCCESS) ? nameParser.getNameData() : null);

}
  /**
   * Retreive the specified payload
   * @param version (String) stream name / number or (pi)version of file e.g. 100/3
   * @param elementPath (String) the path of the file
   * @return A byte containing the payload
   */
  public byte[] getFileContentByFilePath (String version, String elementPath, String depotName)
   {
      String [] commandArray = {mivarexExecutable, "cat", "-v", version, "-p", depotName, elementPath};
      return this.getContent (commandArray);
   }


  /**
   * Retreive the specified payload
   * @param streamNameVersion (String) stream name / number or (pi)version of file e.g. 100/3
   * @param elementId (String) the element ID of the file
   * @return payload
   */
  public byte[] getFileContent (String streamNameVersion, String elementId, String depotName)
    {
       String [] commandArray = {mivarexExecutable, "cat", "-v", streamNameVersion,
                                 "-p" , depotName, "-e", elementId};
       return this.getContent (commandArray);
    }


  /**
    * Cat an element and return the payload
    * @param commandArray (String []) command string
    * @return (byte [])
    */
    private byte [] getContent (String [] commandArray)
       {
            // Unlike catFile, a failed start yields an empty array, not null.
            int commandStatus = this.execNoWait(commandArray, null);
            byte content [] = new byte [0];

            if (commandStatus == ERR_SUCCESS)
              {
                try
                  {
                    // set up error handler - a thread is used because
                    // if the stderr buffer is full it will block the
                    // process until it is cleared
                    StringBuffer errorString = new StringBuffer();
                    InputStreamReaderThread errorThread = new InputStreamReaderThread
                        (this, this.error, errorString);
                    errorThread.start();

					// The whole payload is held in memory.
					ByteArrayOutputStream output = new ByteArrayOutputStream();

                    BufferedOutputStream out = new BufferedOutputStream (output);
                    byte [] buffer = new byte [Constants.READ_BUFFER_SIZE];
                    int bytesRead = 0;

                    while((bytesRead = this.input.read(buffer)) > 0)
                      {
                        out.write(buffer, 0, bytesRead);
                      }

                   if (out != null)
                    {
                      out.flush();
                      out.close();

                     // Assigned only after the full stream is read, so an IOException while
                     // reading leaves the array empty. A nonzero exit status afterwards empties it
                     // again.
                     content = output.toByteArray();
                    }

                  // wait for the error reader to finish
                  errorThread.join();

                  // wait for process to finish
                  this.runProcess.waitFor();
                  commandStatus = this.runProcess.exitValue();
                  if (commandStatus != ERR_SUCCESS)
                    content = new byte [0];
                }
              catch(IOException e)
                {
                  commandStatus = ERR_PROCESS_HAS_NO_OUTPUT;
                }
              catch(InterruptedException e)
                {
                  commandStatus = ERR_PROCESS_WAIT_TERMINATED;
                }

              }

             return content;

          }


}
