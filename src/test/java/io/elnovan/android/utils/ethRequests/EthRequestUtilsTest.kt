package io.elnovan.android.utils.ethRequests

import org.junit.Assert.assertEquals
import org.junit.Test

class EthRequestUtilsTest {
    @Test
    fun hexBecomesEtherRoundedToFiveDecimalsOrOneCharacterPerByte() {
        val utils = EthRequestUtils()
        assertEquals(1.23457, utils.hexStringToNumber("0x112210f4768db400"), 0.0)
        // 30000 ether: more than an Int holds once scaled for rounding.
        assertEquals(30000.0, utils.hexStringToNumber("0x65a4da25d3016c00000"), 0.0)
        assertEquals("caf\u00e9", utils.hexStringToString("0x636166e9"))
    }
}
