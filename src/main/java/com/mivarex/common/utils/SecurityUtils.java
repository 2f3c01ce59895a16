package com.mivarex.common.utils;

import com.mivarex.common.Constants;
import com.mivarex.common.MessageHandler;
import com.mivarex.common.process.StreamProcess;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class SecurityUtils {
	/**
	 * Cached once found; a null lookup result is retried on the next call, while an empty one is
	 * kept and yields no acclient.cnf file.
	 */
	public static String binPath;
	
  protected static final String NOT_AUTH = "(not authenticated)";
  protected static final String NOT_LOGGED_IN = "(not logged in)";
  protected static final String UNKNOWN = "(unknown)";
  protected static final String INACTIVE = "(inactive)";
  protected static final String USER_NOT_AUTH = "Not authenticated";

  /**
   * do a rudementary text search to see if the user is authenticated or not
   * 
   * @param message
   */
  public static boolean isUserAuthenticated(String message) {
    
    // check to see if user is authenticated
    if (message.indexOf(USER_NOT_AUTH) == -1)
      return true; // user is authenticated!
    return false;
  }
  
  /**
   * Textual comparison to check whether a login is valid.
   * 
   * @param message	the string to check
   * @return whether a login is valid
   */
  public static boolean isValidLogin(String message) {
  	// Any of the four markers anywhere in the text makes the login invalid; matching is
  	// case-sensitive and a null message throws.
  	if ((message.indexOf(NOT_AUTH) < 0) && (message.indexOf(NOT_LOGGED_IN) < 0) &&
  					(message.indexOf(UNKNOWN) < 0) && (message.indexOf(INACTIVE) < 0)) {
  		return true;
  	}
  	return false;
  }
  
  /**
   * Get the current server
   * 
   * @return the current server
   */
  public static String getCurrentServer() {
  	Vector servers = parseServers();
  	if (servers.isEmpty()) {
  		return null;
  	}
  	// The first server line in acclient.cnf is treated as current; generateServers writes entries
  	// in list order.
  	return (String) servers.firstElement();
  }

  private static File getAcClientFile() {
  	File acclientFile = null;
  	
  	if (binPath == null) {
  		StreamProcess sProcess = new StreamProcess();
  		binPath = sProcess.getMivarexBinPath();
  	}
  	if (binPath != null && !binPath.equals("")) {
  		acclientFile = new File(binPath + File.separator + "acclient.cnf");
  	}
  	return acclientFile;
  }
  
  /**
   * Parse the servers out of the acclient.cnf file.
   * 
   * @return a Vector of servers
   */
	
  public static Vector parseServers() {
    Vector servers = new Vector();  // items of type String
    try {
    	File acclientFile = getAcClientFile();
    	if (acclientFile == null) {
    		return servers;
    	}
      BufferedInputStream input = new BufferedInputStream(new FileInputStream(acclientFile));
      byte[] buffer = new byte[Constants.READ_BUFFER_SIZE];

      int bytesRead;
        
      StringBuffer acclientText = new StringBuffer();
      
      while ((bytesRead = input.read(buffer)) > 0) {
        // Bytes are decoded with the platform default charset.
        acclientText.append(new String(buffer, 0, bytesRead));
      }
      input.close();
      // Space is not a delimiter, so each line is one token including its spaces; blank lines
      // produce no token.
      StringTokenizer tkz = new StringTokenizer(acclientText.toString(), "\t\r\f\n");
      while (tkz.countTokens() != 0) {
        // Drops the 10-character "SERVERS = " prefix that generateServers writes, e.g. "SERVERS =
        // abc" gives "abc". Lines without it are skipped.
        String line = tkz.nextToken();
        if (line.startsWith("SERVERS = "))
          servers.add(line.substring(10));
      }
    }
    catch(FileNotFoundException e) {
			// After a read error the list is still empty, because tokens are added only once the
			// whole file has been read.
			System.err.println("FileNotFoundException!");
    }
    catch(IOException e) {
			System.err.println("IOException!");
    }
    return servers;
	}

  /**
   * Validate the username characters.
   * Returns true if every character is one of the allowed ones:
   * [a-z,A-Z,0-9,_,@,.,-,space]
   * 
   */
  public static boolean isUserNameContainInvalidChars(String userName) {
    // Returns true when every character is allowed and false at the first disallowed one; an empty
    // name returns true. Character.isDigit also accepts non-ASCII digits.
    boolean invalidCharacterFound = false;
    char character;
    for (int i = 0; i < userName.length(); i++) {
        character = userName.charAt(i);

      /**
       * Usernames may contain the following special characters:
       * [_,@,.,-,space]
       */
      if (character != '_' && character != '@' && character != '.' && character != '-' && character != ' ') {
        // now check for regular alpha-numx characters.
        if (((character < 'a') || (character > 'z'))
            && ((character < 'A') || (character > 'Z'))
            && !Character.isDigit(character)) {
          invalidCharacterFound = true;
          break;
        }
      }
    }
    return !invalidCharacterFound;
  }

  /**
   * Generate the serves to the acclient.cnf file.
   * 
   * @param servers a Vector of servers
   */
	public static void generateServers(Vector servers) {
		try {
			File acclientFile = getAcClientFile();
			if (acclientFile == null) {
				return;
			}
			// Replaces the whole file; an empty vector leaves it empty, and a missing directory is
			// silently ignored.
			PrintStream out = new PrintStream(new FileOutputStream(acclientFile));
			for (int i = 0; i < servers.size(); i++) {
				out.println("SERVERS = " + servers.elementAt(i));
				out.flush();
			}
			out.close();
		}
		catch (FileNotFoundException e) {
		}
	}
  
  /**
   * Test isValid UserName for length (at least 1) and validate their are no invalid characters in the user name.
   * If an error is encountered an error dialog is raised identifying the problem.
   */
  public static boolean isUserNameValid(String userName) {

    // check the length
    if (userName.length() < 1) {
    	// Each failure shows an error dialog before returning false; a null name throws.
    	MessageHandler.showErrorMessage("User Name must contain at least 1 character.");
      return false;
    }

    // check to see if user name contaions any Invalid Characters
    if (!isUserNameContainInvalidChars(userName)) {
    	MessageHandler.showErrorMessage("User Name is invalid.");
      return false;
    }
    return true;
  }

}
