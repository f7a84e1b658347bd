/*
 * Maps RemoteControl reply result strings to response codes through a table built once from
 * values() at class load.
 */
package com.samsung.smartview.service.command.remote;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public enum ResponseCode {
	SUCCESS("success"),
	FULL("full"),
	NOT_FOUND("notfound"),
	FAIL("fail"),
	PLR_FAIL("-1"),
	PLR_TRUE("1"),
	BAD_REQUEST("0001"),
	UNDEFINED("undefined");

	private final static Map<String, ResponseCode> BY_CODE = new HashMap<String, ResponseCode>();

	static {
		for (final ResponseCode type : values()) {
			BY_CODE.put(type.getCode(), type);
		}
	}

	@Getter
	private final String code;

	private ResponseCode(String code) {
		this.code = code;
	}

	/**
	 * Exact, case-sensitive match: "fail" gives FAIL, while "FAIL", null or any unlisted string
	 * gives UNDEFINED.
	 */
	public static ResponseCode fromCode(String code) {
		return BY_CODE.containsKey(code) ? BY_CODE.get(code) : UNDEFINED;
	}
}
