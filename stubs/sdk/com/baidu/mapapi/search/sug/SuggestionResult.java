// Stand-in in stubs/ for the Baidu search SDK: a suggestion answer. The stand-in finds nothing:
// error RESULT_NOT_FOUND and getAllSuggestions() null (the app's "no result" case).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
        public String key;
        public LatLng pt;
    }

    SuggestionResult() {
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return null;
    }
}
