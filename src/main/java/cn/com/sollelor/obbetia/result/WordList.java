/*
 * Result subclass carrying a word-list version string and three BaseWordObject parts named add,
 * mod and del.
 */
package cn.com.sollelor.obbetia.result;

/**
 * 当前版本词表信息
 * 
 */
public class WordList extends Result {
	/**
	 * Stored as received; nothing in this class compares or parses versions.
	 */
	private String version;
	/**
	 * add, mod and del each stay null until their setter is called.
	 */
	private BaseWordObject add;
	private BaseWordObject mod;
	private BaseWordObject del;

	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String version)
	{
		this.version=version;
	}
	
	public BaseWordObject getAdd() {
		return add;
	}

	public void setAdd(BaseWordObject add) {
		this.add = add;
	}

	public BaseWordObject getMod() {
		return mod;
	}

	public void setMod(BaseWordObject mod) {
		this.mod = mod;
	}

	public BaseWordObject getDel() {
		return del;
	}

	public void setDel(BaseWordObject del) {
		this.del = del;
	}
	
}
