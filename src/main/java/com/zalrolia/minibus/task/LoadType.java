/*
 * Selects which table DbLoader rebuilds: routes, directions or stops.
 */
package com.zalrolia.minibus.task;

public enum LoadType {ROUTE, DIRECTION, STOP}
