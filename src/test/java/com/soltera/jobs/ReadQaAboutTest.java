/*
 * From the Settings tab, opens Q&A and then About and checks that each shows its expected text. It
 * also checks that each screen's back button finishes it. Settings stays open throughout, so both
 * clicks go to the same instance.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertTrue;

import com.cyvaza.activity.R;
import com.soltera.activity.SettingAboutActivity;
import com.soltera.activity.SettingActivity;
import com.soltera.activity.SettingQaActivity;

import org.junit.Test;

/** Q&amp;A and About, opened from the Settings tab and closed again. */
public class ReadQaAboutTest extends AccountJob {

    @Test
    public void qaAndAboutShown() throws Exception {
        SettingActivity settings = settingsTab();
        click(settings, R.id.relativeLayoutSettingQA);
        SettingQaActivity qa = next(SettingQaActivity.class);
        assertTrue(shows(qa, str(R.string.lbl_qa_text)));
        click(qa, R.id.buttonSettingQaBack);
        assertTrue(qa.isFinishing());

        click(settings, R.id.relativeLayoutSettingAbout);
        SettingAboutActivity about = next(SettingAboutActivity.class);
        assertTrue(shows(about, "v1.0")); // the manifest's versionName
        click(about, R.id.buttonSettingAboutBack);
        assertTrue(about.isFinishing());
    }
}
