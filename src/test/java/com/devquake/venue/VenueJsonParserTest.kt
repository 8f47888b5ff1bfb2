/*
 * Pins down how VenueJsonParser reads pairing links and server JSON: how codes and server URLs are
 * normalized, which inputs are refused, and which defaults fill missing fields in floor snapshots
 * and bills. Refused input comes back as null rather than as an exception, and one unreadable call
 * or bill line makes the whole result null.
 */
package com.devquake.venue

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.Bill
import unnamed.BillLine
import unnamed.OrderLine
import unnamed.PairingInfo
import unnamed.TableBillSummary
import unnamed.VenueJsonParser.normalizeCode
import unnamed.VenueJsonParser.normalizeServerUrl
import unnamed.VenueJsonParser.parseBill
import unnamed.VenueJsonParser.parsePairing
import unnamed.VenueJsonParser.parseTables
import unnamed.VenueJsonParser.toStringList
import unnamed.WaiterCall

@RunWith(RobolectricTestRunner::class)
class VenueJsonParserTest {
    @Test
    fun readsPairingLink() {
        assertEquals(PairingInfo("https://venue.local:8443", "ABCDEFGH23"),
            parsePairing(" devquake-venue://pair?server=venue.local:8443//&code=abcd-efgh 23 "))
        // Refused in turn: a web scheme, a host other than pair, no server, no code, a
        // nine-character code and a server with a path.
        for (bad in listOf("https://pair?server=venue.local&code=ABCDEFGH23", "devquake-venue://join?server=venue.local&code=ABCDEFGH23",
            "devquake-venue://pair?code=ABCDEFGH23", "devquake-venue://pair?server=venue.local", "devquake-venue://pair?server=venue.local&code=ABCDEFGH2",
            "devquake-venue://pair?server=venue.local/floor&code=ABCDEFGH23")) assertNull(bad, parsePairing(bad))
    }

    @Test
    fun normalizesCode() { // drops '-' and whitespace, uppercases, exactly 10 of the alphabet
        assertEquals("ABCDEFGH23", normalizeCode("abcd-efgh 23"))
        assertEquals("KMNPQRST45", normalizeCode("\tkmnp--qrst\n45"))
        // Nine and eleven characters fail, and so do I, O, 1, 0, L and an underscore.
        for (bad in listOf("ABCDEFGH2", "ABCDEFGH234", "ABCDEFGH2I", "ABCDEFGH2O", "ABCDEFGH21", "ABCDEFGH20", "ABCDEFGH2L", "ABCD_EFGH2"))
            assertNull(bad, normalizeCode(bad))
    }

    @Test
    fun normalizesServerUrl() { // trims, drops trailing slashes, adds https://, wants a host and no path
        assertEquals("https://venue.local", normalizeServerUrl(" venue.local/// "))
        // An explicit http scheme and a port are kept; only the trailing slash goes.
        assertEquals("http://127.0.0.1:8765", normalizeServerUrl("http://127.0.0.1:8765/"))
        for (bad in listOf("", "///", "https://:8443", "venue.local/api")) assertNull(bad, normalizeServerUrl(bad))
    }

    @Test
    fun readsFloor() {
        // Fields are left out on purpose so the defaults show.
        val snapshot = parseTables("""{"tables":[{"id":1,"name":"T1","seats":4,"bill":{"id":10,"waiterName":"","pending":2,"ready":1,"gross":750}},
            {"id":2,"name":"T2"}],
            "calls":[{"id":5,"tableId":1,"tableName":"T1","waiterStaffId":null,"createdAt":"18:02"},
                     {"id":6,"tableId":2,"tableName":"T2","waiterStaffId":3,"status":"answered","answeredBy":"Ana"}],
            "orders":[{"id":7,"tableId":2,"tableName":"T2","lines":[{"priceMinor":300},{"name":"Tea","qty":2,"note":"hot"}]}]}""")!!
        // An empty waiterName becomes null, and T2, which has no bill, gets null.
        assertEquals(listOf(TableBillSummary(10, null, 2, 1, 750), null), snapshot.tables.map { it.bill })
        assertEquals(listOf(0), snapshot.tables.drop(1).map { it.seats })
        // A call without status is open; a missing createdAt becomes empty and a missing
        // answeredBy null.
        assertEquals(listOf(WaiterCall(5, 1, "T1", null, "open", "18:02", null), WaiterCall(6, 2, "T2", 3, "answered", "", "Ana")), snapshot.calls)
        // Line defaults are an empty name, qty 1, price 0 and a null note.
        assertEquals(listOf(OrderLine("", 1, 300, null), OrderLine("Tea", 2, 0, "hot")), snapshot.orders.single().lines)
        assertNull(snapshot.orders.single().waiterStaffId)
        // One bad call discards the whole snapshot.
        assertNull(parseTables("""{"tables":[],"calls":[{"id":5,"tableId":1}]}"""))
        assertEquals(listOf("a", "b"), toStringList(JSONArray("[\"a\",\"b\"]")))
        assertEquals(emptyList<String>(), toStringList(null))
    }

    @Test
    fun readsBill() {
        // Missing price is 0, qty 1, ready and delivered 0; an empty note becomes null, and
        // without totals the gross is 0.
        assertEquals(Bill(3, "open", "T1", null, listOf(BillLine(1, "Soup", 0, 1, 0, 0, null), BillLine(2, "Tea", 250, 2, 2, 1, "hot")), 0),
            parseBill("""{"bill":{"id":3,"status":"open","tableName":"T1","lines":[{"id":1,"name":"Soup","note":""},
                {"id":2,"name":"Tea","priceMinor":250,"qty":2,"ready":2,"delivered":1,"note":"hot"}]}}"""))
        // The gross is read from totals.gross, and status and tableName may be missing.
        assertEquals(900L, parseBill("""{"bill":{"id":3,"totals":{"gross":900}}}""")!!.gross)
        // A line holding only an id, or a bill without an id, makes parseBill return null.
        assertNull(parseBill("""{"bill":{"id":3,"lines":[{"id":1}]}}"""))
        assertNull(parseBill("""{"bill":{"status":"open"}}"""))
    }
}
