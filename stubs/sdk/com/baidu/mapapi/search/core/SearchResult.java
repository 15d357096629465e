// Stand-in in stubs/ for the Baidu search SDK: base of every search answer. The stand-in has no
// map data, so its answers carry error RESULT_NOT_FOUND.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
