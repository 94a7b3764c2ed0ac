// Stand-in for the Tencent Open SDK's HttpStatusException, written for this project; talks to no network.
package com.tencent.open;

/**
 * An OpenAPI request answered with an HTTP error status.
 */
public class HttpStatusException extends Exception {
}
