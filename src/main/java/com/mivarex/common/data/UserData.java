/*
 * Describes a user and keeps two static lookup tables, by name and by number. All callers share
 * these tables, which are filled from the depot's user list on first lookup.
 */
package com.mivarex.common.data;

import com.mivarex.common.process.SecurityProcess;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class UserData {
	// Accessors
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getKind() { return kind; }
	public void setKind(String kind) { this.kind = kind; }
	public static UserData getUserDataByUserName(String userName) {
		return (UserData)getUserByName().get(userName);
	}
	public static UserData getUserDataByUserNumber(String userNumber) {
		// Hashtable.get throws NullPointerException for a null number.
		return (UserData)getUserByNumber().get(userNumber);
	}

	// Helper Routines
	protected static void getUsersFromDepot() {
		// Only need to get the users once
		if (! (usersByName.isEmpty() || usersByNumber.isEmpty())) {
			return;
		}
		// Reached whenever either table is empty, so an empty user list from the depot means a new
		// query on every lookup. Both tables are cleared and rebuilt together so they hold the
		// same users.
		SecurityProcess securityProcess = new SecurityProcess();
		Collection udCollection = securityProcess.runShowUsers();
		usersByName.clear();
		usersByNumber.clear();
		for (Iterator iter = udCollection.iterator(); iter.hasNext(); ) {
			UserData uData = (UserData)iter.next();
			// A later user with the same name or number replaces the earlier entry.
			usersByName.put(uData.getName(), uData);
			usersByNumber.put(uData.getNumber(), uData);
		}
	}

	protected static Hashtable getUserByName() {
		getUsersFromDepot();
		return usersByName;
	}
	protected static Hashtable getUserByNumber() {
		getUsersFromDepot();
		return usersByNumber;
	}

	// Data
	protected String name = "";
	protected String number = "";
	protected String kind = "";
	protected static Hashtable usersByName = new Hashtable(); 
	protected static Hashtable usersByNumber = new Hashtable();
}
