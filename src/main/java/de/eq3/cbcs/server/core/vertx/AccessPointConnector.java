/*
 * Verticle that, once persistent data is loaded, opens one HMIPTRXCommAdapter for each configured
 * access point and keeps it connected. A successful connection is checked against the blacklist,
 * creates and persists the access point if it is new, adds listeners and a periodic cyclic check
 * once per adapter, marks it connected, stores the adapter and handles the key material. A failure
 * or a lost connection is retried after five seconds. connector.open is fulfilled once every
 * configured access point has had its first attempt, whether it succeeded or not.
 */
package de.eq3.cbcs.server.core.vertx;

import de.eq3.cbcs.devicemanagement.AccessPointNetworkKeyExchangeState;
import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.lib.hmiptrxcommadapter.EncryptedNetworkKey;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXCommAdapter;
import de.eq3.cbcs.server.core.devicemanagement.CyclicListenerPeriodicTimerHandler;
import de.eq3.cbcs.server.core.devicemanagement.DirectCyclicTimeoutUpdate;
import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPointBlackListItem;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.internal.HMIPAdapterDutyCycleEventListener;
import de.eq3.cbcs.server.core.internal.HMIPAdapterFrameReceivedListener;
import de.eq3.cbcs.server.core.internal.HMIPAdapterResponseListener;
import de.eq3.cbcs.server.core.internal.HMIPTRXOtauResponseListener;
import de.eq3.cbcs.server.core.vertx.dto.persistence.AccessPointNetworkKeyExchangeDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceAccessPointCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceAccessPointNetworkKeyExchangeCommandDTO;
import de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType;
import de.eq3.cbcs.server.core.vertx.keyserver.AccessPointExchangeMetaData;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.cbcs.vertx.contract.Condition;
import de.eq3.cbcs.vertx.contract.EnsuresCondition;
import de.eq3.cbcs.vertx.contract.WaitForCondition;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import org.vertx.java.core.AsyncResult;
import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;
import org.vertx.java.platform.Verticle;

/**
 * Connects to the access points of the settings AccessPoint.0, AccessPoint.1, ... (host:port),
 * keeps each in the shared maps while it is connected, refuses those on the blacklist and
 * reconnects after a connection ends. Connections end on "access.point.connection.terminate".
 */
@WaitForCondition("persistent.data.loaded")
public class AccessPointConnector extends Verticle {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(AccessPointConnector.class);
    /**
     * Milliseconds between a failed or lost connection and the next attempt.
     */
    private static final long RECONNECT_DELAY = 5000;
    /**
     * Milliseconds between runs of each access point's cyclic listener check.
     */
    private static final long CYCLIC_CHECK_PERIOD = 10000;

    private ConcurrentSharedMap<String, ShareableHMIPAccessPoint> accessPoints;
    private ConcurrentSharedMap<String, HMIPTRXCommAdapter> adapters;
    /**
     * Configured access points whose first connection attempt has not ended yet. The connector is
     * opened when this reaches zero.
     */
    private int pendingFirstAttempts;

    @Override
    public void start() {
        accessPoints = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
        adapters = vertx.sharedData().getMap("localserver.hmip.trx.comm.adapter");
        vertx.eventBus().registerHandler("access.point.connection.terminate", new Handler<Message<JsonObject>>() {
            @Override
            public void handle(Message<JsonObject> message) {
                // The message names the access point under "accesspoint.id". Only access points
                // with an adapter in the map are disconnected, and the rest are ignored.
                HMIPTRXCommAdapter adapter = adapters.get(message.body().getString("accesspoint.id"));
                if (adapter != null) {
                    adapter.disconnect();
                }
            }
        });
        // The settings are read from index 0 up to the first missing index, so a gap ends the
        // list.
        for (int index = 0; ServiceProperties.has("AccessPoint.{0}", index); index++) {
            // The value is split at ':' into host and port. A value without a port throws
            // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
            String[] address = ServiceProperties.get("AccessPoint.{0}", index).split(":");
            pendingFirstAttempts++;
            // Each adapter gets its own one-element flag arrays, which its handlers can change
            // across all its reconnections.
            connect(new HMIPTRXCommAdapter(vertx, address[0], Integer.parseInt(address[1])), new boolean[1], new boolean[1]);
        }
        // With no access points configured, the connector opens at once.
        if (pendingFirstAttempts == 0) {
            opened();
        }
    }

    @EnsuresCondition("connector.open")
    private void opened() {
        Condition.fulfilled(this);
    }

