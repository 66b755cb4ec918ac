/*
 * Stand-in for the platform's events of documents that start document class actions.
 */
package com.talrarex.util.documents;

public class DocumentEventTypes
{
	public static final String CHANGE_PROCESS_DATA = "changeProcessData";
}
