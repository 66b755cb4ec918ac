/*
 * Stand-in for the platform's service of substitutions (pm_substitutions).
 */
package com.valdador.pwfl.administration.substitution;

import java.sql.Timestamp;

import host.engine.Engine;

public class SubstitutionService
{
	public void createSubstitution(final Substitution substitution)
	{
		Engine.inTransaction(t -> Engine.update(t, "INSERT INTO pm_substitutions (substituted, substitute, startdate,"
				+ " finishdate) VALUES (?, ?, ?, ?)", substitution.getSubstituted().getUserName(),
				substitution.getSubstitute().getUserName(), new Timestamp(substitution.getStartDate().toDate().getTime()),
				new Timestamp(substitution.getFinishDate().toDate().getTime())));
	}
}
