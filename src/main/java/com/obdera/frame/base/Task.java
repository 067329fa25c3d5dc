/*
 * A single action run through execute, with no arguments or result.
 */
package com.obdera.frame.base;

/**
 * 可执行的任务
 */
public interface Task {
	void execute();
}
