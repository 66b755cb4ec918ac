/*
 * Stand-in for the Shark engine's client API (called members only).
 */
package org.enhydra.shark.api.client.wfservice;

public interface AdminInterface
{
	UserGroupAdministration getUserGroupAdministration();

	AdminMisc getAdminMisc();

	ExecutionAdministration getExecutionAdministration();
}
