/*
 * Shows the PDF layout and passes the intent's "url" and "name" extras, its progress bar and this
 * activity to an asyncTask, which it starts with the argument 1000.
 */
package com.Galdarix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

public class BrowsePDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_pdf);
		ProgressBar pdfloading = (ProgressBar) findViewById(R.id.pdf_loading);
		String urlString = this.getIntent().getStringExtra("url");
		String urlFilename = this.getIntent().getStringExtra("name");
		asyncTask task = new asyncTask(urlString,urlFilename,pdfloading,BrowsePDFActivity.this);
		task.execute(1000);
		
	}
	
}
