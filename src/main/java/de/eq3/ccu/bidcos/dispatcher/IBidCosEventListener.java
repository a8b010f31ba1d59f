package de.eq3.ccu.bidcos.dispatcher;

/**
 * Told of each value change an interface reports through BidCosRpcDispatcher.
 */
public interface IBidCosEventListener {

    /**
     * Called once per reported value, in the order the listeners were added.
     */
    void event(String interfaceId, String address, String valueKey, Object value);
}
