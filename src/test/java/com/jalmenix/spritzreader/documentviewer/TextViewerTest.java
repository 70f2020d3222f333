/*
 * Robolectric test of TextViewer covering page browsing, jumping to a page through a dialog,
 * showing a page that finishes loading late, and showing a text handed over by FileViewer. The
 * viewer reads its pages from static fields on MainActivity, so the test fills those fields before
 * starting the activity and changes them while it runs. One helper reads a TextView's text, and
 * the other opens the page dialog by clicking the page label.
 */
package com.jalmenix.spritzreader.documentviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmenix.spritzreader.MainActivity;
import com.jalmenix.spritzreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextViewerTest {
    
    private static String text(TextViewer viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }
    
    private static void setPageInDialog(TextViewer viewer, String input) {
        viewer.findViewById(R.id.viewPage_pageTextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputPage)).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the dialog click, so the next assertions see
        // the new page.
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void browsesPagesAndShowsGivenText() throws Exception {
        MainActivity.book = new String[] {"first page", "second page", "third page"};
        MainActivity.isPageLoaded = new boolean[] {true, true, true};
        MainActivity.currentPageIndex = 1;
        // setupActivity drives the activity through create, start and resume, so the static fields
        // above must be set before this line.
        TextViewer viewer = Robolectric.setupActivity(TextViewer.class);
        assertEquals("second page", text(viewer, R.id.viewPage_simpleTextView));
        assertEquals("2/3", text(viewer, R.id.viewPage_pageTextView));
        
        viewer.findViewById(R.id.viewPage_prevPage).performClick();
        // The second press comes at page 1; the assertions show the viewer stays on 1/3.
        viewer.findViewById(R.id.viewPage_prevPage).performClick();
        assertEquals("first page", text(viewer, R.id.viewPage_simpleTextView));
        assertEquals("1/3", text(viewer, R.id.viewPage_pageTextView));
        
        setPageInDialog(viewer, "3");
        assertEquals("third page", text(viewer, R.id.viewPage_simpleTextView));
        assertEquals("3/3", text(viewer, R.id.viewPage_pageTextView));
        // Non-numeric input followed by a press of next at the last page; the label is still
        // expected to read 3/3.
        setPageInDialog(viewer, "x");
        viewer.findViewById(R.id.viewPage_nextPage).performClick();
        assertEquals("3/3", text(viewer, R.id.viewPage_pageTextView));
        
        // a page still loading is shown when it arrives
        MainActivity.isPageLoaded[1] = false;
        MainActivity.book[1] = null;
        viewer.findViewById(R.id.viewPage_prevPage).performClick();
        assertEquals("2/3", text(viewer, R.id.viewPage_pageTextView));
        MainActivity.book[1] = "second page";
        MainActivity.isPageLoaded[1] = true;
        // Lets real time pass and then drains the main looper; the assertion below expects the
        // arrived page to be shown only after both steps.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second page", text(viewer, R.id.viewPage_simpleTextView));
        
        Application app = RuntimeEnvironment.getApplication();
        new FileViewer(app).viewText("a text of its own");
        // Builds a fresh TextViewer from the intent FileViewer started, so it shows the given text
        // instead of the book.
        viewer = Robolectric.buildActivity(TextViewer.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("a text of its own", text(viewer, R.id.viewPage_simpleTextView));
    }
}
