// Stand-in for the maker's platform library: the task scheduler's checked exception (com.evtetec.task.exception.HorizonTaskException).
package com.evtetec.task.exception;

public class HorizonTaskException extends Exception {
	public HorizonTaskException(String message) {
		super(message);
	}
}
