/*
 * A SideBarView that is its own letter listener. For each letter it looks for an equal entry in
 * the indexer's sections and moves the list to the first row of that section. Both the list view
 * and the indexer must be set; otherwise touches do nothing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A letter bar that scrolls its list to the section of the touched letter, as the list's
 * {@link SectionIndexer} names the sections.
 */
public class Sidebar extends SideBarView implements SideBarView.SideBarTouchListener {

    private ListView listView;
    private SectionIndexer indexer;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchingLetterChangedListener(this);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setAdapter(SectionIndexer indexer) {
        this.indexer = indexer;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        if (listView == null || indexer == null) {
            return;
        }
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Sections are compared with equals against the letter string, so only a section equal
            // to that String matches. A letter with no section leaves the list where it is.
            if (letter.equals(sections[i])) {
                // Adapter positions exclude header rows, so the header count is added: with 1
                // header and a section starting at 5, the list goes to row 6.
                listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
