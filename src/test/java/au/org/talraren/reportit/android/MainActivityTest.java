package au.org.talraren.reportit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import au.org.talraren.reportit.android.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Testing.setUp();
    }

    @Test
    public void startsOnTheIntroWithItsReportButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);

        assertNotNull(content.findViewById(R.id.info_text));
        assertTrue(Testing.texts(content, "Use this app to report anything unsafe or hazardous that you find at your Northgate facility. Read more...").size() == 1);
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_report).getVisibility());
    }
}
