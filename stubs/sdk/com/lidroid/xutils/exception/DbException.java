// Stand-in for xUtils 2 DbException, written for this project: a failed database operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
