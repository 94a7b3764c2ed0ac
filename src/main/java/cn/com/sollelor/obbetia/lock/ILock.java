package cn.com.sollelor.obbetia.lock;

import cn.com.sollelor.obbetia.question.QuestionSelection;

/**
 * Hooks for one lock screen; initWholeView is meant to run the four init hooks, as
 * BaseLockActivity does in header, content, operation, extra order.
 */
public interface ILock {
	/** init header UI */
	public void initHeaderUI();
	/** init view in content part */
	public void initContentUI();
	/** init operation area */
	public void initOperationUI();
	/** init some special command or UI for some special lock*/
	public void initExtraCommandUI();
	/** init header, content, operation and extra command UI */
	public void initWholeView();
	/** load next question */
	public QuestionSelection loadQuestion();
	/** show badge */
	public void showBadge();
	/** update question importance */
	public void saveQuestionImportance();
	/** save train record */
	public void saveTrainRecord();
}
