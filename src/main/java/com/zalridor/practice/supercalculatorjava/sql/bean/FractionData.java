/*
 * ORMLite-mapped row of the FractionData table that stores one expression, its result string and a
 * long timestamp; it is Serializable so it can be passed whole.
 */
package com.zalridor.practice.supercalculatorjava.sql.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "FractionData")
public class FractionData implements Serializable {

    /** Row key: delete(item) finds the row by it, and the history clear resets its AUTOINCREMENT sequence. */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;

    /**
     * Read and written through getCreateTime and setCreateTime despite the column name; this class
     * fixes no time unit.
     */
    @DatabaseField(columnName = "dateTime")
    public long dateTime;

    @DatabaseField(columnName = "expression")
    public String expression;

    @DatabaseField(columnName = "result")
    public String result;

    public long getCreateTime() {
        return dateTime;
    }

    public String getExpression() {
        return expression;
    }

    public String getResult() {
        return result;
    }

    public void setCreateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
