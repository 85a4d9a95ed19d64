/*
 * JSON wrapper holding a list of Advices records; getAdvice parses a response string into it.
 */
package com.zalderia.guge.android.dao;

import com.zalderia.guge.android.util.JsonConvertor;

import java.util.List;

public class Advice {

	
	List<Advices> advices;

	public List<Advices> getAdvices() {
		return advices;
	}

	public void setAdvices(List<Advices> advices) {
		this.advices = advices;
	}
	
	/**
	 * Returns null when JsonConvertor throws, after printing the stack trace, so callers must
	 * null-check the result.
	 */
	public static Advice getAdvice(String response){
		Advice advice = null;
		try {
			advice = JsonConvertor.getObject(response, Advice.class);	
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return advice;
	}
}
