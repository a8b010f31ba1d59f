/*
 * Turns each response from the HomeMatic IP transceiver adapter into progress on the access
 * point's transaction queue and into backend notifications. responseReceived looks up the access
 * point in the Vert.x shared map, takes its TransactionManager and branches three ways. ROUTED
 * responses are handled per task type, and failures lead to a retry on BUSY, UNREACH on NO_REPLY
 * or an error notification otherwise. Successes are handled per command type. Most branches cancel
 * the transaction's timeout timer and then finish the transaction through
 * finishTransactionAndInform or taskSucceeded. They then signal "rf.out.hmip" to start the next
 * transaction while the manager is not idle. Notifications go to "backend.notification.hmip".
 */
package de.eq3.cbcs.server.core.internal;

import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.devicemanagement.InclusionMetadata;
import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDefaultIpCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDutyCycleCommand;
import de.eq3.cbcs.hmipcommand.AddLinkPartnerCommand;
import de.eq3.cbcs.hmipcommand.GetInclusionDataCommand;
import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.hmipcommand.SendFrameCommand;
import de.eq3.cbcs.hmipcommand.SendFrameOnOtauIntervalCommand;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXCommAdapterResponse;
import de.eq3.cbcs.lib.hmiptrxcommadapter.HMIPTRXResponseType;
import de.eq3.cbcs.lib.hmiptrxcommadapter.IResponseListener;
import de.eq3.cbcs.lib.hmiptrxcommadapter.InclusionData;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.framehandling.HMIPNetworkManagementHandler;
import de.eq3.cbcs.server.core.framehandling.HMIPRouteManagementHandler;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.server.core.vertx.handler.RoutingResendTimeoutHandler;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDefaultIpNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointDutyCycleNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceChannelValuesNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceNotificationDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.shareddata.ConcurrentSharedMap;

/**
 * Will be called on adapter response
 */
public class HMIPAdapterResponseListener implements IResponseListener {

  private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(HMIPAdapterResponseListener.class);
  private Vertx vertx;

  public HMIPAdapterResponseListener(Vertx vertx) {
    this.vertx = vertx;
  }

