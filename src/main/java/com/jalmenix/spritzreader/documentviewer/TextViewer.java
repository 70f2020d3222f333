/*
 * Shows either a text passed in the intent or one page of the book held in MainActivity's static
 * fields: book, isPageLoaded and currentPageIndex. Previous and next buttons and a page-number
 * dialog all go through setPage. setPage shows the stored text at once. If that page is not loaded
 * yet, it asks MainActivity for it and shows a blocking progress dialog, and a background thread
 * waits for the page and then refreshes the text. Pages are shown one-based, while currentPage is
 * zero-based.
 */
package com.jalmenix.spritzreader.documentviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalmenix.spritzreader.MainActivity;
import com.jalmenix.spritzreader.R;

public class TextViewer extends Activity {
    
    private ProgressDialog mDialog;
    /**
     * A zero-based index into MainActivity.book, shown to the user as currentPage + 1.
     */
    private int currentPage;
    private ImageButton prevPageButton, nextPageButton;
    private TextView textView, pageCountTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.whole_page_textview);
        
        textView = findViewById(R.id.viewPage_simpleTextView);
        // FileViewer.viewText hands a text of its own: it is shown instead of a book page.
        String simpleText = getIntent().getStringExtra(FileViewer.TEXT_KEY);
        if (simpleText != null) {
            textView.setText(simpleText);
            // Returning here skips the page counter, the buttons and the progress dialog, which
            // only book pages use.
            return;
        }
        
        currentPage = MainActivity.currentPageIndex;
        
        initUIComponents();
        
        // Built here but shown only by setPage, when the target page is not yet loaded.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("Loading page...");
        mDialog.setCancelable(false);
        
        // Shows the first page as currently stored, without checking isPageLoaded.
        textView.setText(MainActivity.book[currentPage]);
    }
    
    private void initUIComponents() {
        
        pageCountTextView = findViewById(R.id.viewPage_pageTextView);
        prevPageButton = findViewById(R.id.viewPage_prevPage);
        nextPageButton = findViewById(R.id.viewPage_nextPage);
        
        // For example, index 0 of a 12-page book shows "1/12".
        pageCountTextView.setText((currentPage + 1) + "/" + MainActivity.book.length);
        
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Click handlers already run on the UI thread, so runOnUiThread runs this action
                // at once.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // setPage ignores indexes out of range, so Previous on the first page does
                        // nothing.
                        setPage(currentPage - 1);
                        
                    }
                });
                
            }
        });
        
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        setPage(currentPage + 1);
                        
                    }
                });
                
            }
        });
    }
    
    /**
     * Any index outside 0 to book.length - 1 is ignored without a message. Otherwise the text in
     * the array is shown at once, before any loading, and the background thread sets it again
     * later.
     */
    private void setPage(int page) {
        
        if(page >= 0 && page < MainActivity.book.length) {
            textView.setText(MainActivity.book[page]);
            currentPage = page;
        
            
            pageCountTextView.setText((currentPage + 1) + "/" + MainActivity.book.length);
            
            // Only an unloaded page is requested. The dialog cannot be cancelled, so it stays
            // until the background thread hides it.
            if(!MainActivity.isPageLoaded[currentPage]){
                mDialog.show();
                MainActivity.requestPage(currentPage);
            }
        
            // Wait in the background until the page is loaded, then show it
            Thread thread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // This checks once a second. It reads the field currentPage each time, so if
                    // the user moves to another page meanwhile, it waits for that page instead.
                    // For a page already loaded, the loop is skipped and the text is set again at
                    // once. The wait ends when this screen is destroyed.
                    while(!MainActivity.isPageLoaded[currentPage] && !isDestroyed()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // Views may be changed only on the UI thread, so the text update and hiding
                    // the dialog are posted back to it.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            textView.setText(MainActivity.book[currentPage]);
                            mDialog.hide();
                            
                        }
                    });
                }
            });
            
            thread.start();
        }
    }
    
    /**
     * Opens a dialog prefilled with the one-based current page. OK turns the input into a
     * zero-based index for setPage. For example, "5" becomes index 4, "0" becomes -1, which
     * setPage ignores, and input that is not a number is only logged.
     */
    public void onPageTextViewClicked(View view) {
        View dialoglayout = getLayoutInflater().inflate(R.layout.page_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialoglayout);
        
        builder.setTitle("Set Page");
        
        final EditText inputPage = dialoglayout.findViewById(R.id.inputPage);
        final TextView pagesDialogTextView = dialoglayout.findViewById(R.id.pagesDialogTextView);
        
        inputPage.setText("" + (currentPage + 1));
        
        pagesDialogTextView.setText(" / " + MainActivity.book.length);
        
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    int newPage = Integer.parseInt(inputPage.getText().toString()) - 1;
                    
                    setPage(newPage);
                    
                } catch(NumberFormatException e) {
                    Log.d("Wrong number format" ,e.getMessage());
                }
            }
        });
        
        // Cancel adds no action; the dialog closes by its default button handling.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        
        builder.show();
    }

}
