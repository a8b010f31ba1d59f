package de.eq3.cbcs.devicedescription.channelspecification;

import java.util.List;
import java.util.Map;

/**
 * A catalog whose parameters are generated rather than listed one by one.
 */
public interface IGeneratedParameterFactory<T> {

    /**
     * The generated parameters keyed by name and variant; params steers the generation.
     */
    Map<ParameterMapKey, T> getParameterMap(Map<String, Object> params);

    List<ParameterMapKey> getParameterMapKeys(Map<String, Object> params);
}
