// Stand-in in stubs/ for the Baidu search SDK: receives the SuggestionSearch stand-in's answers.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
