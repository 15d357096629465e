/*
 * Sorts StaffModel objects in ascending order by comparing their sort letters with compareTo.
 */
package com.evvetra.cloudorder.business.mine.util;

import java.util.Comparator;

public class StaffComparator implements Comparator<StaffModel> {
    @Override
    public int compare(StaffModel o, StaffModel o2) {
        return o.getSortLetters().compareTo(o2.getSortLetters());
    }
}
