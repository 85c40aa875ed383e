package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's GeoCodeResult (the SDK is not available here): the answer
 * to an address-to-position search, which nothing here asks for.
 */
public class GeoCodeResult extends SearchResult {
}
