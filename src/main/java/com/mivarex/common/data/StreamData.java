/*
 * Describes a stream and its basis stream, with flags parsed from text. convertStreamVersion
 * rewrites a version string using a table of StreamData keyed by the text before the slash.
 */
package com.mivarex.common.data;

import java.util.Hashtable;

public class StreamData {
	// Accessors
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getBasisName() { return basisName; }
	public void setBasisName(String bName) { basisName = bName; }
	public String getBasisNumber() { return basisNumber; }
	public void setBasisNumber(String bNumber) { basisNumber = bNumber; }
	public String getDepotName() { return depotName; }
	public void setDepotName(String depotName) { this.depotName = depotName; }
	public String getIsDynamic() { return isDynamic; }
	/**
	 * A null argument restores the default "true"; other text is stored as given.
	 */
	public void setIsDynamic(String isDynamic) { this.isDynamic = isDynamic == null ? "true" : isDynamic; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getBasisStreamTime() { return basisStreamTime; }
	public void setBasisStreamTime(String basisStreamTime) { this.basisStreamTime = basisStreamTime; }
	public boolean isHidden() { return isHidden; }
	/**
	 * Only "true", in any letter case, sets the flag; null or any other text clears it.
	 */
	public void setHidden(String isHidden) { this.isHidden = isHidden == null ? false : isHidden.equalsIgnoreCase("true"); }

	// Static Helper Routine
	public static String convertStreamVersion(String version, Hashtable streams) {
		// Strings shorter than three characters, or whose first slash is missing or at the start,
		// come back unchanged.
		if ((version == null) || (version.length() < 3)) {
			return version;
		}
		int index = version.indexOf("/");
		if (index < 1) {
			return version;
		}
		String stream = version.substring(0, index);
		String versionNumber = version.substring(index+1);
		// Only the first slash splits the string. For "5/12", with streams mapping "5" to a
		// StreamData named "dev", the result is "dev/12"; an unknown or unnamed stream keeps
		// "5/12".
		StreamData sData = (StreamData)streams.get(stream);
		if ((sData != null) && sData.getName().length() > 0) {
			stream = sData.getName();
		}
		version = stream.concat("/").concat(versionNumber);
		return version;
	}

	// Data
	protected String name = "";
	protected String number = ""; 
	protected String basisName = "";
	protected String basisNumber = "";
	protected String depotName = "";
	protected String isDynamic = "true";
	protected String type = "";
	protected String basisStreamTime = "";
	protected boolean isHidden = false;

	// Constants
	public static final String WORKSPACE_TYPE = "workspace";
	public static final String SNAPSHOT_TYPE = "snapshot";
	public static final String DYNAMIC_TYPE = "normal";
	public static final String PASS_THROUGH_TYPE = "passthrough";
}
