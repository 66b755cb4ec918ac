/*
 * Stand-in for the platform's service of processes, over the engine stand-in. Each call runs in an
 * engine transaction of its own.
 */
package com.valdador.pwfl.workflow.process;

import java.util.Map;

import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import host.engine.Engine;

public class ProcessService
{
	public Map<String, Object> getProcessContext(final String processId)
	{
		return Engine.inTransaction(t -> Engine.requireProcess(t, processId).process_context(t));
	}

	public void setProcessContext(final String processId, final Map<String, Object> context)
	{
		Engine.inTransaction(t -> {
			Engine.requireProcess(t, processId).set_process_context(t, context);
			return null;
		});
	}

	/** @return the process, or null */
	public Process getProcess(final String processId)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT * FROM processes WHERE id = ?", processId));
		return row == null ? null : new Process(row);
	}

	/**
	 * Creates and starts the process of the definition for the user, with the given variables.
	 *
	 * @return the new process's id
	 */
	public String createProcess(final ProcessBuilderDefinition definition)
	{
		return Engine.inTransaction(t -> Engine.createProcess(t, definition.getProcessDefId(), definition.getUserName(),
				definition.getVariables()));
	}
}
