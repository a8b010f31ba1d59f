/*
 * Runs when a transaction timer fires for an access point. Only if the fired timer ID matches the
 * transaction manager's current timer does it finish the transaction and publish a TIMEOUT
 * notification for the caller and request ID. If work is still queued after that, it also asks the
 * worker on "rf.out.hmip" to continue. A non-matching ID means the timer belongs to another
 * transaction, and only a trace line is logged.
 */
package de.eq3.cbcs.server.core.vertx.handler;

import de.eq3.cbcs.devicemanagement.TransactionManager;
import de.eq3.cbcs.hmipcommand.ICommand;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.vertx.dto.StartWorkerDTO;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.vertx.eventbus.dto.notification.AccessPointNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;

public class TransactionTimeoutHandler implements Handler<Long> {

	IEQ3Logger logger = EQ3LoggerFactory.getLogger(TransactionTimeoutHandler.class);
	
	private final ShareableHMIPAccessPoint accessPoint;
	private final Vertx vertx;
	private final ICommand task;

	public TransactionTimeoutHandler(
			ShareableHMIPAccessPoint accessPoint, Vertx vertx, ICommand task) {
		this.accessPoint = accessPoint;
		this.vertx = vertx;
		this.task = task;
	}
	
	@Override
	public void handle(Long timerID) {
		
		TransactionManager transactionManager = accessPoint.getTransactionManager();
		if(transactionManager.getTimerID() == timerID) {
			
			if(logger.isTraceEnabled()) {
				logger.trace("Abort Transaction with ID: " + transactionManager.getCurrentTransactionID() + " and Timer ID: " + timerID + " from AP: " + accessPoint.getID() +" currentTask: " + transactionManager.getCurrentTask());
			}
			// The caller ID is read before finishTransaction is called, since the notification
			// needs both it and the returned request ID of the transaction being ended.
			String callerID = transactionManager.getCurrentTransactionCallerID();
			int requestID = transactionManager.finishTransaction();
			
			//notify about timeout!
			AccessPointNotificationDTO notification = new AccessPointNotificationDTO(accessPoint.getID(), callerID,
					requestID, BackendNotificationType.TIMEOUT);
			vertx.eventBus().publish("backend.notification.hmip", notification.toJson());
			
			// A non-idle manager still holds work after the timeout, so a StartWorkerDTO is sent
			// point-to-point to restart sending for this access point.
			if (!transactionManager.isIdle()) {
				vertx.eventBus().send("rf.out.hmip", new StartWorkerDTO(accessPoint.getID()).toJson());
			}
		} else {
			if(logger.isTraceEnabled()) {
				logger.trace("Abort Transaction with Timer ID: " + timerID + " but transaction has ID " + transactionManager.getTimerID() + "  from AP: " + accessPoint.getID() +" Task: " + task);
			}
		}
	}

}
