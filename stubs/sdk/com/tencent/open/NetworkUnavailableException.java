// Stand-in for the Tencent Open SDK's NetworkUnavailableException, written for this project; talks to no network.
package com.tencent.open;

/**
 * An OpenAPI request made without a network.
 */
public class NetworkUnavailableException extends Exception {
}
