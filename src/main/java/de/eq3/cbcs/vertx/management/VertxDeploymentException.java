package de.eq3.cbcs.vertx.management;

/**
 * A staged verticle could not be deployed.
 */
public class VertxDeploymentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause may be null, as it is for a deployment timeout.
     */
    public VertxDeploymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
