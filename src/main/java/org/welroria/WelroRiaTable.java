package org.welroria;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean mapped to a table; the *TableWelroRia classes in org.welroria.generated were made from it.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface WelroRiaTable {
	String tableName() default "";

	String superClass() default "";
}
