/*
 * Shows the user's progress as totals read from DbHelper: tasks shown and solved, points, hints,
 * errors, and points as a percentage of the level sums. onResume reloads every value each time the
 * screen comes back, and the clear button resets the stored results and then calls onResume to
 * refresh the figures. The screen also loads a banner ad when it is created.
 */
package kz.selrerex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import kz.selrerex.tc.R;

public class Results extends Activity {

	int count, pointsShownCount,pointsProcShownCount, pointsSolvedCount,pointsProcSolvedCount, solvedCount, shownCount, hintsCount, errorsCount;
	Button btnClear;
	public DbHelper dbHelper;
	
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);	
		
		btnClear = findViewById(R.id.buttonClear);
		
		View.OnClickListener oclBtnClear = new View.OnClickListener() {
		       @Override
		       public void onClick(View v) {
		         // Wipes all progress columns; the onResume call that follows redraws the now-zero
		         // totals.
		         dbHelper.clearResults();
		         onResume();
		       }
		     };
		     
  		btnClear.setOnClickListener(oclBtnClear);
  		
		onResume();
	}

	  @Override
	  protected void onResume() {
	    super.onResume();
	    int levelsCount;
	    
	    // A new helper is made on each resume, and the clear button's listener uses whichever one
	    // was made last.
	    dbHelper = new DbHelper(this);
	    
	    shownCount  = dbHelper.getCountShown();
	    TextView tv2 = findViewById(R.id.textView2);
	    tv2.setText("" + shownCount);

	    solvedCount = dbHelper.getCountSolved();
	    TextView tv4 = findViewById(R.id.textView4);
	    tv4.setText("" + solvedCount);
	    
	    pointsSolvedCount = dbHelper.getCountSolvedPoints();
	    TextView tv6 = findViewById(R.id.textView6);
	    tv6.setText("" + pointsSolvedCount);

	    pointsShownCount = dbHelper.getCountShownPoints(); 
	    levelsCount = dbHelper.getCountShownLevels(); 
	    // Integer percentage, 0 when no level total exists: 7 points over levels summing to 9
	    // gives 700/9 = 77.
	    if (levelsCount > 0) pointsProcShownCount = pointsShownCount * 100 / levelsCount; else pointsProcShownCount = 0;
	    TextView tv14 = findViewById(R.id.textView14);
	    tv14.setText("" + pointsProcShownCount);
	    
	    
	    levelsCount = dbHelper.getCountSolvedLevels();
	    // Same formula for solved tasks only; since solving always sets points, this is the share
	    // of the possible points that was kept.
	    if (levelsCount > 0) pointsProcSolvedCount = pointsSolvedCount * 100 / levelsCount; else pointsProcSolvedCount = 0;
	    TextView tv16 = findViewById(R.id.textView16);
	    tv16.setText("" + pointsProcSolvedCount);
	    
	    hintsCount = dbHelper.getCountHints();
	    TextView tv8 = findViewById(R.id.textView8);
	    tv8.setText("" + hintsCount);

	    errorsCount = dbHelper.getCountErrors();
	    TextView tv10 = findViewById(R.id.textView10);
	    tv10.setText("" + errorsCount);	    
	  }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.results, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
