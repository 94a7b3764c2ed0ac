/*
 * Abstract class with no members; nothing in it runs or holds state.
 */
package cn.com.sollelor.obbetia.update;

public abstract class PracticeUpdateManager {
}