  @Override
  public void responseReceived(HMIPTRXCommAdapterResponse response) {
    if (logger.isTraceEnabled()) {
      logger.trace("Receive adapter response for transacation: " + response.getTransactionId() + " type: " + response.getResponsetype());
    }

    // Access point state lives in Vert.x shared data, so it is looked up again for every response
    // rather than held by this listener.
    ConcurrentSharedMap<Object, Object> accessPointMap = vertx.sharedData().getMap("devicemanagement.hmip.accesspoints");
    // it must have data
    ShareableHMIPAccessPoint accessPoint = (ShareableHMIPAccessPoint) accessPointMap.get(response.getAccessPointId());
    // The manager holds the current transaction, its current task and the timeout timer ID, and
    // every branch below reads or advances it.
    TransactionManager transactionManager = accessPoint.getTransactionManager();

    // A ROUTED response can only move a plain SendFrameCommand forward. Any other task is aborted
    // with RESPONSE_NAK.
    if (response.getResponsetype() == HMIPTRXResponseType.ROUTED) {
      Object task = transactionManager.getCurrentTask();
      // This check must stay ahead of the SendFrameCommand check. The success path treats an OTAU
      // interval command as a SendFrameCommand, so swapping the order would send it into the
      // resend-timer logic.
      if (task instanceof SendFrameOnOtauIntervalCommand) {
        logger.warn("Receive Routed for unhandled task, abort it " + task.toString());
        vertx.cancelTimer(transactionManager.getTimerID());
        finishTransactionAndInform(accessPoint, BackendNotificationType.RESPONSE_NAK);
        // After aborting, the worker is signalled only if further transactions are waiting.
        if (!transactionManager.isIdle()) {
          startNextTransaction(accessPoint);
        }
      } else if (task instanceof SendFrameCommand) {
        SendFrameCommand command = (SendFrameCommand) task;
        // If no answer frame is expected, the routed frame completes the task at once. A sent
        // exclude-conclude frame also triggers the network management follow-up.
        if (!command.isAnwerFrameExpected()) {
          if (command.getFrame().getFrameType() == HomeMaticIPFrameType.HMIP_NM_DEVICE_EXCLUDE_CONCLUDE) {
            HMIPNetworkManagementHandler.handleDeviceExcludeConcludeSent(command.getFrame(), vertx, accessPoint);
          }
          taskSucceeded(accessPoint);
        } else {
          // If an answer is expected, the send is marked done and the old timeout is replaced by a
          // longer wait. RoutingResendTimeoutHandler runs if that wait expires.
          command.setCoproSendSuccessfull();
          vertx.cancelTimer(transactionManager.getTimerID());
          // The wait is 13000 ms by default and 30000 ms for the two triple-burst-listener send
          // modes. The switch overwrites this initial value in every case.
          long timeout = 13000;
          switch (command.getSentMode()) {
            case CYCLIC_AND_TRIPLE_BURST_LISTENER:
            case TRIPLE_BURST_LISTENER:
              timeout = 30000;
              break;
            default:
              timeout = 13000;
              break;
          }
          long timerID = vertx.setTimer(timeout, new RoutingResendTimeoutHandler(accessPoint, vertx));
          // Stored so that a later response can cancel this timer through getTimerID.
          transactionManager.setTimerID(timerID);
        }
      } else {
        // A ROUTED response cannot complete any other task type, so its transaction ends with
        // RESPONSE_NAK and the queue moves on.
        logger.warn("Receive Routed for unhandled task, abort it " + task.toString());
        vertx.cancelTimer(transactionManager.getTimerID());
        finishTransactionAndInform(accessPoint, BackendNotificationType.RESPONSE_NAK);
        if (!transactionManager.isIdle()) {
          startNextTransaction(accessPoint);
        }
      }
    }

    else if (!response.isCommandSuccess()) {
      // The pending timeout is cancelled first so that it cannot fire for a transaction that is
      // being retried or closed here.
      vertx.cancelTimer(transactionManager.getTimerID());
      BackendNotificationType notificationtype = BackendNotificationType.RESPONSE_NAK;
      // retry if needed
      if (response.getResponsetype() == HMIPTRXResponseType.BUSY) {

        // retryTask decides by transaction ID whether another attempt is allowed. When it refuses,
        // the transaction ends with STACK_BUSY.
        if (transactionManager.retryTask(response.getTransactionId())) {
          if (logger.isDebugEnabled())
            logger.debug("--> RETRYing last TASK of transaction, because serial comm is AP_BUSY");

        } else {
          finishTransactionAndInform(accessPoint, BackendNotificationType.STACK_BUSY);
        }
      } else if (response.getResponsetype() == HMIPTRXResponseType.NO_REPLY) {
        // NO_REPLY marks the single target device unreachable, then ends the transaction with an
        // UNREACH notification. The device ID in that notification is null when the transaction
        // has no devices or several.
        String deviceId = handleDeviceUnreach(response, accessPoint, transactionManager);
        // finishTransaction returns the request ID and closes the transaction, so the caller ID
        // has to be read before it.
        String callerID = transactionManager.getCurrentTransactionCallerID();
        int requestID = transactionManager.finishTransaction();
        DeviceNotificationDTO notification =
            new DeviceNotificationDTO(accessPoint.getID(), deviceId, callerID, requestID, BackendNotificationType.UNREACH);
        vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
      } else {
        logger.trace("AP {}: aborted transaction {} - {}", accessPoint.getID(), response.getResponsetype().toString(),
            response.getErrorReason());
        // Maps the response type to a notification, for example DUTY_CYCLE to DUTY_CYCLE and
        // TIMEOUT to TIMEOUT. Any type not listed falls back to RESPONSE_NAK.
        switch (response.getResponsetype()) {
          case DUTY_CYCLE:
            notificationtype = BackendNotificationType.DUTY_CYCLE;
            break;
          case BUSY:
            notificationtype = BackendNotificationType.STACK_BUSY;
            break;
          case TIMEOUT:
            if (logger.isDebugEnabled()) {
              logger.debug("Stack Timeout received");
            }
            notificationtype = BackendNotificationType.TIMEOUT;
            break;
          default:
            notificationtype = BackendNotificationType.RESPONSE_NAK;
            break;
        }

        finishTransactionAndInform(accessPoint, notificationtype);
      }

      // The next transaction is started only while the manager's current transaction ID still
      // equals the response's ID. On a mismatch the case is only trace-logged.
      if (transactionManager.getCurrentTransactionID() != response.getTransactionId()) {
        if (logger.isTraceEnabled()) {
          logger.trace("Invalid transaction response, transaction has the wrong ID or next is already started");
        }
      } else {
        if (!transactionManager.isIdle()) {
          startNextTransaction(accessPoint);
        }
      }
    } else {
      // success
      ICommand currentCommand = (ICommand) transactionManager.getCurrentTask();
      // On success, the type of the current task decides what follows. SendFrameCommand is tested
      // first, so its subclasses are handled inside this branch.
      if (currentCommand instanceof SendFrameCommand) {
        SendFrameCommand command = (SendFrameCommand) currentCommand;
        // Diagnostic only: looks up the newly included device so inclusion step 4.4 can be logged.
        if (logger.isDebugEnabled() && command.getFrame().getFrameType() == HomeMaticIPFrameType.HMIP_NM_DEVICE_INCLUSION_ACCEPT) {
          DeviceInclusionAcceptFrame acceptFrame = (DeviceInclusionAcceptFrame) command.getFrame();
          IDevice device = accessPoint.getDevice(ByteArrayUtils.getHexString(acceptFrame.getNewDeviceAddress()));
          logger.debug("AP {}: Inclusion {}: Step 4.4 Inclusion Accept Response", accessPoint.getID(), device.getID());
        }
        if (!command.isAnwerFrameExpected()) {
          if (command.getFrame().getFrameType() == HomeMaticIPFrameType.HMIP_NM_DEVICE_EXCLUDE_CONCLUDE) {
            HMIPNetworkManagementHandler.handleDeviceExcludeConcludeSent(command.getFrame(), vertx, accessPoint);
          }
          taskSucceeded(accessPoint);
        } else if (currentCommand instanceof SendFrameOnOtauIntervalCommand) {
          taskSucceeded(accessPoint);
        } else {
          // A routing table request completes later, when the table arrives. The route handler is
          // told which destination, caller and request to wait for, and the transaction stays
          // open.
          if (command.getFrame().getFrameType() == HomeMaticIPFrameType.HMIP_RM_ROUTING_TABLE_REQUEST) {
            String callerID = transactionManager.getCurrentTransactionCallerID();
            int requestID = transactionManager.getCurrentTransactionRequestID();
            HMIPRouteManagementHandler.startWaitingForRoutingTable(accessPoint,
                ByteArrayUtils.getHexString(command.getFrame().getHeader().getDestination()), callerID, requestID);
          } else {
            // If the device's application acknowledgement is already recorded on the command, this
            // response completes the task. Otherwise the command is only marked as sent and the
            // transaction keeps waiting.
            if (command.isApplicationReceived()) {
              vertx.cancelTimer(transactionManager.getTimerID());
              logger.trace("AP: {}; Application Ack received", accessPoint);
              // The transaction is finished and a notification published only when
              // taskFinishedSuccessfully returns true.
              if (transactionManager.taskFinishedSuccessfully()) {
                logger.trace("AP: {}; finished Task", accessPoint);
                String callerID = transactionManager.getCurrentTransactionCallerID();
                int requestID = transactionManager.finishTransaction();
                // The notification is RESPONSE_ACK only if the application response reported
                // success, and RESPONSE_NAK otherwise.
                BackendNotificationType notificationType = BackendNotificationType.RESPONSE_NAK;
                if (command.isApplicationResponseSuccessfull()) {
                  notificationType = BackendNotificationType.RESPONSE_ACK;
                }
                AccessPointNotificationDTO notification =
                    new AccessPointNotificationDTO(accessPoint.getID(), callerID, requestID, notificationType);
                vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
              }
              if (!transactionManager.isIdle()) {
                startNextTransaction(accessPoint);
              }
            } else {
              logger.trace("Wait for Application ACK");
              command.setCoproSendSuccessfull();
            }
          }
        }
      } else if (currentCommand instanceof GetInclusionDataCommand) {
        // The adapter's inclusion data is combined with the device's inclusion request into a key
        // server request sent to "keyserver.out.hmip". The task succeeds without waiting for the
        // key server's reply.
        InclusionData inclusionData = (InclusionData) response.getResponsedata();
        GetInclusionDataCommand getInclusionDataCommand = (GetInclusionDataCommand) currentCommand;

        // send get key request
        InclusionKeyServerRequestDTO requestDTO =
            new InclusionKeyServerRequestDTO(accessPoint.getID(), getInclusionDataCommand.getInclusionRequest().getSGTIN(),
                getInclusionDataCommand.getInclusionRequest().getNonce(), getInclusionDataCommand.getInclusionRequest().getMicJD(),
                inclusionData.getApEncMic(), inclusionData.getApEncNwk(), inclusionData.getOtkEncMic(), inclusionData.getOtkAP(),
                inclusionData.getNonceAP(), getInclusionDataCommand.getInclusionRequest().getHeader().getIpSource(),
                getInclusionDataCommand.getNewDeviceAddress(), getInclusionDataCommand.getInclusionRequest().getOperationMode(),
                getInclusionDataCommand.getInclusionRequest().getManufacturerFirmwareVersion(), 1);
        // is there an inclusion data in the white list? If yes add it to the
        // request dto
        InclusionMetadata metadata = accessPoint
            .getInclusionDataFromWhiteList(ByteArrayUtils.getHexString(getInclusionDataCommand.getInclusionRequest().getSGTIN()));
        // If a white-list entry for the SGTIN carries an inclusion key, that key is added to the
        // request. Otherwise the request goes without it.
        if (metadata != null && metadata.getInclusionKey() != null) {
          requestDTO.setJoiningDeviceKey(metadata.getInclusionKey());
        }
        vertx.eventBus().send("keyserver.out.hmip", requestDTO.toJson());
        taskSucceeded(accessPoint);
      } else if (currentCommand instanceof AccessPointCoprocessorGetDutyCycleCommand) {
        // For this command the response data is expected to be a Float, which is unboxed here.
        float dutyCycleValue = (Float) response.getResponsedata();
        // set new duty cycle value
        accessPoint.setDutyCycle(dutyCycleValue);
        // The task is finished before the notification is published. The notification uses caller
        // "event" and request ID -1 instead of the transaction's caller.
        taskSucceeded(accessPoint);
        // publish event to inform change
        AccessPointDutyCycleNotificationDTO notification =
            new AccessPointDutyCycleNotificationDTO(accessPoint.getID(), "event", -1, BackendNotificationType.DUTY_CYCLE_EVENT, dutyCycleValue);

        vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
      } else if (currentCommand instanceof AccessPointCoprocessorGetDefaultIpCommand) {
        Number defaultIp = (Number) response.getResponsedata();
        if (logger.isDebugEnabled()) {
          // Logs the address as at least six hex digits; for example, 1193046 is logged as
          // 0x123456.
          logger.debug(String.format("Default IP received: 0x%06X", defaultIp));
        }
        taskSucceeded(accessPoint);
        // publish event to inform change
        AccessPointDefaultIpNotificationDTO notification =
            new AccessPointDefaultIpNotificationDTO(accessPoint.getID(), "event", -1, BackendNotificationType.DEFAULT_IP_EVENT, defaultIp);

        vertx.eventBus().publish("backend.notification.hmip", notification.toJson());

      } else {
        // Any other command, or no command at all, counts as succeeded. An AddLinkPartnerCommand
        // only adds a debug line for inclusion step 4.2.
        if (currentCommand != null) {
          if (logger.isDebugEnabled() && currentCommand instanceof AddLinkPartnerCommand) {
            AddLinkPartnerCommand command = (AddLinkPartnerCommand) currentCommand;
            IDevice device = accessPoint.getDevice(ByteArrayUtils.getHexString(command.getIpAddress()));
            logger.debug("AP {}: Inclusion {}: Step 4.2 Add Link Partner Response", accessPoint.getID(), device.getID());
          }

        } else
        {
          logger.trace("AP {}: no command to handle", accessPoint.getID());
        }
        taskSucceeded(accessPoint);
      }
    }
  }

