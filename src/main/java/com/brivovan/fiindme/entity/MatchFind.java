package com.brivovan.fiindme.entity;

import java.util.ArrayList;

/**
 * A reply that lists members. Gson fills it from the reply's Data object.
 */
public class MatchFind {

	private String Success;
	private ArrayList<Member> Members;

	public String getSuccess() {
		return Success;
	}

	public ArrayList<Member> getMembers() {
		return Members;
	}
}
