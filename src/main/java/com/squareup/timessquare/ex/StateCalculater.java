/*
 * Computes an integer state code for the day that the given Calendar represents.
 */
package com.squareup.timessquare.ex;

import java.util.Calendar;

public interface StateCalculater {
	public int calculater(Calendar cal);
}
