/*
 * A plain holder set piece by piece through its setters; getAnswers returns the stored list
 * itself, so a change made through it changes the question.
 */
package com.brivovan.fiindme.entity;

import java.util.ArrayList;

/**
 * A questionnaire question with its answer choices.
 */
public class Question {

	private int id;
	private String quetion;
	private ArrayList<String> answers;

	public void setId(int id) {
		this.id = id;
	}

	public String getQuetion() {
		return quetion;
	}

	public void setQuetion(String quetion) {
		this.quetion = quetion;
	}

	public ArrayList<String> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<String> answers) {
		this.answers = answers;
	}
}
