/*
 * Maps dictionary codes 10 to 20 to display names and search URLs, and runs searches in a WebView.
 * An instance holds one code and an active flag, and shows the name wherever it is printed.
 * viewWord builds a URL with getDictionaryUrl and loads it. setSearchKeywordScript instead fills
 * the search field of the page already loaded, using JavaScript, for the codes that have a known
 * field id.
 */
package com.belvatix.webdict;

import android.util.Log;
import android.webkit.WebView;

public class WebDictionary {
    public int id;
    public boolean active;
    /**
     * New entries default to active.
     */
    public WebDictionary(int _id){
        this(_id, true);
    }

    public WebDictionary(int _id, boolean _active){
        id = _id;
        active = _active;
    }

    @Override
    public String toString(){
        // Returns the display name, so list widgets that call toString show it.
        return getName();
    }

    public String getName(){
        return getDictionaryName(id);
    }

    @Override
    public WebDictionary clone(){
        return new WebDictionary(id, active);
    }


    /**
     * 사전 서비스 이름 목록 (코드 10부터 순서대로)
     */
    final static String[] webDicts = new String[]{
            "영한 (D)", "영한 (N)", "영영 (D)", "영영 (N)", "이미지 (G)",
            "위키피디아 (en)", "위키낱말사전 (en)",
            "한국어 (D)", "국어 (N)", "위키피디아 (ko)", "위키낱말사전 (ko)"
    };

    static public void viewWord(WebView webDict, int currentDict, String keyword){
        // Loads the search page for the given code and keyword into the supplied WebView.
        webDict.loadUrl(getDictionaryUrl(currentDict, keyword));
    }

    static public String getDictionaryName(int value) {
        // Codes start at 10, so 10 gives index 0 and 20 gives index 10. A code outside that range
        // throws ArrayIndexOutOfBoundsException.
        return webDicts[value-10];
    }

    /**
     * 사전 서비스 url 뒤에 검색어를 붙여 반환
     */
    static public String getDictionaryUrl(int value, String keyword){
        Log.i("test2", "WebDictionary getDictionaryUrl");
        String url = "";
        // An unknown code leaves url empty, so only the keyword is returned.
        switch(value){
            case 10:
                url = "https://m.engdic.daum.net/search.do?dic=eng&q=";
                break;
            case 11:
                url = "https://en.dict.naver.com/#/search?query=";
                break;
            case 12:
                url = "https://m.engdic.daum.net/search.do?&dic=ee&q=";
                break;
            case 13:
                url = "https://dict.naver.com/enendict/#/search?query=";
                break;
            case 14:
                url = "https://www.google.co.kr/search?tbm=isch&&q=";
                break;
            case 15:
                // Capitalises the first letter, so "apple" becomes "Apple". An empty keyword
                // throws StringIndexOutOfBoundsException here.
                keyword = Character.toUpperCase(keyword.charAt(0)) + keyword.substring(1);
                url = "https://en.m.wikipedia.org/wiki/";
                break;
            case 16:
                url = "https://en.wiktionary.org/wiki/";
                break;
            case 17:
                url = "https://m.engdic.daum.net/search.do?dic=kor&q=";
                break;
            case 18:
                url = "https://m.krdic.naver.com/search.nhn?searchOption=all&query=";
                break;
            case 19:
                url = "https://ko.m.wikipedia.org/wiki/";
                break;
            case 20:
                url = "https://ko.wiktionary.org/wiki/";
                break;
            default:
                break;
        }
        // The keyword is appended exactly as received.
        return url + keyword;
    }

    static public void setSearchKeywordScript(WebView webView, int value, String keyword){
        // Only codes 10, 11, 12, 13 and 15 set a field id, and every other code returns without
        // running a script.
        String id = null;
        switch(value){
            case 10:
                id = "q";   // daum 영한
                break;
            case 11:
                id = "main_input";   // naver 영한
                break;
            case 12:
                id = "q";   // daum 영영
                break;
            case 13:
                id = "query";   // naver 영영
                break;
            case 15:
                id = "searchInput";   // 위키피디아
                break;
            default:
                break;
        }
        if(id == null)
            return;

        // 자바스크립트 문자열 안에 넣기 위해 역슬래시와 작은따옴표를 이스케이프
        String escaped = keyword == null ? null : keyword.replace("\\", "\\\\").replace("'", "\\'");
        // The function is invoked right away, so the assignment runs as soon as the page executes
        // the script.
        String script = "javascript:(function(){" +
                "document.getElementById('" + id + "').value='" + escaped + "';" +
                "}   )();";
        // A javascript: URL runs in the page already shown instead of navigating away from it.
        webView.loadUrl(script);
    }

}
