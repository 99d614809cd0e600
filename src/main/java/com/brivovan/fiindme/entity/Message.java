package com.brivovan.fiindme.entity;

import java.io.Serializable;

/**
 * One chat message between two member ids. Sender id "0" marks a message from the admin.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private String text;
	private String senderId;
	private String receiverId;
	/** 1 when the conversation is blocked, else 0. */
	private int block;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}
}
