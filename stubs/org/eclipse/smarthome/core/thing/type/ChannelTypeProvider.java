/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.thing.type;

import java.util.Collection;
import java.util.Locale;

/** Provides kinds of channels. */
public interface ChannelTypeProvider {

    Collection<ChannelType> getChannelTypes(Locale locale);

    ChannelType getChannelType(ChannelTypeUID channelTypeUID, Locale locale);

    ChannelGroupType getChannelGroupType(ChannelGroupTypeUID channelGroupTypeUID, Locale locale);

    Collection<ChannelGroupType> getChannelGroupTypes(Locale locale);
}
