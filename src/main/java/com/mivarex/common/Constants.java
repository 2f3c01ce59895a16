/*
 * Collects shared constant values: markup and separator characters, file status and type words,
 * search modes with numeric ids, labels and command-line flags, HTML entity pairs, authentication
 * method names, and object type names with numeric ids. Every field is public static final. A few
 * are computed once when the class loads, from File.separator and system properties, so they match
 * the JVM the code runs on rather than being fixed text.
 */
package com.mivarex.common;

import java.io.File;

public class Constants {

	public static final String EMPTY_STRING = "";

	public static final String SPACE_STRING = " ";

	public static final char SPACE_CHARACTER = ' ';

	public static final String EQUALS_STRING = "=";

	public static final String DOUBLE_QUOTE_STRING = "\"";

	public static final char RETURN_CHARACTER = '\r';

	public static final char SLASH_CHARACTER = '/';

	public static final char BACKSLASH_CHARACTER = '\\';

	public static final char TAB_CHARACTER = '\t';

	public static final char LESS_THAN_CHARACTER = '<';

	public static final char MORE_THAN_CHARACTER = '>';

	public static final char AMPERSAND_CHARACTER = '&';

	public static final String TRUE_STRING = "true";

	public static final String FALSE_STRING = "false";

	public static final String YES_STRING = "yes";

	public static final String NO_STRING = "no";

	public static final String ENABLED_STRING = "Enabled";

	public static final String DISABLED_STRING = "Disabled";

	public static final String AUTO_STRING = "Auto";

	public static final String UNIX_STRING = "Unix";

	public static final String WINDOWS_STRING = "Windows";

	/**
	 * A single boxed zero created with new Long, so it is a distinct object from Long.valueOf(0L);
	 * compare it with equals, not ==.
	 */
	public static final Long ZERO_LONG = new Long(0L);

	/**
	 * Status words are stored exactly as written, including the shortened "no such elem", so text
	 * matched against them must use this spelling.
	 */
	public static final String NO_SUCH_ELEMENT_STATUS = "no such elem";

	public static final String MEMBER_STATUS = "member";

	public static final String BACKED_STATUS = "backed";

	public static final String MODIFIED_STATUS = "modified";

	public static final String KEPT_STATUS = "kept";

	public static final String STALE_STATUS = "stale";

	public static final String OVERLAP_STATUS = "overlap";

	public static final String EXTERNAL_STATUS = "external";

	public static final String MISSING_STATUS = "missing";

	public static final String DEFUNCT_STATUS = "defunct";

	public static final String TEXT_TYPE = "text";

	public static final String LINK_TYPE = "link";

	public static final String BINARY_TYPE = "binary";

	/**
	 * Both separators are a forward slash on every platform, unlike the File.separator used in the
	 * prefixes below.
	 */
	public static final String STREAM_VERSION_SEPARATOR = "/";

	public static final char COMMON_PATH_SEPARATOR = '/';

	/**
	 * Dot followed by the platform separator: "./" on Unix-like systems and ".\" on Windows, two
	 * characters either way.
	 */
	public static final String TWO_CHARACTER_RELATIVE_PATH_PREFIX = new StringBuffer().append(".").append(File.separator)
			.toString();

	/**
	 * The separator is prepended to the two-character prefix, giving for example "/./" on
	 * Unix-like systems. It reads the field above, so it must stay declared after it; a forward
	 * reference by simple name does not compile.
	 */
	public static final String THREE_CHARACTER_RELATIVE_PATH_PREFIX = new StringBuffer().append(File.separator).append(
			TWO_CHARACTER_RELATIVE_PATH_PREFIX).toString();
			
	/**
	 * Always a bare line feed, while LINE_SEPARATOR further down is the platform's, which is
	 * "\r\n" on Windows.
	 */
	public static final char NEW_LINE_CHARACTER = '\n';
			
	public static final String NEW_LINE_STRING = "\n";

	public static final String TAB_STRING = "\t";

	public static final int READ_BUFFER_SIZE = 1024;

	public static final String TEMPORARY_FILE_PREFIX = "tmp";

