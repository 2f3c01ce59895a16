/*
 * Builds the transactions of a history response. Each transaction element becomes a
 * TransactionData, and each version element inside it becomes a VersionData added to that
 * transaction. The text of comment and issueNum elements fills the transaction comment and the
 * version's issue numbers. The parse also records the depot from the first other element that
 * carries a depot attribute. After parsing, convertVersionData may be called to fill the name
 * forms of the version fields from the cached streams of that depot; until then only the number
 * forms are set.
 */
package com.mivarex.common.parsers;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.StreamData;
import com.mivarex.common.data.TransactionData;
import com.mivarex.common.data.VersionData;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *  This is the parser for the hist command response provided by MivaRex.
 */
public class HistoryParser extends MivaRexHandler
{
	/** One TransactionData per transaction tag, in document order. */
	private Vector historyDataCollection = new Vector();

	/** The depot named by the root element */
	private String depotName = null;

	/**
	 * The transaction being read. A version element outside one is ignored, and only transactions
	 * whose end tag arrives are collected.
	 */
	private TransactionData currentTransaction = null;

	/**
	 * The version being read, which receives the issueNum text; it is reset at each version end
	 * tag.
	 */
	private VersionData currentVersion = null;

	/** Text of the comment or issueNum tag being read, null outside them */
	private StringBuffer content = null;

	protected static final String DEPOT_TAG = "depot";
	protected static final String TRANSACTION_NAME = "transaction";
	protected static final String COMMENT_NAME = "comment";
	protected static final String VERSION_NAME = "version";
	protected static final String ISSUE_NUMBER_NAME = "issueNum";

	public HistoryParser()
	{
	}

	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException
	{
		super.startElement(uri, localName, name, attrs);
		// Elements with null attributes are skipped entirely, including comment and issueNum, so
		// their text is not collected.
		if (attrs == null)
		{
			return;
		}
		if (name.equalsIgnoreCase(TRANSACTION_NAME))
		{
			// The comment starts empty and is set when the comment element closes.
			currentTransaction = new TransactionData(attrs.getValue("id"), attrs.getValue("type"),
				attrs.getValue("time"), attrs.getValue("user"), "");
		}
		else if (name.equalsIgnoreCase(VERSION_NAME) && currentTransaction != null)
		{
			currentVersion = new VersionData();
			currentVersion.setVerPath(valueOf(attrs, "path"));
			currentVersion.setVerEID(valueOf(attrs, "eid"));
			currentVersion.setVerVirtual(valueOf(attrs, "virtual"));
			currentVersion.setVerReal(valueOf(attrs, "real"));
			currentVersion.setVerAncestor(valueOf(attrs, "ancestor"));
			currentVersion.setVerElemType(valueOf(attrs, "elem_type"));
			// yes or true, in any case, marks a folder; an absent or other value gives false.
			currentVersion.setVerIsDir("yes".equalsIgnoreCase(attrs.getValue("dir")) || "true".equalsIgnoreCase(attrs.getValue("dir")));
			currentVersion.setVerMergedAgainst(valueOf(attrs, "mergedAgainst"));
			currentVersion.setVerPatchedFrom(valueOf(attrs, "patchedFrom"));
			currentVersion.setVerPatchBasis(valueOf(attrs, "patchBasis"));
			currentVersion.setVerRevertedFrom(valueOf(attrs, "revertedFrom"));
			currentVersion.setVerRevertBasis(valueOf(attrs, "revertBasis"));
			currentVersion.setTargetName(valueOf(attrs, "targetName"));
			currentVersion.setTargetEID(valueOf(attrs, "targetEID"));
			// The version joins its transaction at its start tag, so issue numbers read later
			// still reach the stored object.
			currentTransaction.addVersion(currentVersion);
		}
		else if (name.equalsIgnoreCase(COMMENT_NAME) || name.equalsIgnoreCase(ISSUE_NUMBER_NAME))
		{
			// comment and issueNum share this one buffer, and characters only collects text while
			// it is non-null.
			content = new StringBuffer();
		}
		else if (depotName == null && attrs.getValue(DEPOT_TAG) != null)
		{
			// Only the first depot attribute counts. Transaction, version, comment and issueNum
			// elements are never checked for one, because the earlier branches take them.
			depotName = attrs.getValue(DEPOT_TAG);
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		if (name.equalsIgnoreCase(TRANSACTION_NAME) && currentTransaction != null)
		{
			historyDataCollection.add(currentTransaction);
			currentTransaction = null;
		}
		else if (name.equalsIgnoreCase(VERSION_NAME))
		{
			currentVersion = null;
		}
		else if (name.equalsIgnoreCase(COMMENT_NAME) && content != null && currentTransaction != null)
		{
			// The comment is stored without the white space around it, and the buffer is cleared
			// so later text is not gathered.
			currentTransaction.setComment(content.toString().trim());
			content = null;
		}
		else if (name.equalsIgnoreCase(ISSUE_NUMBER_NAME) && content != null && currentVersion != null)
		{
			// Issue numbers are appended in document order, each one trimmed.
			currentVersion.getIssueNumVector().add(content.toString().trim());
			content = null;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		if (content != null)
		{
			content.append(ch, start, length);
		}
	}

	/**
	 * Fills the name form of every version field ("dev/3") from its number form ("2/3"), using
	 * the streams of the depot named in the response.
	 */
	public void convertVersionData()
	{
		// Without a depot name there is nothing to look streams up by, so the name forms keep
		// their current values.
		if (depotName == null)
		{
			return;
		}
		Hashtable streams = new Hashtable();
		Vector depotStreams = CacheManager.getInstance().getStreamsByDepot(depotName);
		for (int i = 0; i < depotStreams.size(); i++)
		{
			StreamData sData = (StreamData)depotStreams.get(i);
			// Streams are keyed by their number; if two share a number, the later one replaces the
			// earlier.
			streams.put(sData.getNumber(), sData);
		}
		// Every version of every collected transaction is converted, so this belongs after the
		// parse has finished.
		for (int i = 0; i < historyDataCollection.size(); i++)
		{
			Vector versions = ((TransactionData)historyDataCollection.get(i)).getVersions();
			for (int j = 0; j < versions.size(); j++)
			{
				VersionData vData = (VersionData)versions.get(j);
				// Each of the eight numbered fields gets its name form from the same lookup table.
				vData.setVerVirtualName(StreamData.convertStreamVersion(vData.getVerVirtual(), streams));
				vData.setVerRealName(StreamData.convertStreamVersion(vData.getVerReal(), streams));
				vData.setVerAncestorName(StreamData.convertStreamVersion(vData.getVerAncestor(), streams));
				vData.setVerMergedAgainstName(StreamData.convertStreamVersion(vData.getVerMergedAgainst(), streams));
				vData.setVerPatchedFromName(StreamData.convertStreamVersion(vData.getVerPatchedFrom(), streams));
				vData.setVerPatchBasisName(StreamData.convertStreamVersion(vData.getVerPatchBasis(), streams));
				vData.setVerRevertedFromName(StreamData.convertStreamVersion(vData.getVerRevertedFrom(), streams));
				vData.setVerRevertBasisName(StreamData.convertStreamVersion(vData.getVerRevertBasis(), streams));
			}
		}
	}

	public Vector getHistoryDataCollection()
	{
		return historyDataCollection;
	}

	/** An absent attribute gives "", as the VersionData defaults do */
	private static String valueOf(Attributes attrs, String attributeName)
	{
		// Returning "" instead of null lets every setter above take a missing attribute the same
		// way.
		String value = attrs.getValue(attributeName);
		return value == null ? "" : value;
	}
}