    private void firstAttemptDone(boolean[] attempted) {
        // The flag makes each adapter lower the count only once, although every attempt calls this
        // method.
        if (!attempted[0]) {
            attempted[0] = true;
            if (--pendingFirstAttempts == 0) {
                opened();
            }
        }
    }

    /**
     * attempted tells whether the first attempt is over, listening whether the listeners are
     * registered on the adapter; both hold for all its reconnections.
     */
    private void connect(final HMIPTRXCommAdapter adapter, final boolean[] attempted, final boolean[] listening) {
        adapter.connect(new Handler<AsyncResult<String>>() {
            @Override
            public void handle(AsyncResult<String> result) {
                if (result.succeeded()) {
                    // connected runs before firstAttemptDone, so a first successful connection is
                    // set up before connector.open can be fulfilled.
                    connected(adapter, result.result(), listening);
                } else {
                    logger.warn("Cannot connect to the access point: {}", result.cause().getMessage());
                    reconnect(adapter, attempted, listening);
                }
                firstAttemptDone(attempted);
            }
        }, new Handler<Void>() {
            @Override
            public void handle(Void event) {
                // A lost connection is first reported as a disconnect, then retried with the same
                // adapter and flags.
                disconnected(adapter);
                reconnect(adapter, attempted, listening);
            }
        });
    }

    private void reconnect(final HMIPTRXCommAdapter adapter, final boolean[] attempted, final boolean[] listening) {
        vertx.setTimer(RECONNECT_DELAY, new Handler<Long>() {
            @Override
            public void handle(Long timerID) {
                connect(adapter, attempted, listening);
            }
        });
    }

    private void connected(HMIPTRXCommAdapter adapter, String accessPointID, boolean[] listening) {
        ConcurrentSharedMap<String, ShareableAccessPointBlackListItem> blacklist = vertx.sharedData().getMap("server.hmip.core.access.point.blacklist");
        // A blacklisted access point is disconnected before it enters any map or is marked
        // connected.
        if (blacklist.containsKey(accessPointID)) {
            logger.info("AP {}: refused, it is on the blacklist", accessPointID);
            adapter.disconnect();
            return;
        }
        ShareableHMIPAccessPoint accessPoint = accessPoints.get(accessPointID);
        // An access point already in the shared map is reused. A new one is created and saved.
        if (accessPoint == null) {
            accessPoint = new ShareableHMIPAccessPoint(accessPointID);
            accessPoints.put(accessPointID, accessPoint);
            vertx.eventBus().send("persistence.hmip", new PersistenceAccessPointCommandDTO(PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_ACESS_POINT,
                    accessPointID).toJson());
        }
        // Listeners and the periodic check are added only on an adapter's first successful
        // connection, so reconnections add no duplicates. The periodic timer is not cancelled
        // here.
        if (!listening[0]) {
            listening[0] = true;
            adapter.addResponseListener(new HMIPAdapterResponseListener(vertx));
            adapter.addDutyCycleEventListener(new HMIPAdapterDutyCycleEventListener(vertx, accessPointID));
            adapter.addFrameReceivedListener(new HMIPAdapterFrameReceivedListener(vertx.eventBus()));
            adapter.addOtauResponseListener(new HMIPTRXOtauResponseListener(vertx.eventBus()));
            vertx.setPeriodic(CYCLIC_CHECK_PERIOD, new CyclicListenerPeriodicTimerHandler(vertx, accessPoint));
        }
        // Zero means unset, so only the first connection's time is kept.
        if (accessPoint.getFirstConnectTimestamp() == 0) {
            accessPoint.setFirstConnectTimestamp(System.currentTimeMillis());
        }
        accessPoint.setConnected(true);
        adapters.put(accessPointID, adapter);
        // Each device's cyclic timeout is recalculated on every connection.
        for (HMIPDevice device : accessPoint.getDeviceMap().values()) {
            new DirectCyclicTimeoutUpdate(vertx, device.getID()).calculateAndSetCyclicTimeoutInterval();
        }
        // Key material is handled before ACCESS_POINT_CONNECTED is published.
        keyMaterial(accessPoint, adapter);
        logger.info("AP {}: connected", accessPointID);
        publish(accessPointID, BackendNotificationType.ACCESS_POINT_CONNECTED);
    }

