/*
 * Holds the title text, version text and back button of an app bar and updates them. The setters
 * must run before the update methods, which use these fields directly and would throw a
 * NullPointerException if they were still null.
 */
package vn.calbevex.com.xeal40d_settei;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class App_Bar {
    public TextView tvAppTitle;        //Text view for application title
    public TextView tvVersion;        //Text view for application version
    public ImageButton btnBack;

    public void setTvAppTitle(TextView tvAppTitle) {
        this.tvAppTitle = tvAppTitle;
    }

    public void setTvVersion(TextView tvVersion) {
        this.tvVersion = tvVersion;
    }

    public void setBtnBack(ImageButton btnBack) {
        this.btnBack = btnBack;
    }
    public  void setBtnBackImage(Integer imageResource){
        btnBack.setImageResource(imageResource);
    }

    /**
     * INVISIBLE still keeps the button's layout space, so the title does not shift when it is
     * hidden.
     */
    public void setBackButtonVisibility(boolean enable){
        if (enable)
            btnBack.setVisibility(View.VISIBLE);
        else
            btnBack.setVisibility(View.INVISIBLE);
    }

    public void setAppTitle(String loc){
        tvAppTitle.setText(loc);
    }

    public void setVersion(){
        tvVersion.setText("Version 1.3");
    }



}
