/*
 * Walks the report wizard in MainActivity page by page and checks its rules. The pager grows as
 * pages become valid: locations (0), info with description and category (1), photos (2), contact
 * (3), then the summary with Submit (4). Continue on an invalid page shows a dialog and stays put.
 * Tests tap views by their text through the Testing helpers and read the Report singleton the
 * wizard fills. Robolectric shadows supply the camera, gallery and permission answers. No test
 * here submits a report.
 */
package au.org.talraren.reportit.android;

import static au.org.talraren.reportit.android.Testing.click;
import static au.org.talraren.reportit.android.Testing.next;
import static au.org.talraren.reportit.android.Testing.page;
import static au.org.talraren.reportit.android.Testing.pager;
import static au.org.talraren.reportit.android.Testing.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.activities.MediaViewerActivity;
import au.org.talraren.reportit.android.fragments.MainFragment;
import au.org.talraren.reportit.android.adapters.LocationsAdapter;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.HazardCategory;
import au.org.talraren.reportit.android.models.Report;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Started fresh for each test in setUp, after Testing.setUp has cleared the singletons.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Testing.setUp();
        activity = Testing.startApp();
    }

    @Test
    public void eachPageThatTurnsValidOpensTheNext() {
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        // Only the locations page exists until a valid path is chosen.
        assertEquals(1, pager(activity).getAdapter().getCount());

        // Continue on an invalid page explains what is missing and stays
        next(activity);
        // With no region chosen, Continue shows a Region Required dialog.
        assertFalse(Testing.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Region Required").isEmpty());
        // Dismissed so the page can be tapped again.
        ShadowDialog.getLatestDialog().dismiss();
        // The pager stays on the locations page.
        assertEquals(0, pager(activity).getCurrentItem());

        click(page(activity), "Northgate");
        click(page(activity), "Northgate Hospital");
        // Northgate Hospital has locations of its own, so choosing the facility alone does not
        // open page 1.
        assertEquals(1, pager(activity).getAdapter().getCount());
        click(page(activity), "Ward 3A");
        // Choosing a location completes the path and adds the info page.
        assertEquals(2, pager(activity).getAdapter().getCount());

        next(activity);
        assertEquals(1, pager(activity).getCurrentItem());
        // The description makes the info page valid.
        type(page(activity), R.id.description_input, "Water on the floor");
        // Photos is always valid, so Contact opens too
        assertEquals(4, pager(activity).getAdapter().getCount());

        next(activity);
        next(activity);
        // Two taps pass info and photos, reaching contact at index 3.
        assertEquals(3, pager(activity).getCurrentItem());
        // There are still 4 pages, because the contact page is not yet valid.
        assertEquals(4, pager(activity).getAdapter().getCount());
        type(page(activity), R.id.name_input, "Sam Citizen");
        type(page(activity), R.id.phone_input, "0398765432");
        type(page(activity), R.id.email_input, "sam@example.com");
        // Name, phone and e-mail together add the summary page.
        assertEquals(5, pager(activity).getAdapter().getCount());

        next(activity);
        assertEquals(4, pager(activity).getCurrentItem());
        // On the last page, the footer button reads Submit instead of Continue.
        assertEquals("Submit", ((TextView) activity.findViewById(R.id.nav_text)).getText().toString());
        // The summary shows the path most specific first, like the home list does.
        assertEquals("Ward 3A\nNorthgate Hospital\nNorthgate", ((TextView) page(activity).findViewById(R.id.location_value)).getText().toString());
    }

    private List<String> locationRows() {
        // Reads names from the adapter, so rows that are not laid out are included too.
        LocationsAdapter adapter = (LocationsAdapter) ((RecyclerView) page(activity).findViewById(android.R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItem(i).name);
        }
        return rows;
    }

    @Test
    public void locationsDrillDownAndBackUp() {
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        // At the top level, the list holds every region.
        assertEquals(List.of("Northgate", "Riverbend"), locationRows());

        click(page(activity), "Northgate");
        // After a region is chosen, the list holds that region followed by its facilities.
        assertEquals(List.of("Northgate", "Northgate Hospital", "Northgate Community Health"), locationRows());
        click(page(activity), "Northgate Hospital");
        // After a facility is chosen, the chosen path comes first, then the facility's locations.
        assertEquals(List.of("Northgate", "Northgate Hospital", "Emergency Department", "Ward 3A", "Car Park"), locationRows());
        click(page(activity), "Car Park");
        assertEquals(List.of("Northgate", "Northgate Hospital", "Car Park"), locationRows());
        // Once a location is chosen, only the path remains, and the same path is the report's
        // location list.
        assertEquals(List.of("Northgate", "Northgate Hospital", "Car Park"), Report.getInstance().locations);

        // Tapping a chosen facility goes back to the region's facilities, the region to all regions
        click(page(activity), "Northgate Hospital");
        // The path is cut back to the region, which drops the location and closes the info page
        // again (count 1).
        assertEquals(List.of("Northgate", "Northgate Hospital", "Northgate Community Health"), locationRows());
        assertEquals(1, pager(activity).getAdapter().getCount());
        click(page(activity), "Northgate");
        // Tapping the chosen region empties the path back to all regions.
        assertEquals(List.of("Northgate", "Riverbend"), locationRows());

        // A facility with no locations is enough
        click(page(activity), "Riverbend");
        click(page(activity), "Riverbend Aged Care");
        // Riverbend Aged Care has no locations, so region and facility alone add page 1.
        assertEquals(2, pager(activity).getAdapter().getCount());
        // The risk key follows the chosen path: RB-RISK for Riverbend.
        assertEquals("RB-RISK", Report.getInstance().getRiskmanKey());
    }

    private List<String> categories() {
        // Reads HazardCategory names from the spinner's adapter on the current page.
        Spinner spinner = page(activity).findViewById(R.id.spinner_category);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            names.add(((HazardCategory) spinner.getAdapter().getItem(i)).name);
        }
        return names;
    }

    @Test
    public void infoCategoriesFollowTheRegionAndHideAnEmptyTypeRow() {
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        click(page(activity), "Northgate");
        click(page(activity), "Northgate Community Health");
        next(activity);
        // A Northgate facility gives Northgate's categories, with the type row shown.
        assertEquals(List.of("Slip, Trip or Fall", "Equipment", "Security"), categories());
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.type_field).getVisibility());
        type(page(activity), R.id.description_input, "Water on the floor");

        // Back from the info page returns to the locations page with the path still chosen.
        activity.onBackPressed();
        Testing.idle();
        // Tapping Northgate clears the path back to all regions before Riverbend is chosen.
        click(page(activity), "Northgate");
        click(page(activity), "Riverbend");
        click(page(activity), "Riverbend Aged Care");
        next(activity);
        // The category list is rebuilt for Riverbend.
        assertEquals(List.of("Building", "Chemical Spill", "Fire Safety"), categories());
        // For Riverbend, the type row is hidden.
        assertEquals(View.GONE, page(activity).findViewById(R.id.type_field).getVisibility());
        // The rebuilt list's first category reaches the report
        assertEquals("Building", Report.getInstance().category.name);
    }

    @Test
    public void aSingleRegionIsListedAndAsksForAFacility() {
        // Removing Riverbend leaves one region, which the list still shows rather than choosing
        // it.
        AppData.getInstance().locations.remove(1);
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        assertEquals(List.of("Northgate"), locationRows());
        click(page(activity), "Northgate");
        // With only a region chosen, Continue asks for a facility and names that region.
        assertEquals("You must select a facility in the Northgate region for the hazard.", tryContinue());
    }

    /** Taps Continue and gives the message of the dialog it shows, or null when the page changed. */
    private String tryContinue() {
        // The page index tells a successful Continue apart from a refused one.
        int before = pager(activity).getCurrentItem();
        next(activity);
        if (pager(activity).getCurrentItem() != before) {
            return null;
        }
        // The message is read before dismissing, so its text is still at hand.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Dismissed so the next tryContinue or tap works on the page itself.
        ShadowDialog.getLatestDialog().dismiss();
        return message.getText().toString();
    }

    /** Opens the wizard at the Photos page, with a hazard at a facility of no locations. */
    private void toPhotos() {
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        click(page(activity), "Riverbend");
        click(page(activity), "Riverbend Aged Care");
        // Continue on a valid locations page moves to info, and after the description, to photos.
        next(activity);
        type(page(activity), R.id.description_input, "Loose handrail");
        next(activity);
    }

    private void openPhotos() {
        toPhotos();
        // Add Photo opens a dialog offering the camera and the gallery.
        click(page(activity), "Add Photo");
    }

    @Test
    public void contactRules() {
        toPhotos();
        // Photos is always valid, so one more Continue reaches the contact page.
        next(activity);

        View contact = page(activity);
        // The rules are checked in order: name first, then phone, then e-mail.
        assertEquals("Please enter your name to continue", tryContinue());
        type(contact, R.id.name_input, "Sam Citizen");
        // Four digits split by a space fail the phone check.
        type(contact, R.id.phone_input, "98 76");
        assertEquals("Please enter a valid phone number", tryContinue());
        // Spaces and a leading plus are accepted, and the number is kept as typed.
        type(contact, R.id.phone_input, "+61 3 9876 5432");
        // An address with no dot in its domain fails the e-mail check.
        type(contact, R.id.email_input, "sam@example");
        assertEquals("Please enter a valid e-mail address", tryContinue());
        type(contact, R.id.email_input, "sam@example.com");
        // With all three valid the page changes, so tryContinue gives null.
        assertEquals(null, tryContinue());
        assertEquals("+61 3 9876 5432", Report.getInstance().phoneNumber);
    }

    @Test
    public void aPhotoFromTheCameraIsListedWithItsSizeAndALongPressRemovesIt() throws Exception {
        // The permission is granted up front, so Take Photo goes straight to the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for the capture action so the app finds a camera to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        openPhotos();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Take Photo");
        // The capture is started for a result, which is answered below.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera writes the photo to the file the app made for it
        File[] files = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.startsWith("JPEG_"));
        // The app made a JPEG_ file in external Pictures before starting the camera, and 1536
        // bytes are written into it as the photo.
        Files.write(files[0].toPath(), new byte[1536]);
        // RESULT_OK comes with no data, so the app must take the photo from the file it made.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The photo is added after the result, so the media list is polled.
        Testing.waitFor(() -> Report.getInstance().media.size() == 1);

        // 1536 bytes show as 1.5 KB.
        assertEquals(1, Testing.texts(page(activity), "1.5 KB").size());
        assertEquals(1, Testing.texts(page(activity), "View photo").size());
        next(activity);
        type(page(activity), R.id.name_input, "Sam Citizen");
        type(page(activity), R.id.phone_input, "0398765432");
        type(page(activity), R.id.email_input, "sam@example.com");
        next(activity);
        // The summary shows one thumbnail per photo in media_frame.
        ViewGroup thumbnails = page(activity).findViewById(R.id.media_frame);
        assertEquals(1, thumbnails.getChildCount());
        // Goes back to the photos page at index 2, where the photo list is.
        pager(activity).setCurrentItem(2);
        Testing.idle();

        // A tap shows the photo full-screen
        RecyclerView list = page(activity).findViewById(android.R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap started the viewer, and its intent is then used to build the viewer activity
        // directly.
        Intent view = shadowOf(activity).getNextStartedActivity();
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, view).setup().get();
        // The viewer's title numbers photos from 1.
        assertEquals("Photo 1", viewer.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.image).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Removal asks first, and Remove confirms it.
        Testing.clickDialog("Remove");
        assertTrue(Report.getInstance().media.isEmpty());
        // An empty media list shows the empty view.
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.empty).getVisibility());
        pager(activity).setCurrentItem(4);
        Testing.idle();
        // The same media_frame view held before is now empty, so the summary updates its existing
        // view on return.
        assertEquals(0, thumbnails.getChildCount());
    }

    @Test
    public void choosingFromTheGalleryOpensThePhotoPicker() {
        // Only storage reading is granted, which is enough for the gallery.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openPhotos();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from Gallery");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker targets external image content.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void aSecondCameraRefusalTellsHowToAllowIt() {
        // Camera permission is never granted here, so Take Photo asks for it.
        openPhotos();
        for (int refusal = 1; refusal <= 2; refusal++) {
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Take Photo");
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            // The denial is delivered by calling the activity's permission callback directly.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
            Testing.idle();
            // After the first denial no explanation is shown, and Add Photo is reopened for the
            // second try.
            if (refusal == 1) {
                assertTrue(Testing.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera Access Denied").isEmpty());
                click(page(activity), "Add Photo");
            }
        }
        // The second denial shows the Camera Access Denied dialog.
        assertEquals(1, Testing.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera Access Denied").size());
    }

    @Test
    public void aCancelledOrDeletedLocationDescriptionIsNotOnTheNextReport() {
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        click(page(activity), "Riverbend");
        click(page(activity), "Riverbend Aged Care");
        // A free-text location description is typed for this report.
        type(page(activity), R.id.location_input, "Room 12");
        // Cancel asks for confirmation, and Yes discards the report.
        shadowOf(activity).clickMenuItem(R.id.menu_cancel);
        Testing.idle();
        Testing.clickDialog("Yes");

        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        // The new report starts with no path and no description, so no " - Room 12" follows the
        // placeholder.
        assertEquals("No Location Provided", Report.getInstance().getLocationString());
        click(page(activity), "Riverbend");
        click(page(activity), "Riverbend Aged Care");
        type(page(activity), R.id.location_input, "Room 14");
        // Clearing the field removes the description rather than keeping an empty one.
        type(page(activity), R.id.location_input, "");
        // With no description, nothing follows the path.
        assertEquals("Riverbend Aged Care\nRiverbend", Report.getInstance().getLocationString());
    }

    @Test
    public void cancelAsksThenClosesTheReport() {
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        shadowOf(activity).clickMenuItem(R.id.menu_cancel);
        Testing.idle();
        Testing.clickDialog("Yes");
        // After Yes, the home fragment is back in the content frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
        // The home screen's info_text view is present again.
        assertNotNull(activity.findViewById(R.id.info_text));
    }
}
