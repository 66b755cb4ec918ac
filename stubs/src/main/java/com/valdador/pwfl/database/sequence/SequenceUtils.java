/*
 * Stand-in for the platform's named sequences (pm_sequences): each name counts from 0, the value
 * before the first number its callers give out.
 */
package com.valdador.pwfl.database.sequence;

import java.util.Map;

import host.engine.Engine;

public class SequenceUtils
{
	public static long nextValue(final String name)
	{
		return Engine.inTransaction(t -> {
			Map<String, Object> row = Engine.row(t, "SELECT currentvalue FROM pm_sequences WHERE name = ? FOR UPDATE", name);
			long next = row == null ? 0 : ((Number) row.get("currentvalue")).longValue() + 1;
			if (row == null)
			{
				Engine.update(t, "INSERT INTO pm_sequences (name, currentvalue) VALUES (?, ?)", name, next);
			}
			else
			{
				Engine.update(t, "UPDATE pm_sequences SET currentvalue = ? WHERE name = ?", next, name);
			}
			return next;
		});
	}
}
