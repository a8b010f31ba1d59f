/*
 * Checks the configuration parameter catalogs filled by three factories, the type converters
 * between logical and physical values, and the lookup of a device type by firmware version. The
 * first test fills one shared HashMap from all three catalogs and reads entries back by parameter
 * name and a second key part. It also compares the week program map with the catalog's entries.
 */
package de.eq3.cbcs.devicedescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.eq3.cbcs.devicedescription.channelspecification.ParameterMapKey;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.ClimateGeneralConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.LevelCalendarConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.channelspecification.configparameter.MaintenanceConfigurationParameterFactory;
import de.eq3.cbcs.devicedescription.typeconversion.NoSuchTypeConverterException;
import de.eq3.cbcs.devicedescription.typeconversion.TypeConverter;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.IntegerToSignedInteger;
import de.eq3.cbcs.devicedescription.typeconversion.converter.StringEnumToInteger;
import de.eq3.cbcs.server.core.devicedescriptions.ShareableDeviceTypeList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConfigurationParameterCatalogTest {

    @Test
    public void theCatalogsHoldTheirParametersWithDefaultsAndConverters() throws Exception {
        HashMap<ParameterMapKey, ConfigurationParameter> catalog = new HashMap<>();
        ClimateGeneralConfigurationParameterFactory.fillParameterList(catalog);
        MaintenanceConfigurationParameterFactory.fillParameterList(catalog);
        // The map is taken before the level calendar catalog is filled into the HashMap. The later
        // assertSame therefore shows that both hold the very same parameter object, not equal
        // copies.
        Map<ParameterMapKey, ConfigurationParameter> weekProgram = new LevelCalendarConfigurationParameterFactory().getParameterMap(null);
        LevelCalendarConfigurationParameterFactory.fillParameterList(catalog);

        ConfigurationParameter comfort = catalog.get(new ParameterMapKey("TEMPERATURE_COMFORT", "default"));
        assertEquals(21.0, comfort.getDefaultValue());
        // A logical 21.0 becomes a physical 42, so this converter doubles the value.
        assertEquals(42, comfort.getConverter().toPhysical(21.0));
        // A logical offset of 3.5 converts to a physical 14.
        assertEquals(14, catalog.get(new ParameterMapKey("TEMPERATURE_OFFSET", "default")).getConverter().toPhysical(3.5));
        // Physical 0 reads back as the name "ALL".
        assertEquals("ALL", catalog.get(new ParameterMapKey("MANU_MODE_PRIORITIZATION", "default")).getConverter().toLogical(0));

        // One parameter name can have different entries per second key part. "sd" has default 21,
        // "default" passes 200 through unchanged, and "wth" has no entry at all.
        assertEquals(21, catalog.get(new ParameterMapKey("CYCLIC_INFO_MSG_DIS", "sd")).getDefaultValue());
        assertEquals(200, catalog.get(new ParameterMapKey("CYCLIC_INFO_MSG_DIS", "default")).getConverter().toPhysical(200));
        assertNull(catalog.get(new ParameterMapKey("CYCLIC_INFO_MSG_DIS", "wth")));

        // The week program holds 231 parameters.
        assertEquals(231, weekProgram.size());
        ConfigurationParameter level = weekProgram.get(new ParameterMapKey("P1_LEVEL_FRIDAY_11", ""));
        assertSame(level, catalog.get(new ParameterMapKey("P1_LEVEL_FRIDAY_11", "")));
        assertEquals(0.0, level.getDefaultValue());
        // A logical 0.5 becomes 100, so this level converter multiplies by 200.
        assertEquals(100, level.getConverter().toPhysical(0.5));
    }

    @Test
    public void convertersMapBothWays() throws Exception {
        // 30 times 0.2 gives 6, and 6 divided by 0.2 gives 30 back.
        TypeConverter boost = new IntegerToInteger(0.2, 0.0);
        assertEquals(6, boost.toPhysical(30));
        assertEquals(30, boost.toLogical(6));

        // Traced: -720 times 60/900 is -48, which as a 7-bit two's complement number is 128 - 48 =
        // 80 = 0x50. Reading 48 back, whose seventh bit is clear, gives 48 times 900/60 = 720.
        TypeConverter utcOffset = new IntegerToSignedInteger(60.0 / 900.0, 0.0, 7);
        assertEquals(0x50, utcOffset.toPhysical(-720));
        assertEquals(-720, utcOffset.toLogical(0x50));
        assertEquals(720, utcOffset.toLogical(48));

        // The index in the names array is the physical value: MONDAY sits at 1, and 0 reads back
        // as SUNDAY.
        TypeConverter weekdays = new StringEnumToInteger(new String[] {"SUNDAY", "MONDAY"});
        assertEquals(1, weekdays.toPhysical("MONDAY"));
        assertEquals("SUNDAY", weekdays.toLogical(0));

        // A BOOLEAN parameter stored as INTEGER gets a converter mapping 1 to true and false to 0.
        TypeConverter bool = new ConfigurationParameter("B", LogicalType.BOOLEAN, PhysicalType.INTEGER, null, null, 0, 0, 0, 0, 1, false, false, true).getConverter();
        assertEquals(true, bool.toLogical(1));
        assertEquals(0, bool.toPhysical(false));
    }

    @Test(expected = NoSuchTypeConverterException.class)
    public void anEnumerationWithoutNamesHasNoConverter() throws Exception {
        // Building this ENUM parameter over INTEGER must throw NoSuchTypeConverterException, so
        // the failure comes from the constructor itself.
        new ConfigurationParameter("E", LogicalType.ENUM, PhysicalType.INTEGER, null, null, 0, 0, 0, 0, 3, "A", "A", "B");
    }

    @Test
    public void aDeviceTypeIsFoundByItsFirmwareVersion() {
        // old covers versions 0x010000 through 0x01FFFF, both ends included. current has only the
        // lower bound 0x020000, so any higher version finds it. A version below both, such as
        // 0x00FFFF, finds none.
        DeviceType old = new DeviceType("HmIP-X", 1, 1, true, 0x010000, 0x01FFFF);
        DeviceType current = new DeviceType("HmIP-X", 1, 1, true, 0x020000);
        ShareableDeviceTypeList types = new ShareableDeviceTypeList(Arrays.asList(old, current));

        assertSame(old, types.getDeviceTypeByVersion(0x010000));
        assertSame(old, types.getDeviceTypeByVersion(0x01FFFF));
        assertSame(current, types.getDeviceTypeByVersion(0x7FFFFF));
        assertNull(types.getDeviceTypeByVersion(0x00FFFF));
    }
}
