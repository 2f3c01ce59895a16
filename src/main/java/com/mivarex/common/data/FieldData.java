/*
 * Describes one column of an issue listing. getColumnInformation turns field tags into FieldData
 * entries with the issue-number column forced to the front. getColumnLabels then overlays each
 * entry's label, data type and granularity from the depot's configuration schema. The data type
 * set there decides how displayValue renders a raw value and how comparisonValue converts it for
 * ordering. Both of those methods swallow any failure and still return a value.
 */
package com.mivarex.common.data;

import com.mivarex.common.Constants;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.DateTimeUtilities;

import java.util.ArrayList;
import java.util.List;

public class FieldData {
	// Accessors
	public String getFieldName() { return fieldName; }
	public void setFieldName(String fName) { fieldName = fName; }
	public String getColumnName() { return columnName; }
	public void setColumnName(String cName) { columnName = cName; }
	public int getWidth() { return width; }
	/**
	 * A null width keeps the default of 100. Any other text must parse as a decimal int, or
	 * Integer.valueOf throws NumberFormatException to the caller.
	 */
	public void setWidth(String width) { this.width = width == null ? DEFAULT_FIELD_WIDTH : Integer.valueOf(width).intValue(); }
	public String getDataType() { return dataType; }
	public void setDataType(String dType) { dataType = dType; }
	public String getGranularity() { return granularity; }
	public void setGranularity(String granularity) { this.granularity = granularity; }
	
	/**
	 * Returns the value after translating if appropriate.
	 * @param value - String value of the field
	 * @return String translation of value, or just the value itself
	 */
	public String displayValue(String value) {
		// Any exception in the branches below, such as a non-numeric value or a failed user
		// lookup, is dropped and the argument comes back unchanged. A null dataType matches no
		// branch.
		try {
			if (TIMESPAN_VALUE.equalsIgnoreCase(dataType)) {
				long lValue = Long.valueOf(value).longValue();
				// Rounds down to a multiple of 3 before dividing by 60. For example, 125 becomes
				// 123 and then the string 2.05.
				lValue = lValue - (lValue % 3);
				value = Double.toString(lValue / 60.0);

			} else if (TIMESTAMP_VALUE.equalsIgnoreCase(dataType)) {
				Long lValue = Long.valueOf(value);
				value = DateTimeUtilities.mivarexTimestampToDateTime(lValue);

			} else if (USER_VALUE.equalsIgnoreCase(dataType)) {
				// An unknown user number yields null and leaves the raw number as the displayed
				// value. The lookup loads the user tables on first use.
				UserData uData = UserData.getUserDataByUserNumber(value);
				if (uData != null) {
					value = uData.getName();
				}
			}
		} catch (Throwable t) {
		}
		return value;
	}

	/**
	 * Returns the value after translating if appropriate.
	 * @param value - Comparable value of the field
	 * @return Comparable translation of value, or just the value itself
	 */
	public Comparable comparisonValue(Comparable value) {
		Comparable result = value;
		try {
			// Unlike displayValue, this calls equalsIgnoreCase on dataType itself, so a null
			// dataType throws here, is caught, and the value is returned unconverted.
			if (dataType.equalsIgnoreCase(INTERNAL_VALUE)) {
				if (!(value instanceof Integer)) {
				    // The constant is the fallback: if the parse on the next line throws, result
				    // keeps it, so an unparseable input converts to Constants.SMALLEST_INTEGER
				    // rather than staying as given.
				    result = Constants.SMALLEST_INTEGER;
					result = Integer.valueOf(value.toString());
				}
			} else if (dataType.equalsIgnoreCase(TIMESPAN_VALUE)) {
				if (!(value instanceof Double)) {
				    // Uses the same fallback pattern as the internal branch, with
				    // Constants.SMALLEST_DOUBLE when the text is not a double.
				    result = Constants.SMALLEST_DOUBLE;
					result = Double.valueOf(value.toString());
				}
			}
		} catch (Throwable t) {
		}
		return result;
	}
	
	// Data
	protected String fieldName = "";
	protected String columnName = "";
	protected int width = DEFAULT_FIELD_WIDTH;
	protected String dataType = "";
	protected String granularity = "";

	// Data
	private String fid = "";
	private String label = "";
	private String reportWidth = "";
	private String listName = "";
	private String height = "";
	private String timespanUnit = "";
	private String value = "";
	private boolean prependLogMode;
	private boolean hidden;
	private boolean isLookupField = false;
	private int relationshipType;
	private List fieldValues;
	private String sortOrder = "";
	private String sortSeqNum = "";

	// Constants
	public static final int DEFAULT_FIELD_WIDTH = 100;
	private static final String fieldKey = "field";
	private static final String granularityKey = "granularity";
	private static final String issueNumberKey = "issueNum";
	private static final String labelKey = "label";
	private static final String nameKey = "name";
	private static final String templateKey = "template";
	private static final String typeKey = "type";
	private static final String widthKey = "width";

