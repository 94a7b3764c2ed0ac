package cn.com.sollelor.obbetia.result;

/**
 * 服务端返回结果的基类：每个应答都带有 res（0 表示成功）和 msg（出错时提示给用户）。
 * Gson fills the fields by name, so the field names are the JSON keys.
 */
public class Result {

	private int res;
	private String msg;

	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
