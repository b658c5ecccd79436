/*
 * Checks under Robolectric that a Thumnail keeps its byte array and image ID through a Parcel
 * round trip.
 */
package com.dorvilia.lifequoteswallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThumnailTest {

    @Test
    public void thumbnailReadsBackFromParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new Thumnail(new byte[]{1, 2, 3}, 42), 0);
        // Writing leaves the position at the end, so reading without rewinding would find no data.
        parcel.setDataPosition(0);
        Thumnail read = parcel.readParcelable(Thumnail.class.getClassLoader());
        assertArrayEquals(new byte[]{1, 2, 3}, read.getbytesArray());
        assertEquals(42, read.getimageID());
    }
}
