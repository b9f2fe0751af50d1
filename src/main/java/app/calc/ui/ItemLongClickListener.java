package app.calc.ui;

/**
 * Takes a long press on a unit page's input, as QuoteLongClickListener does for the number-base
 * page.
 */
public class ItemLongClickListener extends QuoteLongClickListener {

    public ItemLongClickListener(UnitConverterFragment fragment) {
        super(null);
    }
}
