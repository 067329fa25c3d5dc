/*
 * Immutable value holding one int id set at construction.
 */
package com.obdera.med.mobileClass.phone.course.entity;

/**
 * 科目
 */
public class Subject {

	private final int id;

	public Subject(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
