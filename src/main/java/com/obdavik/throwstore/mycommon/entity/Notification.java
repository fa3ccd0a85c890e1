/*
 * Serializable message record with an id, a title, the content, a creation time string and a read
 * flag.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.io.Serializable;

/*
 * 消息对象
 * */
public class Notification implements Serializable {
	private String content;
	private String ctime;
	private int id;
	/**
	 * Held as a short; a new instance starts at 0, which the field note reads as unread.
	 */
	private short readed;// 已读(1已读;0未读)
	private String title;

	public String getContent() {
		return content;
	}

	public String getCtime() {
		return ctime;
	}

	public int getId() {
		return id;
	}

	public short getReaded() {
		return readed;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReaded(short readed) {
		this.readed = readed;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
