// Stand-in for the Tencent Open SDK's UiError, written for this project; talks to no network.
package com.tencent.tauth;

/**
 * A failed login or share.
 */
public class UiError {

	public String errorMessage;
}
