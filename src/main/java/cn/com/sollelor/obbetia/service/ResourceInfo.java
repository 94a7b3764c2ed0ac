/*
 * Carries one server resource across a binder call as a Parcelable: getServerResource parses these
 * from the cached server JSON and then sets updateType locally before returning them to a client.
 */
package cn.com.sollelor.obbetia.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 远程服务资源信息
 * 
 */
public class ResourceInfo implements Parcelable {
	private String resId; // 资源ID
	/**
	 * Not taken from the server JSON in the shown flow; getServerResource sets it to a download
	 * step ("1" to "3") or "4"/"0" from the version check.
	 */
	private String updateType; // 更新类型

	private String resName; // 资源名称
	private String downloadUrl; // 下载URL
	private int supportVersionCode;
	private long fileSize;//文件大小
	public ResourceInfo() {

	}

	/**
	 * Reads fields in the same order writeToParcel writes them, four strings then an int then a
	 * long; changing one side alone shifts every later field.
	 */
	public ResourceInfo(Parcel in) {
		this.setResId(in.readString());
		this.setUpdateType(in.readString());
		this.setResName(in.readString());
		this.setDownloadUrl(in.readString());
		this.setSupportVersionCode(in.readInt());
		this.setFileSize(in.readLong());
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public int getSupportVersionCode() {
		return supportVersionCode;
	}

	public void setSupportVersionCode(int supportVersionCode) {
		this.supportVersionCode = supportVersionCode;
	}

	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.resId);
		dest.writeString(this.updateType);
		dest.writeString(this.resName);
		dest.writeString(this.downloadUrl);

		dest.writeInt(this.supportVersionCode);
		dest.writeLong(this.fileSize);
	}

	/**
	 * Static CREATOR that Parcel uses to rebuild single instances and arrays, such as the
	 * ResourceInfo[] that getServerResource returns.
	 */
	public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
		public ResourceInfo createFromParcel(Parcel in) {
			return new ResourceInfo(in);
		}

		public ResourceInfo[] newArray(int size) {
			return new ResourceInfo[size];
		}
	};
	
}
