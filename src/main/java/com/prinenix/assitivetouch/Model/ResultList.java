package com.prinenix.assitivetouch.Model;

import java.util.List;

/**
 * The app host's answer to ApiList.getData, read by Gson: {"resultList":[ApplicationItem...]}.
 */
public class ResultList {

    private List<ApplicationItem> resultList;

    public List<ApplicationItem> getResultList() {
        return resultList;
    }
}
