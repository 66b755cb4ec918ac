/*
 * Stand-in for the XPDL model of the Shark engine (called members only), read from an XPDL 1.0
 * file with the JDK's DOM.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;

public class Transitions
{
	private final List<Transition> transitions = new ArrayList<Transition>();

	Transitions(List<Transition> transitions)
	{
		this.transitions.addAll(transitions);
	}

	public int size()
	{
		return transitions.size();
	}

	public Transition get(int index)
	{
		return transitions.get(index);
	}

	public List<Transition> toElements()
	{
		return new ArrayList<Transition>(transitions);
	}
}
