/*
 * Declares no fields or methods and only marks a Serializable type.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

public class Trends implements Serializable {

}
