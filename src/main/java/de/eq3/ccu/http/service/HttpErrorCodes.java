/*
 * Pairs numeric error codes, kept as strings, with the page or content key sent for each; the
 * session page carries ${...} placeholders that are filled with translated text.
 */
package de.eq3.ccu.http.service;

public interface HttpErrorCodes {
	
	public final static String INVALID_SESSION = "42";
	public final static String INVALID_SESSION_PAGE = "<html><head></head><body><script type=\"text/javascript\">translatePage();</script><p>${sessionInvalid}</p><p><a href=\"/index.htm\">${forward}</a></p></body></html>";
	
	public final static String NO_SERIAL_NUMBER = "43";
	
	public final static String NO_GROUP_TYPES = "44";
	public final static String NO_GROUP_TYPES_CONTENT = "errorNoGroupDefinitions";
}
