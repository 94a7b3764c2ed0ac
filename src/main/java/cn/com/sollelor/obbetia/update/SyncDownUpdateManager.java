/*
 * Declares an abstract type that has no fields or methods.
 */
package cn.com.sollelor.obbetia.update;

public abstract class SyncDownUpdateManager {
}
