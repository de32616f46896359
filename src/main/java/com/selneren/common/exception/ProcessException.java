/*
 * Unchecked exception that carries a string error code next to its message, returned by getCode.
 */
package com.selneren.common.exception;

/**
 * 业务处理异常，带错误码
 */
public class ProcessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String code;

	public ProcessException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
