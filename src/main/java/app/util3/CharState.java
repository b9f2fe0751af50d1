/*
 * Mutable holder whose left and right types start as 'N', whose count starts at zero and whose
 * sorted CharType set starts empty.
 */
package app.util3;

import com.zalridor.practice.supercalculatorjava.util.CharType;

import java.util.Set;
import java.util.TreeSet;

public class CharState {
    public char leftType;
    public char rightType;
    public int count;
    public Set<CharType> charTypes;

    public CharState() {
        leftType = 'N';
        rightType = 'N';
        count = 0;
        this.charTypes = new TreeSet<>();
    }
}
