package unnamed

/** What the floor screen shows: tables, open calls and orders. */
data class VenueSnapshot(val tables: List<VenueTable>, val calls: List<WaiterCall>, val orders: List<Order>)

/** A table; bill is null when the table has no open bill. */
data class VenueTable(val id: Int, val name: String, val seats: Int, val bill: TableBillSummary?)

/** A table's open bill in short: lines pending and ready, and the gross in minor units. */
data class TableBillSummary(val id: Int, val waiterName: String?, val pending: Int, val ready: Int, val gross: Long)

/** A guest's call for a waiter. */
data class WaiterCall(
    val id: Int,
    val tableId: Int,
    val tableName: String,
    val waiterStaffId: Int?,
    val status: String,
    val createdAt: String,
    val answeredBy: String?,
)

data class Order(val id: Int, val tableId: Int, val tableName: String, val waiterStaffId: Int?, val lines: List<OrderLine>)

data class OrderLine(val name: String, val qty: Int, val priceMinor: Long, val note: String?)

/** A bill with its lines; gross is in minor units. */
data class Bill(
    val id: Int,
    val status: String,
    val tableName: String,
    val waiterName: String?,
    val lines: List<BillLine>,
    val gross: Long,
)

data class BillLine(
    val id: Int,
    val name: String,
    val priceMinor: Long,
    val qty: Int,
    val ready: Int,
    val delivered: Int,
    val note: String?,
)

/** The server's answer to a pairing. */
data class PairedVenue(val decimals: Int, val token: String, val name: String, val currency: String)

/** A pairing link, read: the server's URL and the normalized code. */
data class PairingInfo(val server: String, val code: String)