    /**
     * The access point introduces itself with its encrypted network key (encNwk2, micNwk2, micNwk,
     * nonceNwk, nonceNwk2, otk), then its nonce and MIC. Nonce and MIC are kept for an exchange
     * onto it; the key is backed up on the first connection. After an exchange onto it, it is
     * given the stored network key.
     */
    private void keyMaterial(final ShareableHMIPAccessPoint accessPoint, final HMIPTRXCommAdapter adapter) {
        String[] hello = adapter.getHello();
        // Entries up to index 9 are read, so a hello with fewer than 10 entries skips all key
        // handling, including the metadata.
        if (hello.length < 10) {
            return;
        }
        ConcurrentSharedMap<String, AccessPointExchangeMetaData> metadata = vertx.sharedData().getMap("server.hmip.core.access.point.exchange.metadata");
        // Entries 8 and 9 are stored on every connection and replace those of the previous one.
        metadata.put(accessPoint.getID(), new AccessPointExchangeMetaData(ByteArrayUtils.getBytes(hello[8]), ByteArrayUtils.getBytes(hello[9])));
        // After an exchange, the stored key is loaded and handed to the adapter, and BACKUP_DONE
        // follows once the adapter reports back. The return keeps the hello key from being backed
        // up.
        if (accessPoint.getNwkExchangeState() == AccessPointNetworkKeyExchangeState.RESTORE_NEEDED) {
            vertx.eventBus().send("persistence.hmip", new PersistenceAccessPointCommandDTO(
                    PersistenceCommandType.PERSISTENCE_COMMAND_LOAD_NETWORK_KEY_EXCHANGE_DATA, accessPoint.getID()).toJson(),
                    new Handler<Message<JsonObject>>() {
                        @Override
                        public void handle(Message<JsonObject> reply) {
                            AccessPointNetworkKeyExchangeDTO stored = new AccessPointNetworkKeyExchangeDTO();
                            stored.init(reply.body());
                            adapter.restoreNetworkKey(stored.getEncryptedNetworkKey(), new Handler<Void>() {
                                @Override
                                public void handle(Void event) {
                                    backupDone(accessPoint);
                                }
                            });
                        }
                    });
            return;
        }
        // Only BACKUP_NEEDED goes on to the backup, and any other state leaves the key alone.
        if (accessPoint.getNwkExchangeState() != AccessPointNetworkKeyExchangeState.BACKUP_NEEDED) {
            return;
        }
        // Entries 2 to 7 are passed in the order the javadoc lists them.
        EncryptedNetworkKey key = new EncryptedNetworkKey(ByteArrayUtils.getBytes(hello[2]), ByteArrayUtils.getBytes(hello[3]), ByteArrayUtils.getBytes(hello[4]),
                ByteArrayUtils.getBytes(hello[5]), ByteArrayUtils.getBytes(hello[6]), ByteArrayUtils.getBytes(hello[7]));
        vertx.eventBus().send("persistence.hmip", new PersistenceAccessPointNetworkKeyExchangeCommandDTO(
                PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_NETWORK_KEY_EXCHANGE_DATA, accessPoint.getID(), new AccessPointNetworkKeyExchangeDTO(key)).toJson(),
                new Handler<Message<JsonObject>>() {
                    @Override
                    public void handle(Message<JsonObject> reply) {
                        // The state changes only when persistence replies. Without a reply it
                        // stays BACKUP_NEEDED, and the next connection backs the key up again.
                        backupDone(accessPoint);
                    }
                });
    }

    private void backupDone(ShareableHMIPAccessPoint accessPoint) {
        accessPoint.setNwkExchangeState(AccessPointNetworkKeyExchangeState.BACKUP_DONE);
        vertx.eventBus().send("persistence.hmip", new PersistenceAccessPointCommandDTO(
                PersistenceCommandType.PERSISTENCE_COMMAND_SAVE_ACESS_POINT, accessPoint.getID()).toJson());
    }

    private void disconnected(HMIPTRXCommAdapter adapter) {
        // An adapter that never learned its access point ID reports nothing.
        String accessPointID = adapter.getAccessPointId();
        ShareableHMIPAccessPoint accessPoint = accessPointID == null ? null : accessPoints.get(accessPointID);
        // The isConnected check makes a disconnect report once, and skips access points that were
        // refused or never marked connected.
        if (accessPoint != null && accessPoint.isConnected()) {
            accessPoint.setConnected(false);
            adapters.remove(accessPointID);
            logger.info("AP {}: disconnected", accessPointID);
            publish(accessPointID, BackendNotificationType.ACCESS_POINT_DISCONNECTED);
        }
    }

    private void publish(String accessPointID, BackendNotificationType type) {
        vertx.eventBus().publish("backend.notification.hmip", new AccessPointNotificationDTO(accessPointID, "event", -1, type).toJson());
    }
}
