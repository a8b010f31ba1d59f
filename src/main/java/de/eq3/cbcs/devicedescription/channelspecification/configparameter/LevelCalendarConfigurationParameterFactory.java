/*
 * Builds and caches the configuration parameters of week program 1: 7 days times 11 switching
 * times, each with a level, hour and minute, giving 231 read-write parameters. The cache is the
 * static paramset, built lazily by the first getParameterMap or getParameterMapKeys call; both
 * work on a fresh copy. fillParameterList only copies what is already cached, so a caller must
 * query the map or keys first or it adds nothing. If building fails, the cache stays empty and the
 * next query retries.
 */
package de.eq3.cbcs.devicedescription.channelspecification.configparameter;

import de.eq3.cbcs.devicedescription.ConfigurationParameter;
import de.eq3.cbcs.devicedescription.IOOperations;
import de.eq3.cbcs.devicedescription.LogicalType;
import de.eq3.cbcs.devicedescription.PhysicalType;
import de.eq3.cbcs.devicedescription.channelspecification.IGeneratedParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.converter.DoubleToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelCalendarConfigurationParameterFactory implements IGeneratedParameterFactory<ConfigurationParameter> {

	private static IEQ3Logger log=EQ3LoggerFactory.getLogger(LevelCalendarConfigurationParameterFactory.class);

	/**
	 * Shared by all instances. Empty means not yet built or a failed build; it is replaced whole,
	 * never filled in place.
	 */
	private static HashMap<ParameterMapKey, ConfigurationParameter>  paramset=new HashMap<>();

	private static HashMap<ParameterMapKey, ConfigurationParameter> getCalendarConfigurationParameters(){
		HashMap<ParameterMapKey, ConfigurationParameter> result=new HashMap<>();
		if (paramset.size()==0){
			try {
				paramset=createWeekProgram(1);
			} catch (NoSuchTypeConverterException e) {
				// On failure paramset keeps its empty value, so this call returns an empty copy
				// and the next call tries again.
				if (log.isTraceEnabled()){
					log.trace("Caught exception while creating configuration parameters.",e);
				}
			}
		}
		// Copies the map but not the parameter objects, so callers may add or remove entries
		// without touching the cache, yet share each ConfigurationParameter.
		result.putAll(paramset);
		return result;
	}

	/**
	 * Each triple goes to list nr+0x0B (0x0C for program 1) at indexes index+1 to index+3; for
	 * example, SUNDAY_1 starts at name 33 and takes indexes 34, 35 and 36. The 231 names are a
	 * multiple of 3, so index+2 stays in range whenever index+1 does.
	 */
	private static HashMap<ParameterMapKey, ConfigurationParameter> createWeekProgram(int nr) throws NoSuchTypeConverterException{
		HashMap<ParameterMapKey, ConfigurationParameter> params=new HashMap<>();
		List<String> weekProgramParameterNames = createWeekProgramParameterNames(nr);
		int readWrite=IOOperations.READ | IOOperations.WRITE;
		// names come in LEVEL, HOUR, MINUTE triples per switching time
		for (int index=0;index+1 < weekProgramParameterNames.size();index+=3){
			// Keys use an empty variant string, so lookups must pass "" rather than "default".
			ParameterMapKey paramMapKeyLevel=new ParameterMapKey(weekProgramParameterNames.get(index),"");
			ParameterMapKey paramMapKeyHour=new ParameterMapKey(weekProgramParameterNames.get(index+1),"");
			ParameterMapKey paramMapKeyMinute=new ParameterMapKey(weekProgramParameterNames.get(index+2),"");
			// Factor 200 maps level 0.0 to 1.0 onto 0 to 200. Hour 0 to 24 (default 24) fits 5
			// bits (at most 31), and minute 0 to 59 fits 6 bits (at most 63).
			ConfigurationParameter configParamLevel=new ConfigurationParameter(weekProgramParameterNames.get(index), LogicalType.FLOAT, PhysicalType.INTEGER, new IOOperations((byte)readWrite), new DoubleToInteger(200.0,0.0), nr+0x0B, index+1, 0, 1, 0, 0.0, 0.0, 1.0);
			ConfigurationParameter configParamHour=new ConfigurationParameter(weekProgramParameterNames.get(index+1), LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations((byte)readWrite), new IntegerToInteger(), nr+0x0B,index+2, 0, 0, 5, 24, 0, 24);
			ConfigurationParameter configParamMinute=new ConfigurationParameter(weekProgramParameterNames.get(index+2), LogicalType.INTEGER, PhysicalType.INTEGER, new IOOperations((byte)readWrite), new IntegerToInteger(), nr+0x0B,index+3, 0, 0, 6, 0, 0, 59);
			params.put(paramMapKeyLevel,configParamLevel);
			params.put(paramMapKeyHour, configParamHour);
			params.put(paramMapKeyMinute,configParamMinute);
		}
		return params;
	}

    /**
     * Orders names by day starting with SATURDAY, then switching time 1 to 11, then LEVEL, HOUR,
     * MINUTE, e.g. P1_LEVEL_SATURDAY_1, P1_HOUR_SATURDAY_1, P1_MINUTE_SATURDAY_1.
     * createWeekProgram relies on this triple order.
     */
    private static List<String> createWeekProgramParameterNames(int weekProgramNumber) {
        final ArrayList<String> weekProgramNames = new ArrayList<>();
        final String[] weekDays = new String[]{"SATURDAY", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY","FRIDAY"};
        final String[] parameterTypeNames = new String[]{"LEVEL", "HOUR", "MINUTE"};
        for (String weekDay : weekDays) {
            for (int switchingTimeNumber = 1; switchingTimeNumber <= 11; switchingTimeNumber++) {
                for (String parameterTypeName : parameterTypeNames) {
                    final StringBuilder stringBuilderParameterName = new StringBuilder(27);
                    stringBuilderParameterName.append("P");
                    stringBuilderParameterName.append(weekProgramNumber);
                    stringBuilderParameterName.append('_');
                    stringBuilderParameterName.append(parameterTypeName);
                    stringBuilderParameterName.append('_');
                    stringBuilderParameterName.append(weekDay);
                    stringBuilderParameterName.append('_');
                    stringBuilderParameterName.append(switchingTimeNumber);
                    weekProgramNames.add(stringBuilderParameterName.toString());
                }
            }
        }
        return weekProgramNames;
    }

    @Override
    public HashMap<ParameterMapKey, ConfigurationParameter> getParameterMap(final Map<String, Object> params) {
        try {
        	HashMap<ParameterMapKey, ConfigurationParameter> map=getCalendarConfigurationParameters();
			return map;
        } catch (final Exception e) {
            return new HashMap<ParameterMapKey, ConfigurationParameter>();
        }
    }

    @Override
    public List<ParameterMapKey> getParameterMapKeys(final Map<String, Object> params) {
        try {
            HashMap<ParameterMapKey, ConfigurationParameter> map=getCalendarConfigurationParameters();
            // The key order follows HashMap iteration and is not the name order.
            return new ArrayList<>(map.keySet());
        } catch (final Exception e) {
			return new ArrayList<ParameterMapKey>(0);
        }
    }
    /**
     * Does not build the cache. If it is empty, it logs at debug level and adds nothing.
     */
    public static void fillParameterList(HashMap<ParameterMapKey, ConfigurationParameter> configurationParameterList) {
    	if (paramset.isEmpty()){
    		if (log.isDebugEnabled()){
    			log.debug("Wrong initialization order. Channel types must be initialized before parameter creation.");
    		}
    	}
		configurationParameterList.putAll(paramset);
	}


}
