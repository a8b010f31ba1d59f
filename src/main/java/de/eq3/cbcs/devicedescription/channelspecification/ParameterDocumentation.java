/*
 * A field annotation, kept at runtime, that attaches a describing text to a parameter identifier
 * so it can be read by reflection.
 */
package de.eq3.cbcs.devicedescription.channelspecification;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a parameter identifier.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParameterDocumentation {
    String text();
}
