/*
 * Checks that every entry in CvMapping's error list has a unique index that resolves to the string
 * resource named after that index. Codes that are not listed must fall back to one default
 * message.
 */
package com.soltera.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.cyvaza.activity.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** CvMapping: the message a server error code is shown with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CvMappingTest {

    @Test
    public void eachCodeGetsItsOwnMessageUnknownOnesTheDefault() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Set<Integer> codes = new HashSet<Integer>();
        // add returns false for an index seen before. The resource name is the index padded to
        // three digits, so 104 gives exp_code_no104 and 6 gives exp_code_no006.
        for (CvMapping.CvInxResID e : CvMapping.getExcepMapList()) {
            assertTrue("listed twice: " + e.index, codes.add(e.index));
            assertEquals(String.format("exp_code_no%03d", e.index),
                    res.getResourceEntryName(CvMapping.getResIdByIdx(e.index)));
        }
        // Neither 3 nor 1000 has a message of its own, so both get the default, which is the
        // message for code 6.
        assertEquals(R.string.exp_code_no006, CvMapping.getResIdByIdx(3));
        assertEquals(R.string.exp_code_no006, CvMapping.getResIdByIdx(1000));
    }
}
