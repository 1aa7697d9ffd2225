/*
 * Declares the boolean error flag a report bean can expose and set.
 */
package com.obdera.med.phone.report.bean;

public interface ErrorWarnable {

	boolean isError();

	void setError(boolean error);

}
