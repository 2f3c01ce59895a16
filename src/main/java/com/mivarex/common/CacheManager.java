package com.mivarex.common;

import com.mivarex.common.data.StreamData;
import com.mivarex.common.process.StreamProcess;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The purpose of this class is to get the most frequently used objects like
 * depots,streams and workspaces.It can cache these objects.If the data is out
 * of date,can clear the cache and retrieve the most current data.
 */

public class CacheManager {

	/**
	 * A vector to hold all the depot information.
	 */
	private Vector depots = null;

	/**
	 * A hashtable type which holds the cached stream information.
	 */

	private Hashtable streams = null;

	/**
	 * A Vector which holds the cached workspace information.
	 */
	private Vector workspaces = null;

	/**
	 * From this object depot,stream and workspace queries are run against the
	 * database.
	 */

	private StreamProcess sProcess = new StreamProcess();

	/**
	 * The purpose of this is to enforce singleton design pattern for this
	 * class.
	 * 
	 * @return an instance of the <code>CacheManager</code> class;
	 */

	public static CacheManager getInstance() {
		// The instance is created when the class is initialized, before any caller can reach this
		// method, so this never returns null.
		return cacheManager;
	}

	/**
	 * A single instance of the CacheManager.
	 */

	private static CacheManager cacheManager = new CacheManager();

	/**
	 * private constructor for enforcing the singleton pattern.
	 * 
	 */

	private CacheManager() {

	}

	/**
	 * Gets the complete list of depots in the database.
	 * 
	 * @return vector which contains the list of all depot names in the database
	 */

	public Vector getDepots() {
		// Loaded lazily and without synchronization, so concurrent first calls may each run the
		// query. A null result is not kept, so the query runs again on the next call.
		if (depots == null) {
			depots = sProcess.runShowDepots();
		}
		return depots;
	}

	/**
	 * Clears the depot cache.
	 */

	public void clearDepotCache() {
		depots = null;
	}

	/**
	 * The purpose of this method is to get the streams associated with a
	 * specified depot name.
	 * 
	 * @param depotName
	 * @return A vector contains all the streams for the specified depot.
	 */
	public Vector getStreamsByDepot(String depotName) {
		// Streams are cached per depot name. Hashtable throws NullPointerException on a null depot
		// name, or if the query returns null.
		Vector returnStreams = null;
		if (streams != null) {
			if (streams.containsKey(depotName)) {
				returnStreams = (Vector) streams.get(depotName);
				return returnStreams;
			}
		} else {
			streams = new Hashtable();
		}

		// On a miss the query result is stored and returned as the same Vector, so a caller that
		// changes it also changes the cache.
		returnStreams = sProcess.runShowAllStreams(depotName);
		streams.put(depotName, returnStreams);
		return returnStreams;
	}

	/**
	 * Gets the <code>StreamData</code> object by the stream name.
	 * 
	 * @param depotName
	 * @param streamName
	 * @return StreamData object
	 */

	public StreamData getStreamDataByName(String depotName, String streamName) {

		// These property strings must match the test in getStreamData. Any value other than
		// "streamName" is treated as a type lookup.
		return getStreamData(depotName, streamName, "streamName");
	}

	/**
	 * Gets the <code>StreamData</code> object by the stream type.
	 * 
	 * @param depotName
	 * @param streamType
	 * @return StreamData object
	 */

	public StreamData getStreamDataByType(String depotName, int streamType) {
		return getStreamData(depotName, String.valueOf(streamType), "streamType");
	}

	/**
	 * Gets the stream data based on the stream property.
	 * 
	 * @param depotName
	 * @param value
	 * @param streamProperty
	 * @return StreamData object
	 */

	private StreamData getStreamData(String depotName, String value, String streamProperty) {
		Vector streamsForDepot = this.getStreamsByDepot(depotName);
		// If the depot has no streams, or none matches, an empty object is what the method returns.
		StreamData sData = new StreamData();
		for (int i = 0; i < streamsForDepot.size(); i++) {
			sData = (StreamData) streamsForDepot.get(i);

			if (streamProperty.equals("streamName")) {
				// Names match regardless of case, and the first match in the vector wins.
				if (((sData.getName()).equalsIgnoreCase(value)))
					return sData;
			} else {
				// The value here only comes from String.valueOf(int) in getStreamDataByType, so it
				// parses back to the same number.
				int streamType = Integer.parseInt(value);
				if ((sData.getType()).equalsIgnoreCase(sProcess.getStreamType(streamType)))
					return sData;
			}

		}
		return new StreamData();

	}

	/**
	 * Clears the stream cache.
	 */

	public void clearStreamCache() {
		streams = null;
	}

	/**
	 * Gets the workspaces associated with the defined server.
	 * 
	 * @return vector that contains all the workspaces associated with the
	 *         defined server
	 */
	public Vector getWorkspaces() {
		if (workspaces == null) {
			workspaces = sProcess.runShowWorkspaces(false, false);
		}
		return workspaces;
	}

	/**
	 * Clears the workspaces cache.
	 */
	public void clearWorkspaceCache() {
		workspaces = null;
	}

	/**
	 * Clears all the caches.
	 */

	public void clearAllCaches() {
		// Dropping all three references makes each getter query again on its next call.
		depots = null;
		streams = null;
		workspaces = null;
	}
}
