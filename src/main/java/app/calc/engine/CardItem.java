/*
 * Gson maps the JSON keys algorithmData, type, subhead and title onto these four public fields.
 */
package app.calc.engine;

import com.google.gson.annotations.SerializedName;

//功能卡片数据实体
public class CardItem {
    @SerializedName("algorithmData")
    public FunctionData algorithmData;
    @SerializedName("type")
    public int type;
    @SerializedName("subhead")
    public String subhead;
    @SerializedName("title")
    public String title;
}
