/*
 * Holds one suggestion's text plus two flags that the adapter reads to show a heading or a
 * recent-search heading above the row; toString returns the text.
 */
package com.sec.android.app.esd.textsearch;

public class SuggestionItem{

    private String text;
    private boolean heading;
	private boolean recentHeading;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;        
    }
    
    public boolean getHeading() {
        return heading;
    }
    
    public void setHeading(boolean heading) {
        this.heading = heading;        
    }
	
	public void setRecentHeading(boolean heading) {
        this.recentHeading = heading;        
    }
	
	public boolean getRecentHeading() {
        return recentHeading;
    }
    
    @Override
    public String toString() {
        return text;
    }
}
