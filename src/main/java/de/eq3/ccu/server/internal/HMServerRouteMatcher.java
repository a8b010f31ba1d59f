/*
 * Maps HTTP paths to handlers. Each group path is bound through routeGroupRequest to one
 * controller command constant; for each request, a GroupRequestHandle carrying that command, the
 * "sid" parameter and the response receives the complete body. The three coupling paths call the
 * bridge singleton directly and write its answer as plain text. all binds each path for every HTTP
 * method.
 */
package de.eq3.ccu.server.internal;

import de.eq3.ccu.eshbridge.HmESHBridge;
import de.eq3.ccu.groupadministration.http.service.GroupAdministrationController;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.http.RouteMatcher;

/**
 * The routes of HMServer's own pages: each group path hands its request body, with the session id
 * of parameter "sid", to the group request worker; the coupling paths answer the light bridge's
 * plain results.
 */
public class HMServerRouteMatcher extends RouteMatcher {

    /**
     * Passed to every GroupRequestHandle created for a request.
     */
    private final Vertx vertx;

    public HMServerRouteMatcher(Vertx vertx) {
        this.vertx = vertx;
        routeGroupRequest(Constants.JPAGES_GROUP_LIST_PATH, GroupAdministrationController.LIST);
        routeGroupRequest(Constants.JPAGES_GROUP_LIST_POSSIBLE_GROUPS_PATH, GroupAdministrationController.LIST_POSSIBLE_GROUPS);
        routeGroupRequest(Constants.JPAGES_GROUP_CREATE_PATH, GroupAdministrationController.CREATE);
        routeGroupRequest(Constants.JPAGES_GROUP_EDIT_PATH, GroupAdministrationController.EDIT);
        routeGroupRequest(Constants.JPAGES_GROUP_SAVE_PATH, GroupAdministrationController.SAVE);
        routeGroupRequest(Constants.JPAGES_GROUP_DELETE_PATH, GroupAdministrationController.DELETE);
        routeGroupRequest(Constants.JPAGES_GROUP_ADD_DEVICE_PATH, GroupAdministrationController.ADD_DEVICE);
        routeGroupRequest(Constants.JPAGES_GROUP_SUITABLE_GROUP_MEMBERS_PATH, GroupAdministrationController.SUITABLE_GROUP_MEMBERS);
        routeGroupRequest(Constants.JPAGES_GROUP_ASSIGNED_GROUP_MEMBERS_PATH, GroupAdministrationController.ASSIGNED_GROUP_MEMBERS);
        routeGroupRequest(Constants.JPAGES_GROUP_CONFIGURE_DEVICE_PATH, GroupAdministrationController.CONFIGURE_DEVICES);
        routeGroupRequest(Constants.JPAGES_GROUP_CHECK_GROUP_ASSIGNMENT_PATH, GroupAdministrationController.CHECK_GROUP_ASSIGNMENT);
        all(Constants.JPAGES_COUPLING_SCAN_GATEWAY_PATH, new Handler<HttpServerRequest>() {
            public void handle(HttpServerRequest request) {
                // The response is ended with an empty body once scanGateway returns. Whether a
                // scan is running is read separately from the is-scanning path.
                HmESHBridge.getInstance().scanGateway("lightify");
                request.response().end();
            }
        });
        all(Constants.JPAGES_COUPLING_IS_SCANNING, new Handler<HttpServerRequest>() {
            public void handle(HttpServerRequest request) {
                // Answers the text "true" or "false".
                request.response().end(String.valueOf(HmESHBridge.getInstance().isScanning()));
            }
        });
        all(Constants.JPAGES_COUPLING_GET_GATEWAY_IP, new Handler<HttpServerRequest>() {
            public void handle(HttpServerRequest request) {
                String gatewayIP = HmESHBridge.getInstance().getLightifyGatewayIP();
                // A null gateway IP is sent as an empty body, so clients never receive the text
                // "null".
                request.response().end(gatewayIP == null ? "" : gatewayIP);
            }
        });
    }

    /**
     * One handler instance serves every request on the path, while a fresh GroupRequestHandle is
     * created per request with the command captured here.
     */
    private void routeGroupRequest(String path, final int command) {
        all(path, new Handler<HttpServerRequest>() {
            public void handle(HttpServerRequest request) {
                // bodyHandler calls the handle only once the whole body has arrived. The session
                // id is null when the query has no "sid" parameter.
                request.bodyHandler(new GroupRequestHandle(vertx, request.response(), request.params().get("sid"), command));
            }
        });
    }
}
