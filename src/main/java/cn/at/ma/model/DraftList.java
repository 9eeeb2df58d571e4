package cn.at.ma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts shown in the home feed, in server order.
 */
public class DraftList extends ArrayList<AskDraft> {

    /** Appends a page of posts; a null page adds nothing. */
    public void addItems(List<AskDraft> page) {
        if (page != null) {
            addAll(page);
        }
    }
}