  /**
   * Handle device unreach states
   */
  private String handleDeviceUnreach(HMIPTRXCommAdapterResponse response, ShareableHMIPAccessPoint accessPoint,
      TransactionManager transactionManager) {
    if (transactionManager.getCurrentTransaction() != null) {
      List<IDevice> devices = transactionManager.getCurrentTransaction().getDevices();
      if (devices != null) {
        // only a transaction for exactly one device is handled
        if (devices.size() == 1) {
          IDevice device = devices.get(0);
          long now = System.currentTimeMillis();
          // UNREACH is set on channel 0 with the current time as its timestamp. The same value is
          // then published as channel 0 status data.
          device.getChannel(0).setParameterValue("UNREACH", now, Boolean.TRUE);

          Map<String, Object> map = new HashMap<String, Object>();
          map.put("UNREACH", Boolean.TRUE);
          // publish
          DeviceChannelValuesNotificationDTO notification = new DeviceChannelValuesNotificationDTO(accessPoint.getID(), device.getID(), 0,
              "event", -1, BackendNotificationType.RECEIVED_STATUS_DATA, map);
          vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
          return device.getID();
        }
      }
    }
    return null;
  }

  /**
   * Ends the current task: cancels its timer and finishes the transaction with RESPONSE_ACK when
   * taskFinishedSuccessfully returns true. It then starts the next transaction if the manager is
   * not idle.
   */
  private void taskSucceeded(ShareableHMIPAccessPoint accessPoint) {
    TransactionManager transactionManager = accessPoint.getTransactionManager();
    vertx.cancelTimer(transactionManager.getTimerID());
    if (transactionManager.taskFinishedSuccessfully()) {
      finishTransactionAndInform(accessPoint, BackendNotificationType.RESPONSE_ACK);
    }
    if (!transactionManager.isIdle()) {
      startNextTransaction(accessPoint);
    }
  }

  /**
   * The notification is published to every subscriber. The caller ID is read before
   * finishTransaction, which returns the request ID.
   */
  private void finishTransactionAndInform(ShareableHMIPAccessPoint accessPoint, BackendNotificationType notificationtype) {
    TransactionManager transactionManager = accessPoint.getTransactionManager();
    String callerID = transactionManager.getCurrentTransactionCallerID();
    int requestID = transactionManager.finishTransaction();
    AccessPointNotificationDTO notification = new AccessPointNotificationDTO(accessPoint.getID(), callerID, requestID, notificationtype);
    vertx.eventBus().publish("backend.notification.hmip", notification.toJson());

  }

  /**
   * Starts no work itself: it sends this access point's ID to the handler on "rf.out.hmip".
   */
  private void startNextTransaction(ShareableHMIPAccessPoint accessPoint) {
    vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
  }

}
