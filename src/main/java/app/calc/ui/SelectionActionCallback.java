package app.calc.ui;

/**
 * Refuses the text selection menu of a unit page's input, as InputSelectionCallback does for the
 * number-base page.
 */
public class SelectionActionCallback extends InputSelectionCallback {

    public SelectionActionCallback(UnitConverterFragment fragment) {
        super(null);
    }
}
