/*
 * Raw Comparator used to sort FractionData history entries by their create time.
 */
package app.popup;

import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;

import java.util.Comparator;

public final class CreateTimeDescComparator implements Comparator {
    
    public CreateTimeDescComparator() {
    }
    
    /**
     * Orders FractionData by create time, newest first.
     */
    @Override
    public int compare(Object data1, Object data2) {
        FractionData history1 = (FractionData) data1;
        FractionData history2 = (FractionData) data2;

        // When either entry is null the pair compares as equal; arguments that are not
        // FractionData fail with ClassCastException at the casts above.
        if (history1 != null && history2 != null) {
            // For create times 200 and 100 this returns -1, so the entry with 200 sorts first.
            if (history1.getCreateTime() > history2.getCreateTime()) {
                return -1;
            } else if (history1.getCreateTime() < history2.getCreateTime()) {
                return 1;
            }
        }

        return 0;
    }
}
