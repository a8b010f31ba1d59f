/*
 * Records deployment conditions of verticles in Vert.x shared data. The condition name and its
 * criticality are read from an EnsuresCondition annotation on one of the verticle class's declared
 * methods. fulfilled adds the name to the shared set "deployment.conditions". unfulfillable adds
 * it to "deployment.critical" only when the annotation is marked critical. All three methods lock
 * the Condition class, so their calls do not interleave.
 */
package de.eq3.cbcs.vertx.contract;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;

import org.vertx.java.core.Vertx;
import org.vertx.java.platform.Verticle;

public class Condition {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(Condition.class);
    private static final String VALUE = "VALUE";
    private static final String CRITICAL = "CRITICAL";

    /**
     * With no annotated method the value lookup returns null and the set stays unchanged.
     */
    public static synchronized void fulfilled(Verticle instance){
        Vertx vertxInstance = instance.getVertx();
        Set<String> fulfilledConditions = vertxInstance.sharedData().getSet("deployment.conditions");
        final String value = (String) getPropertyFromAnnotation(instance.getClass(), VALUE);
        if(value != null) {
            fulfilledConditions.add(value);
        }
    }

    public static synchronized void unfulfillable(Verticle instance) {
        Vertx vertxInstance = instance.getVertx();
        Set<String> criticalConditions = vertxInstance.sharedData().getSet("deployment.critical");
        // A class without an EnsuresCondition method has no critical condition.
        boolean critical = Boolean.TRUE.equals(getPropertyFromAnnotation(instance.getClass(), CRITICAL));
        if(critical) {
            // This second reflective scan for the value also finds an annotation, because critical
            // could only be true if an annotated method exists.
            criticalConditions.add((String) getPropertyFromAnnotation(instance.getClass(), VALUE));
            logger.error("**************************************************************************************");
            logger.error("deployment will be terminated because of critical " + instance.getClass().getSimpleName());
        }
    }

    /**
     * Looks only at methods declared directly on clazz, not inherited ones, and returns from the
     * first EnsuresCondition it meets. property is matched by prefix, so "VALUE" selects value()
     * and "CRITICAL" selects critical(). Any other property, no annotated method, or an exception
     * gives null.
     */
    private static synchronized Object getPropertyFromAnnotation(Class clazz, String property) {
        try {
            for(Method method : clazz.getDeclaredMethods()) {
                for(Annotation annotation : method.getDeclaredAnnotations()) {
                    if(annotation.annotationType().equals(EnsuresCondition.class)) {
                        if(property.startsWith(VALUE)) {
                            return ((EnsuresCondition)annotation).value();
                        } else if(property.startsWith(CRITICAL)) {
                            return ((EnsuresCondition)annotation).critical();
                        }
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();

        }

        return null;
    }
}
