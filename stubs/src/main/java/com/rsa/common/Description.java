// Stand-in for the host's com.rsa.common.Description annotation.
package com.rsa.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Description {
    String title();

    String message() default "";
}
