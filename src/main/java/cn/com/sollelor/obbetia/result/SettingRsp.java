/*
 * A response type that adds no fields or methods to Result.
 */
package cn.com.sollelor.obbetia.result;

public class SettingRsp extends Result {
}
