/*
 * Plain mutable record with one boolean flag and three update strings.
 */
package app.calc.engine;

public class VersionInfo {
    public boolean forced;
    public String updateLog;
    public String highVersion;
    public String apkUrl;
}
