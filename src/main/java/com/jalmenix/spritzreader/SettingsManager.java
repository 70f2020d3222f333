/*
 * Keeps the reading speed in words per minute and a four-slot list of recently opened books with
 * their page numbers, storing each in its own text file in the app's private files directory.
 * getInstance creates one shared object on first use and returns it afterwards. setContext must
 * run before any load or save, because those methods locate their files through the context.
 * setWPM notifies a registered listener. The recent list is changed only in memory by
 * addBookToRecent, setFirstBookPage and removeRecentBook, and reaches disk only when saveRecent is
 * called.
 */
package com.jalmenix.spritzreader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SettingsManager {
    
    /**
     * Holds a single line: the speed as decimal text.
     */
    private final String settingsFile = "settings.dat";
    /**
     * Holds eight lines, a name then a page for each slot, starting with slot 0.
     */
    private final String recentFile = "recent.dat";
    
    /**
     * Stays 400 until loadSettings or setWPM replaces it.
     */
    private int currentWPM = 400;
    
    /**
     * Slot 0 is the most recently opened book. "None" marks an empty slot, and each index pairs
     * with the same index in recentPage.
     */
    private String[] recentBooks = {"None", "None" , "None", "None"};
    
    /**
     * Page numbers matching recentBooks by index; empty slots hold 0.
     */
    private int[] recentPage = {0, 0, 0, 0};
    
    
    
    private static SettingsManager _instance = null;
    
    /**
     * Gives getFilesDir to every load and save; it is null until setContext is called.
     */
    private Context _context = null;
    
    /**
     * Set through setOnSettingsChangeListener; it may be null, and setWPM checks for that.
     */
    OnSettingsChangeListener onSettingsChangeListener = null;
    
    public SettingsManager() {

    }
    
    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static SettingsManager getInstance() {
        
        if(_instance == null) {
            _instance = new SettingsManager();
        }
        
        return _instance;
    }
    
    public void setContext(Context context) {
        _context = context;
    }
    
    public void setOnSettingsChangeListener(OnSettingsChangeListener listener) {
        onSettingsChangeListener = listener;
    }
    
    /**
     * Values are stored as soon as they are read, so a bad page line leaves the slots before it
     * updated and the rest unchanged. For example, if the second page line is "abc", slot 0 and
     * the name of slot 1 are replaced, and the other values stay as they were. A missing file is
     * only logged, which keeps the defaults.
     */
    public void loadRecent() {
        
        try {
            
            BufferedReader in = new BufferedReader(new FileReader(new File(_context.getFilesDir(), recentFile)));
            
            // The fixed count of 4 matches the array lengths and the eight-line layout that
            // saveRecent writes.
            for(int i = 0; i < 4; i++) {
                recentBooks[i] = in.readLine().toString();
                recentPage[i] = Integer.parseInt(in.readLine().toString());
            }
            
            in.close();
            
        } catch (FileNotFoundException e) {
            Log.d("File not found", e.getMessage());
        } catch (IOException e) {
            Log.d("IO Error", e.getMessage());
        } catch(NumberFormatException e) {
            Log.d("Number Format exeption", e.getMessage());
        }
    }
    
    /**
     * Overwrites the file (append is false) with each name and page on its own line, the layout
     * loadRecent expects.
     */
    public void saveRecent() {
        try {
            
            FileWriter out = new FileWriter(new File(_context.getFilesDir(), recentFile), false);
            
            for(int i = 0; i < 4; i++) {
                out.write(recentBooks[i] + "\n");
                out.write(String.valueOf(recentPage[i]) + "\n");
            }
            
            out.close();
            
        } catch(IOException e) {
            Log.d("File writing error", e.getMessage());
        }
    }
    
    /**
     * Reads the first line as the speed. A number outside the set that checkSettings accepts
     * becomes 300, text that is not a number becomes 350, and a missing file leaves the current
     * value. For example, "420" becomes 300 because it is not a multiple of 50, while "450" is
     * kept.
     */
    public void loadSettings() {
        
        try {
            
            BufferedReader in = new BufferedReader(new FileReader(new File(_context.getFilesDir(), settingsFile)));
            
            String line = in.readLine().toString();
                
            currentWPM = Integer.parseInt(line);
            
            if(!checkSettings()) {
                currentWPM = 300;
            }
            
            in.close();
            
        } catch (FileNotFoundException e) {
            Log.d("File not found", e.getMessage());
        } catch (IOException e) {
            Log.d("IO Error", e.getMessage());
        } catch(NumberFormatException e) {
            Log.d("Number Format exeption", e.getMessage());
            currentWPM = 350;
        }
    }
    
    /**
     * Writes the bare number with no newline, replacing the old contents.
     */
    public void saveSettings() {
        
        try {
            FileWriter out = new FileWriter(new File(_context.getFilesDir(), settingsFile), false);
            
            out.write("" + currentWPM);
            
            out.close();
            
        } catch (IOException e) {
            Log.d("File writing error", e.getMessage());
        }
    }
    
    /**
     * Stores the value without a range check. The listener is told on every call, even when the
     * speed does not change.
     */
    public void setWPM(int WPM) {
        currentWPM = WPM;
        
        if(onSettingsChangeListener != null) {
            onSettingsChangeListener.onWPMSpeedChanged(currentWPM);
        }
    }
    
    public int getWPM() {
        return currentWPM;
    }
    
    /**
     * Accepts only multiples of 50 from 100 to 1000. The loop tries 100, 150, ... 1000, which is
     * 19 values, and 1050 is excluded.
     */
    public boolean checkSettings() {
        
        for(int i = 100; i < 1050; i += 50) {
            if(currentWPM == i)
                return true;
        }
        
        return false;
    }
    
    /**
     * Moves a listed book to slot 0 with its saved page, or puts a new book in slot 0 at page 1
     * and drops slot 3. For example, adding C to [A,B,C,D] gives [C,A,B,D], and adding E to that
     * gives [E,C,A,B].
     */
    public void addBookToRecent(String fileName) {
        
        int location = 0;
        boolean edit = false;
        
        for(int i = 0; i < 4; i++) {
            // compareTo returns 0 only on an exact, case-sensitive match.
            if(recentBooks[i].compareTo(fileName) == 0) {
                location = i;
                edit = true;
                break;
            }
        }
        
        if(edit == true) {
            String tempName = recentBooks[location];
            int tempPage = recentPage[location];
            
            // Shifts the slots above the match down by one over the matched slot, which is saved
            // in the temps. When location is 0, the loop does not run.
            for(int i = location - 1; i >= 0; i--) {
                recentBooks[i + 1] = recentBooks[i];
                recentPage[i + 1] = recentPage[i];
            }
            
            recentBooks[0] = tempName;
            recentPage[0] = tempPage;
        } else {
            // Moves slots 0 to 2 into slots 1 to 3, so the old slot 3 is lost.
            for(int i = 2; i >= 0; i--) {
                recentBooks[i + 1] = recentBooks[i];
                recentPage[i + 1] = recentPage[i];
            }
            
            recentBooks[0] = fileName;
            recentPage[0] = 1;
        }
    }
    
    /**
     * Changes only the page of the slot 0 book, which is the one addBookToRecent just moved or
     * added.
     */
    public void setFirstBookPage(int page) {
        recentPage[0] = page;
    }
    
    /**
     * An index out of range returns "NONE" in upper case, which differs from the "None" stored in
     * empty slots.
     */
    public String getBookTitle(int index) {
        if(index >= 0 && index < recentBooks.length) {
            return recentBooks[index];
        } else {
            return "NONE";
        }
    }
    
    /**
     * An index out of range returns page 1.
     */
    public int getBookPage(int index) {
        if(index >= 0 && index < recentPage.length) {
            return recentPage[index];
        } else {
            return 1;
        }
    }
    
    /**
     * Moves every later slot up by one and empties slot 3. For example, removing index 1 from
     * [A,B,C,D] gives [A,C,D,None] with page 0 in the last slot. For index 3, the loop does not
     * run and only the last slot is cleared.
     */
    public void removeRecentBook(int index) {
        
        for(int i = index + 1; i < 4; i++) {
            recentBooks[i - 1] = recentBooks[i];
            recentPage[i - 1] = recentPage[i]; 
        }
        
        recentBooks[3] = "None";
        recentPage[3] = 0;
    }
    
    public interface OnSettingsChangeListener {
        void onWPMSpeedChanged(int newSpeed);
    }
}
