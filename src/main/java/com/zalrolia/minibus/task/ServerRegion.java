package com.zalrolia.minibus.task;

/**
 * Server region sent to server.<br>
 * Used to filter server data.
 *
 * @see RouteListLoader
 */
public enum ServerRegion {

	/**
	 * RouteListLoader sends KL as kl, NT as nt, and anything else as hk.
	 */
	HK, KL, NT;

}
