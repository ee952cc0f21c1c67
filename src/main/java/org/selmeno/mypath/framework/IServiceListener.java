package org.selmeno.mypath.framework;

/**
 * Single callback for signalling that a service's work has finished.
 */
public interface IServiceListener {

	void notifyFinished();
	
}
