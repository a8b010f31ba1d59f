package de.eq3.cbcs.vertx.contract;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Several conditions a verticle waits for; all must stand before it is deployed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WaitForConditions {
    /**
     * The container Java uses when WaitForCondition is repeated on one class.
     */
    WaitForCondition[] value();
}
