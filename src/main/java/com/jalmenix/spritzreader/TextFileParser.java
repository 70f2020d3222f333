/*
 * Reads a whole UTF-8 text file as a single page and reports it through the onParseListener and
 * currentFileName taken from BaseParser. getString first reports a page count of 1, then reads
 * every line, then reports page 0 with the full text and also returns it.
 */
package com.jalmenix.spritzreader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileParser extends BaseParser {

    
    /**
     * If opening or reading fails, damaged is reported and logged, but onPageRead still receives
     * whatever text was built, which is empty if the file could not be opened, and that same text
     * is returned.
     */
    public String getString() {
        if(onParseListener != null)
            onParseListener.onPageCounted(currentFileName, 1);
        
        BufferedReader in;
        StringBuilder stringBuilder = new StringBuilder();
        
        try {
            in = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(currentFileName), "UTF-8"));

            String line;
            
            // readLine strips line terminators, so each line gets its newline back.
            while((line = in.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            
            in.close();

        } catch (FileNotFoundException e) {
            if (onParseListener != null)
                onParseListener.damaged(currentFileName);
            Log.d("File not found", e.getMessage());
        } catch (IOException e) {
            if (onParseListener != null)
                onParseListener.damaged(currentFileName);
            Log.d("IO Error", e.getMessage());
        }
        
        if(onParseListener != null)
            onParseListener
            .onPageRead(currentFileName, stringBuilder.toString(), 0);
        
        return stringBuilder.toString();

    }

}
