package jin.example.migj.timepicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple wheel adapter over a list of strings
 */
public class StringWheelAdapter implements WheelAdapter{
    
    // unused default list
    private List<String> defaultListValue = new ArrayList<String>();
    // items
    private List<String> listValue;
    // format
    private String format;
    
    /**
     * Constructor
     * @param listValue the items
     * @param format the item format, or null to show items unchanged
     */
    public StringWheelAdapter(List<String> listValue,  String format) {
    	this.listValue=listValue;
        this.format = format;
    }

    /**
     * Contructor
     * @param listValue the items
     */
    public StringWheelAdapter(List<String> listValue) {
        this(listValue, null);
    }

    public String getItem(int index) {
        // An index outside 0..count-1 returns null rather than throwing.
        if (index >= 0 && index < getItemsCount()) {
            String t=listValue.get(index);
            String returnStr=t;
            if (format != null) {
                // Example: format "%s min" and item "5" give "5 min".
                returnStr = String.format(format, t);
            }
            return returnStr;
        }
        return null;
    }
    
    public int getItemsCount() {
        return listValue.size();
    }
    
    public int getMaximumLength() {
    	// Every item is measured as shown, format included. An empty list gives 0.
    	int max = 0;
    	for (int i = 0; i < getItemsCount(); i++) {
    		max = Math.max(max, getItem(i).length());
    	}
        return max;
    }

}
