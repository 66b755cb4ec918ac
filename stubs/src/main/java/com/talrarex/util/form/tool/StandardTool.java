/*
 * Stand-in for the platform's annotation that describes a workflow tool to its designer.
 */
package com.talrarex.util.form.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardTool
{
	enum Type
	{
		INSTANCE, JAVA_APPLICATION
	}

	String id();

	String name();

	String category() default "";

	String description() default "";

	String icon() default "";

	Type type() default Type.JAVA_APPLICATION;
}
