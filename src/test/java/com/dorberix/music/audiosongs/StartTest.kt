/*
 * Checks the storage permission request at start. When storage is not granted, home asks for read
 * and write external storage; when it is granted, no request is made.
 */
package com.dorberix.music.audiosongs

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppRunner() {
    @Test
    fun homeShowsTheInterstitialThenAsksForStorage() {
        // The request is made only when the interstitial HomeScreen shows is closed.
        val home = launch(granted = false)
        assertEquals(
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(home).lastRequestedPermission.requestedPermissions.toList()
        )
    }

    @Test
    fun grantedStorageIsNotAskedAgain() {
        val home = launch()
        // Running pending main-thread work first lets the posted interstitial close happen, so any
        // request that follows it would be recorded before the null check.
        idle()
        assertNull(shadowOf(home).lastRequestedPermission)
    }
}
