/*
 * Holds the title and explanation of one list row, plus a fixed ">" symbol that TabArrayAdapter
 * shows in the row's third text view.
 */
package vn.calbevex.com.xeal40d_settei;

public class TabItem {
    private String tabName; //title
    private String tabExplain; //explain
    private String tabGo; //">"

    public TabItem(String title, String explain){
        tabName = title;
        tabExplain = explain;
        tabGo = ">";
    }

    public String getName(){
        return tabName;
    }

    public String getData(){
        return tabExplain;
    }

    public String getGoSymbol(){
        return tabGo;
    }

}
