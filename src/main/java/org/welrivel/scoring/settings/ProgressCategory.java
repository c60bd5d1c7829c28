package org.welrivel.scoring.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import org.welrivel.tkd.scoring.referee.R;

/**
 * Preference category that displays a scanning text and progress view while
 * the app is scanning.
 * 
 * The scanning text and progress view are shown or hidden based on whether the
 * app is scanning or not.
 * 
 */
public class ProgressCategory extends PreferenceCategory {

    /**
     * Read only in onBindView. It starts false, so the indicator stays hidden until a scan is
     * reported.
     */
    private boolean scanning = false;
    
    public ProgressCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_progress_category);
    }

    /**
     * Sets the scanning state that is displayed.
     * 
     * @param scanning Indicates if a scan is currently running or not.
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
        
        // Notify preference so custom views are updated.
        notifyChanged();
    }
    
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		
        // Both ids must exist in preference_progress_category, set in the constructor. A missing
        // id would fail here with a null view.
        View textView = view.findViewById(R.id.scanning_text);
        View progressBar = view.findViewById(R.id.scanning_progress);
        
        // INVISIBLE rather than GONE keeps the space reserved, so the row does not shift when
        // scanning toggles.
        int visibility = scanning ? View.VISIBLE : View.INVISIBLE;
        textView.setVisibility(visibility);
        progressBar.setVisibility(visibility);
	}
}
