package com.zalridor.practice.supercalculatorjava.sql.bean;

import c.i.a.d.d_2;
import c.i.a.i.a_2;

import java.io.Serializable;

@a_2(tableName = "FractionData")
public class FractionData implements Serializable {

    @d_2(columnName = "dateTime")
    public long dateTime;

    @d_2(columnName = "expression")
    public String expression;

    @d_2(columnName = "result")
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
