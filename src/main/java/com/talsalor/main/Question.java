/*
 * An immutable pair of question text and type code, set once in the constructor and only read
 * afterwards.
 */
package com.talsalor.main;

/**
 * One question of the guessing game, with its type (genre, year or popularity).
 */
public class Question {
	private final String question;
	private final Integer type;

	public Question(String question, Integer type) {
		this.question = question;
		this.type = type;
	}

	public String getQuestion() {
		return question;
	}

	public Integer getType() {
		return type;
	}
}
