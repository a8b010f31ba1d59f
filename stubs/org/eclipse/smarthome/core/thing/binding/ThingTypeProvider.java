/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.binding;

import java.util.Collection;
import java.util.Locale;

import org.eclipse.smarthome.core.thing.ThingTypeUID;
import org.eclipse.smarthome.core.thing.type.ThingType;

/** Provides kinds of things. */
public interface ThingTypeProvider {

    Collection<ThingType> getThingTypes(Locale locale);

    ThingType getThingType(ThingTypeUID thingTypeUID, Locale locale);
}
