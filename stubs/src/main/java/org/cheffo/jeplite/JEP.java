/*
 * Stand-in for the JEPLite expression parser (org.cheffo.jeplite), which no registry serves.
 * It hands the work on to the served JEP parser (jep:jep:2.24, org.nfunk.jep).
 */
package org.cheffo.jeplite;

public class JEP
{
	private final org.nfunk.jep.JEP parser = new org.nfunk.jep.JEP();

	public JEP()
	{
		parser.addStandardFunctions();
		parser.addStandardConstants();
	}

	public void parseExpression(String expression)
	{
		parser.parseExpression(expression);
	}

	public double getValue() throws Exception
	{
		if (parser.hasError())
		{
			throw new Exception(parser.getErrorInfo());
		}
		return parser.getValue();
	}
}
