/*
 * Turns the launching intent's extras into one block of text: path, rotation, both dates, type and
 * resolution, one per line. Dates go through formatDate, which accepts seconds or milliseconds and
 * falls back to the raw text. Back sets RESULT_OK, then finishes.
 */
package apps.brand.iGallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

import unnamed.BaseActivity;

/**
 * Shows the details of a photo or video. Leaving it returns RESULT_OK, on which the slider shows
 * its bars again.
 */
public class ImageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        // A missing string extra prints as "null", and a missing rotation prints 0.
        Intent i = getIntent();
        ((TextView) findViewById(R.id.tvDetails)).setText(
                "Path: " + i.getStringExtra("imagepath")
                        + "\nRotation: " + i.getIntExtra("rotate", 0)
                        + "\nDate taken: " + formatDate(i.getStringExtra("createdate"))
                        + "\nDate modified: " + formatDate(i.getStringExtra("addeddate"))
                        + "\nType: " + ("1".equals(i.getStringExtra("albumtype")) ? "Video" : "Photo")
                        + "\nResolution: " + i.getStringExtra("resolution"));
    }

    /**
     * Dates come as milliseconds, or as seconds as MediaStore keeps date_modified.
     */
    private String formatDate(String value) {
        try {
            long time = Long.parseLong(value);
            // Values under 100000000000 count as seconds, so 1700000000 becomes 1700000000000 ms.
            // The value 1700000000000 is already at the limit or above it and is used as it is.
            Date date = new Date(time < 100000000000L ? time * 1000 : time);
            return DateFormat.getDateFormat(this).format(date) + " " + DateFormat.getTimeFormat(this).format(date);
        } catch (NumberFormatException e) {
            // Non-numeric or null input lands here, and null comes back as "null".
            return String.valueOf(value);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
