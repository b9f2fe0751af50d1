/*
 * Maps a wheel index to the integer minValue + index and formats it as a label, choosing the style
 * by item count: 12 items as months, 24 and 60 as hours or minutes, 13 to 31 as days, 366 as a
 * plain number, and any other count as a year. A non-null format string replaces the default
 * suffixes, and chinese switches the 24, 60 and 366 cases to StringHelpers.concatStringInt.
 */
package app.calendar.picker;

import app.util.Helpers;

import app.util.StringHelpers;

public class NumericWheelAdapter implements WheelAdapter {
    public boolean chinese = false;
    public final int minValue;
    public final int maxValue;
    
    public String format;
    
    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = null;
    }
    
    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }
    
    @Override
    public String getItem(int index) {
        // Out-of-range indexes return null, which the WheelAdapter contract allows.
        if (index >= 0 && index < getItemCount()) {
            int value = minValue + index;
            if (getItemCount() == 12) {
                if(format!=null){
                    return String.format(format, value);
                }else{
                    return value + "月";
                }

            }else if(getItemCount() == 24) {
                if (chinese) {
                    return StringHelpers.concatStringInt( "", value);
                } else if(format!=null){
                    return String.format(format, Helpers.twoDigits(value));
                }else{
                    return Helpers.twoDigits(value);
                }
            } else if(getItemCount() == 60) {
                if (chinese) {
                    return StringHelpers.concatStringInt( "", value);
                } else if(format!=null){
                    return String.format(format, Helpers.twoDigits(value));
                }else{
                    return Helpers.twoDigits(value);
                }
            }  else if(getItemCount() > 12 && getItemCount() < 32) {
                if(format!=null){
                    return String.format(format, Helpers.twoDigits(value));
                }else{
                    return Helpers.twoDigits(value)+"日";
                }

            } else  if(getItemCount() != 366) {
                if (format!=null){
                    return String.format(format, value);
                }else{
                    return value+"年";
                }
            } else if (chinese) {
                return StringHelpers.concatStringInt( "", value);
            } else if(format!=null){
                return String.format(format, Helpers.twoDigits(value));
            } else {
                return Helpers.twoDigits(value);
            }
            
        }
        return null;
    }
    @Override
    public int getMaxLength() {
        // Width in characters of the longest value: the digits of the larger absolute bound, plus
        // one for a minus sign; e.g. -5 to 12 gives 2 + 1 = 3.
        int maxValueLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (minValue < 0) {
            maxValueLength++;
        }
        return maxValueLength;
    }

    }
