package de.eq3.cbcs.vertx.contract;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a method of the verticle that provides the condition; the verticle announces it with
 * Condition.fulfilled, or Condition.unfulfillable when it cannot. A critical condition that cannot
 * be met ends the deployments waiting for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EnsuresCondition {
    /**
     * This must equal, exactly, the value of the WaitForCondition that waits for it.
     */
    String value();

    /**
     * When true, failing to provide the condition ends the deployments waiting for it.
     */
    boolean critical() default false;
}
