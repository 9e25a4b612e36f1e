// Stand-in for xUtils 2 DbException: the checked error of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
