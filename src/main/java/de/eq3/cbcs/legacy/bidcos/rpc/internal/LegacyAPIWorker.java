/*
 * Verticle that executes legacy XML-RPC calls arriving on the legacy.api event-bus address. Each
 * message carries raw request bytes under legacy.api.data. The worker parses them with the XML
 * processor, dispatches them to the LegacyServiceHandler registered in start, and replies with the
 * serialized response under the same key. start must run before messages arrive, because it
 * creates the format and handler that handle uses.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.LegacyServiceHandler;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.IRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRequestResponseProcessor;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.AnnotationAwareRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.CachedAnnotationAwareReflectiveAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;
import de.eq3.cbcs.legacy.communication.rpc.util.IOHelper;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.contract.WaitForCondition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.vertx.java.core.Handler;
import org.vertx.java.core.eventbus.Message;
import org.vertx.java.core.json.JsonObject;
import org.vertx.java.platform.Verticle;

@WaitForCondition("persistent.data.loaded")
public class LegacyAPIWorker extends Verticle implements
		Handler<Message<JsonObject>> {
	private static final IEQ3Logger log = EQ3LoggerFactory
			.getLogger(LegacyAPIWorker.class);

	private IRequestResponseProcessor format;
	private AnnotationAwareRpcHandler handler;
	private String encoding;

	@Override
	public void start() {
		super.start();

		JsonObject config = container.config();

		IFieldAccess fieldAccess = new CachedAnnotationAwareReflectiveAccess();
		this.format = new XmlRequestResponseProcessor(fieldAccess);
		handler = new AnnotationAwareRpcHandler();

		// Defaults, used when the container config lacks a key: UTF-8 encoding, response timeout
		// 25 and replacement URL 127.0.0.1.
		encoding = config.getString("Legacy.Encoding", "UTF-8");
		long responseTimeout = config.getLong("Legacy.ResponseTimeout", 25);
		String localReplacementURL = config.getString(
				"Legacy.ReplacementURL", "127.0.0.1");
		LegacyServiceHandler legacyHandler = new LegacyServiceHandler(vertx,
				responseTimeout, localReplacementURL);

		handler.addService(legacyHandler);

		vertx.eventBus().registerHandler("legacy.api", this);
	}

	@Override
	public void handle(Message<JsonObject> message) {

		JsonObject response = new JsonObject();

		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					message.body().getBinary("legacy.api.data"));

			RpcRequest rpcRequest = format.parseRequest(handler, inputStream,
					encoding);
			RpcResponse result = handler.execute(rpcRequest);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			format.serializeResponse(result, byteArrayOutputStream, encoding);
			// Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray still
			// returns every serialized byte.
			IOHelper.safeClose(byteArrayOutputStream);

			response.putBinary("legacy.api.data",
					byteArrayOutputStream.toByteArray());
		} catch (RpcException | IOException e) {
			// Only RpcException and IOException become a fault. The exception is wrapped in a new
			// RpcException, which goes out as the response's fault with a null result.
			log.error("Can not handle request " + e.getMessage(), e);
			// the client gets the failure as a fault, not as an empty answer
			ByteArrayOutputStream faultStream = new ByteArrayOutputStream();
			try {
				format.serializeResponse(new RpcResponse(null, new RpcException(e.getMessage(), e)), faultStream, encoding);
			} catch (IOException serializeException) {
				log.error("Can not answer with a fault " + serializeException.getMessage(), serializeException);
			}
			// If serializing the fault also fails, the reply carries whatever bytes reached the
			// fault stream, which may be none.
			response.putBinary("legacy.api.data", faultStream.toByteArray());
		}

		// A reply is sent both on success and on the caught failures, so the waiting HTTP handler
		// can end its response.
		message.reply(response);
	}
}
