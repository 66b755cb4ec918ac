/*
 * Stand-in for the Shark workflow engine's client API (called members only); the engine itself is
 * host.engine.Engine, which keeps its state in the platform tables.
 */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.client.wfbase.BaseException;

public interface UserGroupAdministration
{
	/** @return "first last", or null for an unknown user */
	String getUserRealName(String username) throws BaseException;

	String getUserFirstName(String username) throws BaseException;

	String getUserLastName(String username) throws BaseException;

	boolean doesUserBelongToGroup(String groupName, String username) throws BaseException;

	void addUserToGroup(String groupName, String username) throws BaseException;

	void removeUserFromGroup(String groupName, String username) throws BaseException;
}
