package com.zalrolia.minibus.task;

/**
 * Local storage region defined in database.<br>
 * Used to filter local data.
 * 
 * @see LocalRouteLoader
 */
public enum LocalRegion {
	
	/**
	 * Each constant selects the lowercase type string used in database queries.
	 */
	HK, KL, NT;
	
}
