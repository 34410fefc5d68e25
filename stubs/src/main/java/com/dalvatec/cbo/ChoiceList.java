/* Stand-in for the CRM client API (com.dalvatec.cbo): a list of choices (title and rank). */
package com.dalvatec.cbo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices, each a title with its rank, in list order.
 */
public class ChoiceList {

    private final List m_Items = new ArrayList();

    public ChoiceList(String[] titles, int[] ranks) {
        for (int i = 0; i < titles.length; i++) {
            m_Items.add(new Item(titles[i], ranks[i]));
        }
    }

    public int getCount() {
        return m_Items.size();
    }

    public Item getItem(int i) {
        return (Item) m_Items.get(i);
    }

    public void release() {
        m_Items.clear();
    }

    /** One choice of a list. */
    public static class Item {
        private final String m_Title;
        private final int m_Rank;

        Item(String title, int rank) {
            m_Title = title;
            m_Rank = rank;
        }

        public String getTitle() {
            return m_Title;
        }

        public int getRank() {
            return m_Rank;
        }
    }
}
