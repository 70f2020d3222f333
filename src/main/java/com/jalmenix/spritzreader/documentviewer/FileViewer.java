/*
 * Starts TextViewer from a given context. viewText passes its own text under TEXT_KEY, and
 * viewBook passes no extras, so the book page held by MainActivity is shown.
 * FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an activity.
 */
package com.jalmenix.spritzreader.documentviewer;

import android.content.Context;
import android.content.Intent;

public class FileViewer {
    
    Context _context;
    String fileName;
    
    public static final String TEXT_KEY = "simple_text";
    
    public FileViewer(Context context) {
        
        _context = context;
    }
    
    public void viewText(String simpleText) {
        Intent intent = new Intent(_context, TextViewer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TEXT_KEY, simpleText);
        
        _context.startActivity(intent);
    }
    
    public void viewBook() {
        Intent intent = new Intent(_context, TextViewer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }
}
