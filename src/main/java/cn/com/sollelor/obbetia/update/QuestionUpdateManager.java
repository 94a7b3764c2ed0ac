/*
 * Concrete class with no members; it can be instantiated but does nothing.
 */
package cn.com.sollelor.obbetia.update;

public class QuestionUpdateManager {
}
