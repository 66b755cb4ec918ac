/*
 * Stand-in for the platform's factory of its services.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

public class ServiceFactory
{
	public static ActivityService getActivityService()
	{
		return new ActivityService();
	}

	public static ProcessService getProcessService()
	{
		return new ProcessService();
	}

	public static CommentService getCommentService()
	{
		return new CommentService();
	}

	public static DocumentService getDocumentService()
	{
		return new DocumentService();
	}

	public static DocumentClassService getDocumentClassService()
	{
		return new DocumentClassService();
	}

	public static DocumentClassActionService getDocumentClassActionService()
	{
		return new DocumentClassActionService();
	}

	public static UserService getUserService()
	{
		return new UserService();
	}

	public static RoleService getRoleService()
	{
		return new RoleService();
	}

	public static SubstitutionService getSubstitutionService()
	{
		return new SubstitutionService();
	}
}
