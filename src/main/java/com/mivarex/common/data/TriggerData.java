/*
 * Holds a trigger's name and type, and answers whether a depot's pre-promote trigger is the
 * client-dispatch one.
 */
package com.mivarex.common.data;

import com.mivarex.common.process.StreamProcess;

import java.util.List;

public class TriggerData {
	// Accessors
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	
	// Helper Routines
	public static boolean isClientDispatchTriggerEnabled(String depotName) {
		StreamProcess process = new StreamProcess();
		List triggerList = process.runShowTriggers(depotName);
		boolean cdtEnabled = false;
		// Only the first trigger of the pre-promote type is checked, with names and types compared
		// ignoring case; if there is no such trigger, the result is false. Each element from
		// runShowTriggers is cast to TriggerData.
		for (int findx = 0; findx < triggerList.size(); findx++) {
			TriggerData tData = (TriggerData)triggerList.get(findx);
			if (tData.getType().equalsIgnoreCase(PRE_PROMOTE_TRIGGER_TYPE)) {
				cdtEnabled = tData.getName().equalsIgnoreCase(CLIENT_DISPATCH_PROMOTE_NAME);
				break;
			}
		}
		return cdtEnabled;
	}

	// Data
	protected String name = "";
	protected String type = "";
	
	// Constants
	protected static final String PRE_PROMOTE_TRIGGER_TYPE = "pre-promote-trig";
	protected static final String CLIENT_DISPATCH_PROMOTE_NAME = "client_dispatch_promote";
}
