/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project. It is a TCP client of standin.AccessPointStandIn in
 * a line protocol of its own, not the protocol of a real access point:
 *   access point -> server: "HELLO <id>", "RSP <transaction> <type> [data]", "FRAME <hex> <rssi>",
 *                           "DUTYCYCLE <percent> <rising>", "OTAU <type>", "RESTORED"
 *   server -> access point: "<transaction> <command> [arguments]",
 *                           "RESTORE <encNwk2> <micNwk2> <micNwk> <nonceNwk> <nonceNwk2> <otk>"
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter;

import de.eq3.cbcs.lib.communicationadapter.IDutyCycleEventListener;
import de.eq3.cbcs.lib.communicationadapter.IProtocolFrameReceivedEventListener;
import de.eq3.cbcs.lib.communicationadapter.ProtocolFrameReceivedEventArgs;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.vertx.java.core.AsyncResult;
import org.vertx.java.core.Context;
import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.impl.DefaultFutureResult;
import org.vertx.java.core.net.NetSocket;
import org.vertx.java.core.parsetools.RecordParser;
import org.vertx.java.core.shareddata.Shareable;

/**
 * The connection to one access point. Listeners are called on the Vert.x context that connected.
 */
public class HMIPTRXCommAdapter implements Shareable {

    private final Vertx vertx;
    private final String host;
    private final int port;
    private final List<IResponseListener> responseListeners = new CopyOnWriteArrayList<>();
    private final List<IDutyCycleEventListener> dutyCycleListeners = new CopyOnWriteArrayList<>();
    private final List<IProtocolFrameReceivedEventListener> frameListeners = new CopyOnWriteArrayList<>();
    private final List<IOtauResponseListener> otauListeners = new CopyOnWriteArrayList<>();
    private NetSocket socket;
    private Context context;
    private String accessPointId;
    private String[] hello;
    private Handler<Void> restored;

    public HMIPTRXCommAdapter(Vertx vertx, String host, int port) {
        this.vertx = vertx;
        this.host = host;
        this.port = port;
    }

    /**
     * Connects; the handler gets the access point's ID once it has introduced itself, and closed
     * is called when the connection ends.
     */
    public void connect(final Handler<AsyncResult<String>> connected, final Handler<Void> closed) {
        context = vertx.currentContext();
        vertx.createNetClient().connect(port, host, new Handler<AsyncResult<NetSocket>>() {
            @Override
            public void handle(final AsyncResult<NetSocket> result) {
                if (result.failed()) {
                    connected.handle(new DefaultFutureResult<String>(result.cause()));
                    return;
                }
                socket = result.result();
                socket.closeHandler(closed);
                socket.dataHandler(RecordParser.newDelimited("\n", new Handler<Buffer>() {
                    @Override
                    public void handle(Buffer line) {
                        received(line.toString().trim().split(" "), connected);
                    }
                }));
            }
        });
    }

    private void received(String[] words, Handler<AsyncResult<String>> connected) {
        switch (words[0]) {
        case "HELLO":
            accessPointId = words[1];
            hello = words;
            connected.handle(new DefaultFutureResult<String>(accessPointId));
            break;
        case "RSP":
            HMIPTRXCommAdapterResponse response = new HMIPTRXCommAdapterResponse(accessPointId, Integer.parseInt(words[1]),
                    HMIPTRXResponseType.valueOf(words[2]), responseData(words));
            for (IResponseListener listener : responseListeners) {
                listener.responseReceived(response);
            }
            break;
        case "FRAME":
            ProtocolFrameReceivedEventArgs frame = new ProtocolFrameReceivedEventArgs(accessPointId,
                    new ProtocolFrameReceivedEventArgs.RawFrame(ByteArrayUtils.getBytes(words[1]), Integer.parseInt(words[2])), new Date());
            for (IProtocolFrameReceivedEventListener listener : frameListeners) {
                listener.frameReceived(this, frame);
            }
            break;
        case "DUTYCYCLE":
            for (IDutyCycleEventListener listener : dutyCycleListeners) {
                listener.dutyCycleEvent(Float.parseFloat(words[1]), Boolean.parseBoolean(words[2]));
            }
            break;
        case "OTAU":
            OtauResponseEventArgs otau = new OtauResponseEventArgs(accessPointId, HMIPTRXResponseType.valueOf(words[1]));
            for (IOtauResponseListener listener : otauListeners) {
                listener.otauResponseReceived(otau);
            }
            break;
        case "RESTORED":
            restored.handle(null);
            break;
        default:
            break;
        }
    }

    /**
     * The data after the type: a float duty cycle, an int default IP, or the inclusion data.
     */
    private static Object responseData(String[] words) {
        if (words.length == 5) {
            return words[3].equals("DUTYCYCLE") ? (Object) Float.parseFloat(words[4]) : (Object) Integer.parseInt(words[4]);
        }
        if (words.length == 9) {
            return new InclusionData(ByteArrayUtils.getBytes(words[4]), ByteArrayUtils.getBytes(words[5]), ByteArrayUtils.getBytes(words[6]),
                    ByteArrayUtils.getBytes(words[7]), ByteArrayUtils.getBytes(words[8]));
        }
        return null;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    /**
     * The fields the access point sent after its ID when it introduced itself.
     */
    public String[] getHello() {
        return hello;
    }

    public void addResponseListener(IResponseListener listener) {
        responseListeners.add(listener);
    }

    public void addDutyCycleEventListener(IDutyCycleEventListener listener) {
        dutyCycleListeners.add(listener);
    }

    public void addFrameReceivedListener(IProtocolFrameReceivedEventListener listener) {
        frameListeners.add(listener);
    }

    public void addOtauResponseListener(IOtauResponseListener listener) {
        otauListeners.add(listener);
    }

    /**
     * Sends a command, on the connection's own context; the access point answers it with RSP
     * under the same transaction ID.
     */
    public void send(final int transactionId, final String command) {
        write(transactionId + " " + command);
    }

    /**
     * Hands the access point a network key to take as its own; restored is called once it has
     * taken it.
     */
    public void restoreNetworkKey(EncryptedNetworkKey key, Handler<Void> restored) {
        this.restored = restored;
        write("RESTORE " + ByteArrayUtils.getHexString(key.getEncNwk2()) + " " + ByteArrayUtils.getHexString(key.getMicNwk2()) + " "
                + ByteArrayUtils.getHexString(key.getMicNwk()) + " " + ByteArrayUtils.getHexString(key.getNonceNwk()) + " "
                + ByteArrayUtils.getHexString(key.getNonceNwk2()) + " " + ByteArrayUtils.getHexString(key.getOtk()));
    }

    private void write(final String line) {
        context.runOnContext(new Handler<Void>() {
            @Override
            public void handle(Void event) {
                socket.write(line + "\n");
            }
        });
    }

    public void disconnect() {
        context.runOnContext(new Handler<Void>() {
            @Override
            public void handle(Void event) {
                socket.close();
            }
        });
    }
}
