/*
 * Declares two no-argument callbacks with no return value; it holds no state and enforces no call
 * order.
 */
package com.obdera.baseplayer.listener;

/**
 * 来电或耳机拔出时暂停(plugOut), 恢复后继续(plugIn).
 */
public interface IPlugListener {

	void plugIn();

	void plugOut();
}
