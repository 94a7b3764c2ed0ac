/*
 * Pairs two FlauntCustomBackground values, horz and vert, through plain getters and setters.
 * Either may be null. Serializing an instance with a non-null value requires that type to be
 * Serializable.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

public class FlauntCustomContent implements Serializable {

	private FlauntCustomBackground horz;
	private FlauntCustomBackground vert;

	public FlauntCustomBackground getHorz() {
		return horz;
	}

	public void setHorz(FlauntCustomBackground horz) {
		this.horz = horz;
	}

	public FlauntCustomBackground getVert() {
		return vert;
	}

	public void setVert(FlauntCustomBackground vert) {
		this.vert = vert;
	}
  
}
