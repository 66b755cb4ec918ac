/*
 * Stand-in for the platform's states of an activity, over the engine's state names.
 */
package com.valdador.pwfl.workflow.activity;

public enum ActivityState
{
	NOT_STARTED("open.not_running.not_started"), SUSPENDED("open.not_running.suspended"), RUNNING("open.running"),
	COMPLETED("closed.completed"), ABORTED("closed.aborted"), TERMINATED("closed.terminated");

	private final String engineState;

	ActivityState(String engineState)
	{
		this.engineState = engineState;
	}

	public static ActivityState of(String engineState)
	{
		for (ActivityState state : values())
		{
			if (state.engineState.equals(engineState))
			{
				return state;
			}
		}
		throw new IllegalArgumentException(engineState);
	}
}
