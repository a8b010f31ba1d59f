package de.eq3.cbcs.server.core.vertx.keyserver;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;

import java.util.Observable;
import java.util.Observer;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpClient;
import org.vertx.java.core.http.HttpClientRequest;
import org.vertx.java.core.http.HttpClientResponse;
import org.vertx.java.core.json.JsonObject;

/**
 * This class is responsible for connecting the Vert.x module with the Key Server gateway
 * (configured via ServiceProperties). It will just pass on the Inclusion Request
 * wrapped in a JSON Object and then passes the reply on to the registered observer.
 * 
 */
public class KeyServerOperation implements KeyServerInterfaceDefinition {

	/**
	 * The object holding the Vert.x module inside which the op is run in.
	 */
	private Vertx vertx = null;
	static IEQ3Logger logger = EQ3LoggerFactory
			.getLogger(KeyServerOperation.class);
	private Observer observer;

	/***
	 * The request the operation was called for
	 */
	private InclusionKeyServerRequestDTO requestDTO;


	/**
	 * Create a new Key Server Operation
	 * @param vertxInstance
	 * @param observer The observer to register
	 */
	public KeyServerOperation(Vertx vertxInstance, Observer observer) {
		this.vertx = vertxInstance;
		this.observer=observer;
	}

	/**
	 * Byte arrays are sent as hex strings. The reply comes back asynchronously through
	 * ReplyHandler to the observer, not through a return value.
	 */
	@Override
	/**
	 * Executes the Key Server Operation
	 * @param accessPointID
	 * @param accessPointNonce
	 * @param joiningDeviceID
	 * @param joiningDeviceNonce
	 * @param joiningDeviceMIC
	 * @param networkKeyEncrypted
	 * @param networkKeyMIC
	 * @param firmwareVersion
	 * @param requestDTO
	 */
	public void execute(String accessPointID, byte[] accessPointNonce,
			byte[] joiningDeviceID, byte[] joiningDeviceNonce,
			byte[] joiningDeviceMIC, byte[] networkKeyEncrypted,
			byte[] networkKeyMIC, int firmwareVersion,
			InclusionKeyServerRequestDTO requestDTO) {
		
		// Kept for ReplyHandler, which reads it when the reply arrives. A second execute on the
		// same instance before that reply would replace it.
		this.requestDTO = requestDTO;

		JsonObject keyServerCommunicationObject = new JsonObject();

		keyServerCommunicationObject.putString("accessPointID", accessPointID);
		keyServerCommunicationObject.putString("accessPointNonce",
				ByteArrayUtils.getHexString(accessPointNonce));
		keyServerCommunicationObject.putString("joiningDeviceID",
				ByteArrayUtils.getHexString(joiningDeviceID));
		keyServerCommunicationObject.putString("joiningDeviceNonce",
				ByteArrayUtils.getHexString(joiningDeviceNonce));
		keyServerCommunicationObject.putString("joiningDeviceMIC",
				ByteArrayUtils.getHexString(joiningDeviceMIC));
		keyServerCommunicationObject.putString("networkKeyEncrypted",
				ByteArrayUtils.getHexString(networkKeyEncrypted));
		keyServerCommunicationObject.putString("networkKeyMIC",
				ByteArrayUtils.getHexString(networkKeyMIC));
		keyServerCommunicationObject.putNumber("joiningDeviceFirmwareVersion",
				firmwareVersion);

		final HttpClient httpClient = vertx.createHttpClient();
		// Defaults apply when keys are missing: SSL on, port 8443. A non-numeric port value
		// makes getInt throw NumberFormatException.
		httpClient.setSSL(ServiceProperties.getBool("KeyServer.Gateway.SSL.Enabled",true));
		httpClient.setHost(ServiceProperties.get("KeyServer.Gateway.URL", "keyserver-gateway.example"));
		httpClient.setPort(ServiceProperties.getInt("KeyServer.Gateway.Port", 8443));
		final Handler<Buffer> replyHandler = new ReplyHandler(observer);
		HttpClientRequest request = httpClient.post("/ccm/gateway",
				new Handler<HttpClientResponse>() {
					@Override
					public void handle(HttpClientResponse resp) {
						// The reply goes to the ReplyHandler once its whole body has arrived, however
						// many chunks it came in; the client is closed then.
						resp.bodyHandler(new Handler<Buffer>() {
							@Override
							public void handle(Buffer body) {
								httpClient.close();
								replyHandler.handle(body);
							}
						});
					}
				});

		final Buffer writeBuffer = new Buffer();
		writeBuffer.appendString(keyServerCommunicationObject.encode());
		// Chunked transfer encoding is used, so no Content-Length header is set.
		request.setChunked(true);
		request.write(writeBuffer);
		request.end();
		logger.debug("AP {}: send data to Frontend Server (jdID {}) at {}:{}",accessPointID,ByteArrayUtils.getHexString(joiningDeviceID),httpClient.getHost(),httpClient.getPort());
	}

	/**
	 * Class for handling replies from the KeyServer
	 */
	class ReplyHandler extends Observable implements Handler<Buffer> {

		/**
		 * Create and register a new Reply Handler for Key Server replies
		 * @param observer The Observer to register
		 */
		public ReplyHandler(Observer observer) {
			addObserver(observer);	
		}

		@Override
		/**
		 * Handle a data response
		 * @param data The data received + the operation request's data 
		 */
		public void handle(Buffer data) {
			logger.debug("AP {}: received response from Frontend Server (jdID {})",requestDTO.getAccessPointId(),ByteArrayUtils.getHexString(requestDTO.getJoiningDeviceSgtin()));
			// The bytes are decoded with the platform default charset. A body that is not a
			// complete JSON object throws here, before any observer is told.
			JsonObject keyServerReply = new JsonObject(new String(data.getBytes()));
			KeyServerReplyAndInclusionDataContainer container = new KeyServerReplyAndInclusionDataContainer(keyServerReply,requestDTO);
			// setChanged is required before notifyObservers, or Observable delivers nothing.
			setChanged();
			notifyObservers(container);
		}
	}
}
