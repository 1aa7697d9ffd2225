/*
 * Player callbacks. BasePlayer calls onUpdate on the main thread each second while ready, playing
 * and not seeking.
 */
package com.obdera.baseplayer.listener;

public interface BasePlayerListener {
	
	/** onCompletion */
	void onCompletionNext();

	/** error */
	boolean onError(int what);

	/** prepared */
	void onPrepared();

	/** buffering */
	void onBufferWait();

	/** bufferingUpdate */
	void onBufferingUpdate(int percent);
	
	void onSeekComplete();
	
	boolean onUpdate();
}
