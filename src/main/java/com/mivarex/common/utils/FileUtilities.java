package com.mivarex.common.utils;

import com.mivarex.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

public class FileUtilities {
	
	/**
	 * True when destination equals source or lies below it by whole path components: "/a/b"
	 * contains "/a/b/c" but not "/a/bc".
	 */
	public static boolean withinPath(String source, String destination) {
		boolean inPath = false;

		if ((source == null) || (source.length() <= 0) || (destination == null) || (destination.length() < source.length()))
			return inPath;

		// Case is ignored only on Windows; elsewhere "/A" and "/a" differ.
		if (Constants.IS_WINDOWS_OS) {
			inPath = destination.toLowerCase().startsWith(source.toLowerCase());
		} else {
			inPath = destination.startsWith(source);
		}
		char sourceChar = source.charAt(source.length() - 1);
			
		// A prefix match counts only if the next destination character is a separator, unless
		// source already ends in one or the lengths are equal.
		if (inPath && !isPathSeparator(sourceChar) && (destination.length() != source.length())) {
			char destinationChar = destination.charAt(source.length());
			if (!isPathSeparator(destinationChar))
				inPath = false;
		}

		return inPath;
	}
	
	public static boolean isPathSeparator(char value) {
		return ((value == '/') || (value == '\\'));
	}
	
	public static String replaceCurrentDate(String fileName) {
		String tfPath = null;
		try {
			String oldBuffer = readFromFile(fileName);
			long currentTime = System.currentTimeMillis() / 1000L;
			// Every "CUR_DATE" becomes seconds since the epoch; the source file is left as is and
			// the result goes to a new temporary file, or null on any failure.
			String newBuffer = StringUtilities.replaceAll(oldBuffer, "CUR_DATE", Long.toString(currentTime));
			tfPath = createTemporaryFile(newBuffer);
		} catch (Exception e) {
			tfPath = null;
		}
		return tfPath;
	}
	
	public static String readFromFile(String fileName) throws FileNotFoundException, IOException {
		StringBuffer inputBuffer = new StringBuffer();
		FileInputStream input = new FileInputStream(fileName);
		byte[] buffer = new byte[Constants.READ_BUFFER_SIZE];

		int bytesRead;
		try {
			// read returns -1 at end of file, which ends the loop.
			while ((bytesRead = input.read(buffer)) > 0) {
				inputBuffer.append(StringUtilities.getString(buffer,bytesRead));
			}
		} finally {
			input.close();
		}
		return inputBuffer.toString();
	}
	
	/**
	 * Write given contents to given file.
	 * 
	 * @param file		file to write into
	 * @param data		data to write into file - either a list of strings or a single line string
	 * @throws FileNotFoundException
	 */
	public static void writeToFile(File file, Object data) throws FileNotFoundException {
		// Truncates any existing file; null data leaves it empty.
		PrintStream printStream = new PrintStream(new FileOutputStream(file));
    if (data instanceof Collection) {
      // write each line
      Iterator iter = ((Collection) data).iterator();
      while (iter.hasNext()) {
        // One element per line, written through toString.
        printStream.println(iter.next().toString());
      }
    } else if (data != null) {
      printStream.println(data);
    }
		printStream.close();
	}

	public static String createTemporaryFile() {
		return createTemporaryFile(null);
	}
	
	/**
	 * Creates a temporary file and writes the given data to the file.
	 * 
	 * @param data		data to write into file - either a list of strings or a single line string
	 * 
	 * @return absolute file name of created temporary file; null upon failure
	 */
	public static String createTemporaryFile(Object data) {
		File tempFile = null;
		try {
			tempFile = File.createTempFile("tmp", null);
			// Registered before writing so the file is removed at JVM exit even if the caller
			// never deletes it.
			tempFile.deleteOnExit();
			writeToFile(tempFile, data);
		} catch (Exception e) {
      // On failure the partly written file is removed at once and null is returned.
      if (tempFile != null) {
        tempFile.delete();
      }
			tempFile = null;
		}
		return ((tempFile == null) ? null : tempFile.getAbsolutePath());
	}

	/**
	 * @return true when the whole source was copied; false on any I/O or security error
	 */
	public static boolean copyFile(File srcfile, File destfile) {
		byte[] bytearray = new byte[512];
    int len = 0;
		FileInputStream input = null;
		FileOutputStream output = null;
    	
		// All I/O and security errors are caught and reported through the result.
		try {
			destfile.createNewFile();
			input = new FileInputStream(srcfile);
			output = new FileOutputStream(destfile);
			while ((len = input.read(bytearray)) != -1) {
				output.write(bytearray,0,len);
			}
			input.close();
			output.close();
			return true;
		} catch (FileNotFoundException exc) {
		} catch (SecurityException exc) {
		} catch (IOException exc) {
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException exc) {
			}
		}
		return false;
	}
	
  /**
   * Compare whether two paths are equal.
   * Paths are said to be equal if their normalized path names are identical.
   * If either of the path strings is null or empty or the destination is
   * shorter in length than the source, the method will return false.
   * 
   * 
   * @param source the source string representing a path
   * @param destination the destination string representing a path
   * @return true if the paths are equal and false otherwise
   */
  public static boolean comparePaths(String source, String destination) {
    boolean inPath = false;

    if ((source == null) || (source.length() <= 0) || (destination == null)
        || (destination.length() < source.length()))
      return inPath;

    File sourceFile = new File(source);
    File destinationFile = new File(destination);

    // File.compareTo compares the path strings lexicographically without touching the filesystem
    // or resolving "..", and ignores case on Windows.
    if (sourceFile.compareTo(destinationFile) == 0)
      inPath = true;

    return inPath;
  }
}
