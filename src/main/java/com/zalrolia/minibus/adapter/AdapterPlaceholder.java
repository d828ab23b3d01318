/*
 * Declares an empty package-private class in the adapter package, with no members.
 */
package com.zalrolia.minibus.adapter;

class AdapterPlaceholder
{
}