	/**
	 * Read once at class load; startsWith is case-sensitive, so only an os.name beginning exactly
	 * with "Windows" sets this true.
	 */
	public static final boolean IS_WINDOWS_OS = System.getProperty("os.name").startsWith("Windows");

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Search modes use ids 0 to 16, each once, but not in declaration order: ALL is 9 while
	 * EXTERNAL is 0. Most modes pair an id with a label and a flag; recursive has no label, and
	 * external recursive has only an id.
	 */
	public static final int ALL_SEARCH_ID = 9;

	public static final String ALL_SEARCH_STRING = "ALL Search";

	public static final String ALL_SEARCH_OPTION = "-a";

	public static final int EXTERNAL_SEARCH_ID = 0;

	public static final String EXTERNAL_SEARCH_STRING = "External Search";

	public static final String EXTERNAL_SEARCH_OPTION = "-x";

	public static final int PENDING_SEARCH_ID = 1;

	public static final String PENDING_SEARCH_STRING = "Pending Search";

	public static final String PENDING_SEARCH_OPTION = "-p";

	public static final int MODIFIED_SEARCH_ID = 2;

	public static final String MODIFIED_SEARCH_STRING = "Modified Search";

	/**
	 * Flags are case-sensitive: "-m" is modified and "-M" missing, "-d" default group and "-D"
	 * defunct.
	 */
	public static final String MODIFIED_SEARCH_OPTION = "-m";

	public static final int KEPT_SEARCH_ID = 3;

	public static final String KEPT_SEARCH_STRING = "Kept Search";

	public static final String KEPT_SEARCH_OPTION = "-k";

	public static final int NON_MEMBER_SEARCH_ID = 4;

	public static final String NON_MEMBER_SEARCH_STRING = "Non-Member Search";

	public static final String NON_MEMBER_SEARCH_OPTION = "-n";

	public static final int DEFAULT_GROUP_SEARCH_ID = 5;

	public static final String DEFAULT_GROUP_SEARCH_STRING = "Default Group Search";

	public static final String DEFAULT_GROUP_SEARCH_OPTION = "-d";

	public static final int OVERLAP_SEARCH_ID = 6;

	public static final String OVERLAP_SEARCH_STRING = "Overlap Search";

	public static final String OVERLAP_SEARCH_OPTION = "-o";

	public static final int MODIFIED_IN_DEFAULT_GROUP_SEARCH_ID = 7;

	public static final String MODIFIED_IN_DEFAULT_GROUP_SEARCH_STRING = "Modified in Default Group";

	/**
	 * A two-letter flag, unlike the single-letter ones around it.
	 */
	public static final String MODIFIED_IN_DEFAULT_GROUP_SEARCH_OPTION = "-md";

	public static final int DEFUNCT_SEARCH_ID = 8;

	public static final String DEFUNCT_SEARCH_STRING = "Defunct Search";

	public static final String DEFUNCT_SEARCH_OPTION = "-D";

	public static final int SELECTED_STATUS_ID = 10;

	public static final String SELECTED_STATUS_STRING = "Selected Status";

	public static final String SELECTED_STATUS_OPTION = "";

	public static final int RECURSIVE_SEARCH_ID = 11;

	public static final String RECURSIVE_SEARCH_OPTION = "-R";

	public static final int EXTERNAL_RECURSIVE_SEARCH_ID = 12;

	public static final int DEEP_OVERLAP_SEARCH_ID = 13;

	public static final String DEEP_OVERLAP_SEARCH_STRING = "Deep Overlap Search";

	public static final String DEEP_OVERLAP_SEARCH_OPTION = "-B";

	public static final int STRANDED_SEARCH_ID = 14;

	public static final String STRANDED_SEARCH_STRING = "Stranded Search";

	public static final String STRANDED_SEARCH_OPTION = "-i";

	public static final int MISSING_SEARCH_ID = 15;

	public static final String MISSING_SEARCH_STRING = "Missing Search";

	public static final String MISSING_SEARCH_OPTION = "-M";
	
