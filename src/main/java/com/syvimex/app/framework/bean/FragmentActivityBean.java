/*
 * Mutable bean for one activity, filled through setters; FragmentActivityAdapter reads only its
 * title, subject image, start time and end time. All fields are strings, so times are kept as
 * received and are formatted only when shown.
 */
package com.syvimex.app.framework.bean;

/**
 * 活动（activity/list 的一行）
 */
public class FragmentActivityBean {

	private String id;
	private String title;
	private String content;
	private String type;
	private String status;
	private String createTime;
	private String startTime;
	private String endTime;
	private String subjectImage;
	/**
	 * localUrl has both a getter and a setter, unlike id, content, type, status and createTime,
	 * which can only be written here.
	 */
	private String localUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSubjectImage() {
		return subjectImage;
	}

	public void setSubjectImage(String subjectImage) {
		this.subjectImage = subjectImage;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