	/**
	 * These are the dataType values that displayValue and comparisonValue recognise; matching
	 * ignores case.
	 */
	private static final String USER_VALUE = "User";
	private static final String TIMESPAN_VALUE = "Timespan";
	private static final String TIMESTAMP_VALUE = "Timestamp";
	private static final String INTERNAL_VALUE = "internal";

	// Helper Routines
	public static List getColumnInformation(List fieldList, String depotName) {
		List columnNames = new ArrayList();
		boolean issueNumberFound = false;

		// Tags without a name attribute are skipped. A width attribute, when present, must be
		// numeric, because setWidth parses it.
		for (int findx = 0; findx < fieldList.size(); findx++) {
			XMLTag tag = (XMLTag)fieldList.get(findx);
			String fName = tag.getAttributeValue(nameKey);
			if (fName != null) {
				FieldData fData = new FieldData();
				fData.setFieldName(fName);
				fData.setColumnName(fName);
				String fWidth = tag.getAttributeValue(widthKey);
				if (fWidth != null) {
					fData.setWidth(fWidth);
				}
				// Only the first issueNum tag, in any letter case, moves to the front; later
				// duplicates stay where they are. For names status, issueNum, title the list
				// becomes issueNum, status, title.
				if ((!issueNumberFound) && fName.equalsIgnoreCase(issueNumberKey)) {
					columnNames.add(0, fData);
					issueNumberFound = true;
				} else {
					columnNames.add(fData);
				}
			}
		}

		// Make sure the issue number column is found
		if (!issueNumberFound) {
			// With no issueNum tag at all, a synthetic issue-number column with the default width
			// is inserted first, so the result always starts with it.
			FieldData fData = new FieldData();
			fData.setFieldName(issueNumberKey);
			fData.setColumnName(issueNumberKey);
			columnNames.add(0, fData);
		}

		return getColumnLabels(columnNames, depotName);
	}

	public static List getColumnLabels(List columnNames, String depotName) {
		// Runs a configuration-schema query for the depot. If it returns nothing, or its first tag
		// is not a template, the list is returned unchanged.
		StreamProcess process = new StreamProcess();
		List tagList = process.runGetConfigSchema(depotName);
		if (tagList.size() <= 0) {
			return columnNames;
		}
		XMLTag templateTag = (XMLTag)tagList.get(0);
		if (!templateTag.getName().equalsIgnoreCase(templateKey)) {
			return columnNames;
		}
		List fieldList = templateTag.getTags(fieldKey);
		// Updates the FieldData objects in place and returns the same list. For each column, only
		// the first field tag whose name matches, ignoring case, is used.
		for (int cnIndex=0; cnIndex < columnNames.size(); cnIndex++) {
			FieldData fData = (FieldData)columnNames.get(cnIndex);
			String fieldName = fData.getFieldName();
			for (int findx = 0; findx < fieldList.size(); findx++) {
				XMLTag fieldTag = (XMLTag)fieldList.get(findx);
				String name = fieldTag.getAttributeValue(nameKey);
				if ((name != null) && fieldName.equalsIgnoreCase(name)) {
					// Label, type and granularity are copied without the null check applied to the
					// name attribute. The dataType set here is what displayValue and
					// comparisonValue later branch on.
					fData.setColumnName(fieldTag.getAttributeValue(labelKey));
					fData.setDataType(fieldTag.getAttributeValue(typeKey));
					fData.setGranularity(fieldTag.getAttributeValue(granularityKey));
					break;
				}
			}
		}
		return columnNames;
	}	

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public List getFieldValues() {
		return fieldValues;
	}
	public void setFieldValues(List fieldValues) {
		this.fieldValues = fieldValues;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public boolean isLookupField() {
		return isLookupField;
	}
	public void setLookupField(boolean isLookupField) {
		this.isLookupField = isLookupField;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getListName() {
		return listName;
	}
	public void setListName(String listName) {
		this.listName = listName;
	}
	public boolean isPrependLogMode() {
		return prependLogMode;
	}
	public void setPrependLogMode(boolean prependLogMode) {
		this.prependLogMode = prependLogMode;
	}
	public int getRelationshipType() {
		return relationshipType;
	}
	public void setRelationshipType(int relationshipType) {
		this.relationshipType = relationshipType;
	}
	public String getReportWidth() {
		return reportWidth;
	}
	public void setReportWidth(String reportWidth) {
		this.reportWidth = reportWidth;
	}
	public String getTimespanUnit() {
		return timespanUnit;
	}
	public void setTimespanUnit(String timespanUnit) {
		this.timespanUnit = timespanUnit;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getSortSeqNum() {
		return sortSeqNum;
	}
	public void setSortSeqNum(String sortSeqNum) {
		this.sortSeqNum = sortSeqNum;
	}
	
}
