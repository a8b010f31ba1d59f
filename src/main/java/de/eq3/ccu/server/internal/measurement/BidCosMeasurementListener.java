/*
 * Registers itself with the BidCos dispatcher at construction. For each event whose value is a
 * Number, it stores that value as a double measurement under the device address and value key.
 * Values of any other type, such as booleans or strings, are ignored.
 */
package de.eq3.ccu.server.internal.measurement;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.bidcos.dispatcher.IBidCosEventListener;
import de.eq3.lib.measurement.MeasurementService;
import de.eq3.lib.util.Eq3Logger;

import java.io.IOException;

/**
 * Hands the numeric events of the interfaces to the measurement service.
 */
public class BidCosMeasurementListener implements IBidCosEventListener {
    private static Eq3Logger log = new Eq3Logger(BidCosMeasurementListener.class);

    private final MeasurementService measurementService;

    public BidCosMeasurementListener(MeasurementService measurementService, BidCosRpcDispatcher dispatcher) {
        this.measurementService = measurementService;
        dispatcher.addEventListener(this);
    }

    @Override
    public void event(String interfaceId, String address, String valueKey, Object value) {
        if (value instanceof Number) {
            try {
                measurementService.addMeasurement(address, valueKey, ((Number) value).doubleValue());
            } catch (IOException e) {
                log.error("Cannot store " + valueKey + " of " + address, e);
            }
        }
    }
}
