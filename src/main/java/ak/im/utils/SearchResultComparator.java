/*
 * Orders search results by a type fixed at construction. Types 1, 3, 10, 19 and 23 sort by display
 * name ignoring case, type 5 sorts by timestamp string in descending order, and every other type
 * reports all items equal.
 */
package ak.im.utils;

import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;

import java.util.Comparator;

public class SearchResultComparator implements Comparator<SearchResultModel> {
    private int sortType;
    public SearchResultComparator(int type)
    {
        sortType = type;
    }

    @Override
    public int compare(SearchResultModel model1, SearchResultModel model2) {
        if(sortType == 1||sortType == 3||
                sortType == 10||sortType == 19
                ||sortType == 23){ // compare user name or group name

            return model1.getDisplayName().compareToIgnoreCase(model2.getDisplayName());
        }else if(sortType == 5){
            // Type 5 requires MSearchResultModel items, otherwise the cast throws; timestamps are
            // compared as strings, not as numbers.
            MSearchResultModel m1 = (MSearchResultModel)model1;
            MSearchResultModel m2 = (MSearchResultModel)model2;
            return -1* m1.getmTimeStamp().compareToIgnoreCase(m2.getmTimeStamp());
        }
        return 0;
    }
}