	public static final int UNDERLAP_SEARCH_ID = 16;

	public static final String UNDERLAP_SEARCH_STRING = "Underlap Search";

	public static final String UNDERLAP_SEARCH_OPTION = "-U";	
	
	/**
	 * HTML replacements for a line break and a space.
	 */
	public static final String QUOTED_NEW_LINE = "<br>";

	public static final String QUOTED_SPACE = "&nbsp;";

	/**
	 * Tag fragments: OPEN_START_TAG + "b" + CLOSE_START_TAG gives "<b>", and OPEN_END_TAG + "b" +
	 * CLOSE_END_TAG gives "</b>".
	 */
	public static final String OPEN_START_TAG = "<";

	public static final String CLOSE_START_TAG = ">";

	public static final String OPEN_END_TAG = "</";

	public static final String CLOSE_END_TAG = ">";

	public static final String AMPERSAND_STRING = "&";

	public static final String LESS_THAN_STRING = "<";

	public static final String GREATER_THAN_STRING = ">";

	public static final String APOSTROPHE_STRING = "'";

	public static final String QUOTED_AMPERSAND = "&amp;";

	public static final String QUOTED_LESS_THAN = "&lt;";

	public static final String QUOTED_GREATER_THAN = "&gt;";

	public static final String QUOTED_APOSTROPHE = "&apos;";

	public static final String QUOTED_DOUBLE_QUOTE = "&quot;";

	/**
	 * Equals the number of rows in QUOTED_ARRAY; change both together when adding or removing an
	 * entity.
	 */
	public static final int NUM_QUOTED_CHARACTERS = 5;

	/**
	 * Column indexes into a QUOTED_ARRAY row: 0 holds the raw character and 1 its entity, so
	 * QUOTED_ARRAY[1][QUOTED_CHARACTER_INDEX] is "&lt;".
	 */
	public static final int SINGLE_CHARACTER_INDEX = 0;

	public static final int QUOTED_CHARACTER_INDEX = 1;

	/**
	 * Keep the ampersand row first. If the rows are applied in sequence, escaping "&" later would
	 * turn "&lt;" into "&amp;lt;".
	 */
	public static final String QUOTED_ARRAY[][] = new String[][] {
			{ AMPERSAND_STRING, QUOTED_AMPERSAND },
			{ LESS_THAN_STRING, QUOTED_LESS_THAN },
			{ GREATER_THAN_STRING, QUOTED_GREATER_THAN },
			{ APOSTROPHE_STRING, QUOTED_APOSTROPHE },
			{ DOUBLE_QUOTE_STRING, QUOTED_DOUBLE_QUOTE } };

	/**
	 * Attribute keys for the current user and date.
	 */
	public static final String CURRENT_USER_ATTRIBUTE = "CUR_USER";

	public static final String CURRENT_DATE_ATTRIBUTE = "CUR_DATE";

	public static final String MIVAREX_LOGIN_AUTHMETHOD = "mivarex_login";

	public static final String CUSTOM_AUTHMETHOD = "custom";

	public static final String TRADITIONAL_AUTHMETHOD = "traditional";

	/**
	 * Boxed Integer.MIN_VALUE, -2147483648, so every int value compares greater than or equal to
	 * it.
	 */
	public static final Integer SMALLEST_INTEGER = new Integer(Integer.MIN_VALUE);

	public static final Double SMALLEST_DOUBLE = new Double(Double.MIN_VALUE);
	
	/**
	 * Type names pair with ids 1 to 4 below in the same order; the stream name is "normal", and no
	 * type has id 0.
	 */
	public static final String WSPACE_TYPE = "workspace";

	public static final String SNAPSHOT_TYPE = "snapshot";
	
	public static final String STREAM_TYPE = "normal";
	
	public static final String PASS_THROUGH_TYPE = "passthrough";
	
	public static final int WSPACE_TYPE_ID = 1;

	public static final int SNAPSHOT_TYPE_ID = 2;
	
	public static final int STREAM_TYPE_ID = 3;
	
	public static final int PASS_THROUGH_TYPE_ID = 4;	
	
	

}
