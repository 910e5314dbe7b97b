package com.telvitix.weasyconfig.data.bean;

import java.io.Serializable;

/**
 * One page of the main menu. seqNo orders the pages and keys their sub menus; id names the page's
 * string and icon is the name of its drawable.
 */
public class AppMenu implements Serializable {

    private int seqNo;

    private String id;

    private String icon;

    /**
     * Every field is set only here and has no setter, so a page never changes after it is built;
     * int and String fields keep it Serializable.
     */
    public AppMenu(int seqNo, String id, String icon) {
        this.seqNo = seqNo;
        this.id = id;
        this.icon = icon;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
