/* Stand-in for the platform's open API annotation describing a parameter or model field. */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParam {
    String value() default "";

    boolean required() default false;

    String example() default "";
}
