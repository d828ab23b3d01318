/*
 * Empty package-private class that declares no fields or methods.
 */
package com.zalrolia.minibus;

class PlaceholderOne {}
