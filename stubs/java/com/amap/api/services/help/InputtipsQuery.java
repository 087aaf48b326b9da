// Stand-in for the AMap SDK (com.amap.api.services.help.InputtipsQuery): a search keyword and a city
// ("" for anywhere).
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
