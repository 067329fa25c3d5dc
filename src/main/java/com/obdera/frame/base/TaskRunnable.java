/*
 * Adapts a Task to Runnable; run simply calls the wrapped task's execute.
 */
package com.obdera.frame.base;

/**
 * 将 Task 包装为 Runnable
 */
public class TaskRunnable implements Runnable {

    private Task task;

    public TaskRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.execute();
    }
}
