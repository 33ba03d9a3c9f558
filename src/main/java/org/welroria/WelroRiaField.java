package org.welroria;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a bean field to a column of its table.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface WelroRiaField {
	String columnName();

	boolean canBeNull() default true;

	WelroRiaDataType dataType() default WelroRiaDataType.DEFAULT;

	String defaultValue() default "";

	boolean index() default false;

	boolean pushable() default true;

	boolean pullable() default true;
}
