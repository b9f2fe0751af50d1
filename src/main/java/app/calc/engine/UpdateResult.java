/*
 * Empty type; UpdateCheckDialog.onResult only tests its result for null.
 */
package app.calc.engine;

public class UpdateResult {
}
