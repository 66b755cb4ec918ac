/*
 * Stand-in for the platform's annotation that describes a parameter of a workflow tool.
 */
package com.talrarex.util.form.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface StandardToolParameter
{
	enum Mode
	{
		IN, OUT, IN_OUT
	}

	String id();

	String description() default "";

	Mode mode() default Mode.IN;
}
