package cn.com.sollelor.obbetia.update;

/**
 * Outcome of an update task, passed to each manager's callbackResult.
 */
public enum ResType {
	reqNetWorkError, // 网络访问出错
	reqRefresh, // 需要刷新UI
	reqNoRefresh, // 不需要刷新UI
	reqError // 请求错误
}
