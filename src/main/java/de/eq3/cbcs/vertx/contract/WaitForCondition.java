package de.eq3.cbcs.vertx.contract;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The verticle is deployed only once the named condition stands in the shared set
 * "deployment.conditions" (see Condition.fulfilled).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(WaitForConditions.class)
public @interface WaitForCondition {
    /**
     * Compared exactly with the entries of "deployment.conditions". RUNTIME retention lets
     * VertxManager read it by reflection.
     */
    String value();
}
